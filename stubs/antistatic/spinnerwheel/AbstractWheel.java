/*
 * Stand-in for android-spinnerwheel's wheel, which no registry serves: a scrolling row that holds
 * the adapter's item views, and nothing else, in its items layout, and keeps a current item in view.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends HorizontalScrollView {

    private final LinearLayout itemsLayout;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemsLayout);
    }

    public LinearLayout getItemsLayout() {
        return itemsLayout;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // No data set observer is registered here, so adapter changes show only after
        // invalidateItemsLayout; the library's wheel registers one.
        viewAdapter = adapter;
        invalidateItemsLayout(true);
    }

    /** Builds the row again from the adapter; the item views are always made anew. */
    public void invalidateItemsLayout(boolean clearCaches) {
        itemsLayout.removeAllViews();
        for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
            itemsLayout.addView(viewAdapter.getItem(i, null, itemsLayout));
        }
        showCurrentItem();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Moves to the item at index and tells the changing listeners; an index outside the items is ignored. */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showCurrentItem();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void showCurrentItem() {
        post(new Runnable() {
            @Override
            public void run() {
                View item = itemsLayout.getChildAt(currentItem);
                if (item != null) {
                    scrollTo(item.getLeft() + (item.getWidth() - getWidth()) / 2, 0);
                }
            }
        });
    }
}
