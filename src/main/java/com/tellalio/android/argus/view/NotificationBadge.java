package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * An icon of the icon font in white on a filled circle of the given colour (the kind of activity
 * a notification is about).
 */
public class NotificationBadge extends CenteredCustomFontView {
    private final GradientDrawable mCircle = new GradientDrawable();

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCircle.setShape(GradientDrawable.OVAL);
        setBackground(mCircle);
        setTextColor(Color.WHITE);
    }

    public void setFillColor(int color) {
        mCircle.setColor(color);
    }
}
