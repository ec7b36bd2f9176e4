/*
 * Shows one integer in a text view inflated from a layout by AndroidAnnotations and remembers that
 * integer in value. Selecting the widget turns the text red, and resetting it turns the text
 * black.
 */
package com.fennetia.benefit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennetia.benefit.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.widget_single_integer)
public class SingleIntegerWidget extends RelativeLayout {

    public Integer value;

    /**
     * AndroidAnnotations binds this view after the layout is inflated, so it is still null in the
     * constructors. Call the methods below only after binding.
     */
    @ViewById
    protected TextView text;

    public SingleIntegerWidget(Context context) {
        super(context);
    }

    public SingleIntegerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleIntegerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onSelect(){
        text.setTextColor(getContext().getResources().getColor(R.color.red));
    }

    public void onReset(){
        text.setTextColor(getContext().getResources().getColor(R.color.black));
    }

    public void setText(Integer number){
        value = number;
        // A null number is stored as is and shown as the text "null".
        text.setText(""+number);
    }
}
