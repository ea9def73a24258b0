package com.tellalio.android.argus.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button of the check-in chooser (status, eat, move, workout, sleep); its shape is its
 * background's.
 */
public class IrregularButton extends AppCompatButton {
    public IrregularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
