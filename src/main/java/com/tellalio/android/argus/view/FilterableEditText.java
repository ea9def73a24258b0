package com.tellalio.android.argus.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.tellalio.android.argus.main_menu.EditTextFilterable;

/**
 * A search field that filters as the user types, through the filter it is given.
 */
public class FilterableEditText extends AppCompatEditText {
    private EditTextFilterable mFilterable;

    public FilterableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Filters with {@code filterable} from now on, in place of the filter before. */
    public void setFilterable(EditTextFilterable filterable) {
        if (mFilterable != null) {
            removeTextChangedListener(mFilterable);
        }
        mFilterable = filterable;
        addTextChangedListener(filterable);
    }
}
