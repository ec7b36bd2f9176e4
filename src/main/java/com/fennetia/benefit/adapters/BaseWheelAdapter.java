/*
 * Supplies integer items to a spinner wheel, drawing each as a SingleIntegerWidget and
 * highlighting the one equal to the selected value. The list is kept by reference and read on
 * every getItem call. setSelectedValue only stores the value, so cells show it when the wheel next
 * asks for them.
 */
package com.fennetia.benefit.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import com.fennetia.benefit.widgets.SingleIntegerWidget;
import com.fennetia.benefit.widgets.SingleIntegerWidget_;

import java.util.ArrayList;

/**
 * Although generic, the view path casts every element to Integer, so any other element type throws
 * ClassCastException when its cell is drawn.
 */
public class BaseWheelAdapter<Type> implements WheelViewAdapter {


    private ArrayList<Type> items;
    private Context context;
    private boolean isFirstTime = true;
    private Integer selectedValue = null;

    public BaseWheelAdapter(Context context, ArrayList<Type> itemsList) {
        items = itemsList;
        this.context = context;
    }

    public Type getItem(int position) {
        return items.get(position);
    }

    public void setSelectedValue(Integer selectedValue) {
        this.selectedValue = selectedValue;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {

        // A recycled view is reused as it is and only built anew when the wheel has none to give,
        // so both branches below must set the selected or reset look explicitly.
        if(convertView == null)
            convertView = SingleIntegerWidget_.build(context);

        ((SingleIntegerWidget) convertView).setText((Integer) items.get(index));
        Integer item = (Integer) items.get(index);
        // Null-safe equality: a null item counts as selected only when no value is selected. With
        // selectedValue 5, item 5 gets onSelect and every other cell gets onReset.
        if(item == null ? selectedValue == null : item.equals(selectedValue)) {
            ((SingleIntegerWidget) convertView).onSelect();
        }
        else {
            ((SingleIntegerWidget) convertView).onReset();
        }

        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }
}
