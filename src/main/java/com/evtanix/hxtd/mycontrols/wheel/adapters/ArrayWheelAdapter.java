package com.evtanix.hxtd.mycontrols.wheel.adapters;

import android.content.Context;

/**
 * Array Wheel adapter.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
    private T items[];
    
    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        // Text size is set after super so it overrides whatever AbstractWheelTextAdapter sets by
        // default.
        super(context);
        
        //Set the text size 字体大小
        setTextSize(18);
        
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes return null instead of throwing; a null element inside range throws
        // NullPointerException at toString.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // A null array makes this and getItemText throw; an empty array gives a wheel with no
        // items.
        return items.length;
    }
}
