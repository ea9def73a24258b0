package com.tellalio.android.argus.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TextUtils;

/**
 * Shows an icon of the icon font (a character from ArgusIconMap or MaterialDesignIconMap),
 * centred in the view.
 */
public class CenteredCustomFontView extends AppCompatTextView {
    public CenteredCustomFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextUtils.loadTypefaceFromAssets(context, context.getString(R.string.font_path_argus_set)));
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
    }
}
