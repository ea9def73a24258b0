package com.tellalio.android.argus.view;

import android.content.Context;
import android.support.annotation.LayoutRes;

import java.util.List;

/**
 * The app's list adapter over a list of items; subclasses bind the rows in getView.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
    public ArrayAdapter(Context context, @LayoutRes int layoutRes, List<T> items) {
        super(context, layoutRes, items);
    }
}
