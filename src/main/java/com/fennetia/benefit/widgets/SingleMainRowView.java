/*
 * A plain View subclass that only forwards the three standard constructors, so it can be created
 * in code or declared in an XML layout, with or without a default style.
 */
package com.fennetia.benefit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SingleMainRowView extends View {
    public SingleMainRowView(Context context) {
        super(context);
    }

    public SingleMainRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleMainRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
