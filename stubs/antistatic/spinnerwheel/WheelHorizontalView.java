/*
 * Stand-in for android-spinnerwheel's horizontal wheel, which no registry serves; AbstractWheel
 * does the work.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelHorizontalView extends AbstractWheel {

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
