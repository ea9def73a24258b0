/*
 * Builds a bottom-bar item in code: a vertical, centred pair of text views, with the icon drawn in
 * the app's icon font at 22sp above a 12sp label. setIcon looks up the glyph by name. setActive
 * sets the selected state and gives the icon and the label one colour. The constructor starts the
 * item inactive, in the normal bottom-bar colour.
 */
package com.tellalio.android.argus.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.TextUtils;

/**
 * An item of the main screen's bottom bar: an icon of the icon font over its label, both in the
 * colour of its state.
 */
public class NavigationItem extends LinearLayout {
    private static final int ICON_TEXT_SIZE_SP = 22;
    private static final int LABEL_TEXT_SIZE_SP = 12;

    private final TextView mIcon;
    private final TextView mLabel;

    public NavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIcon = new TextView(context);
        mIcon.setTypeface(TextUtils.loadTypefaceFromAssets(context, context.getString(R.string.font_path_argus_set)));
        mIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, ICON_TEXT_SIZE_SP);
        mIcon.setGravity(Gravity.CENTER);
        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE_SP);
        mLabel.setGravity(Gravity.CENTER);
        addView(mIcon);
        addView(mLabel);
        // Without this call, the icon and the label keep the default text colour until the first
        // setActive.
        setActive(false, ContextCompat.getColor(context, R.color.bottom_bar_normal_icon_color));
    }

    public void setText(String text) {
        mLabel.setText(text);
    }

    /** Shows the icon that ArgusIconMap names. */
    public void setIcon(String iconName) {
        mIcon.setText(ArgusIconMap.getInstance().get(iconName));
    }

    public void setActive(boolean active, int color) {
        // Selection drives state-based drawables, but text colour does not follow it here, so the
        // colour is set directly below.
        setSelected(active);
        mIcon.setTextColor(color);
        mLabel.setTextColor(color);
    }
}
