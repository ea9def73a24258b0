package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Helpers shared by the onboarding and referral screens.
 */
public class Globals {
    /**
     * Paints the view's background in the given colour, keeping its shape (a rounded button stays
     * rounded); a view without a background gets a plain one.
     */
    public static void changeDrawableBackground(View view, Context context, @ColorRes int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackgroundColor(color);
            return;
        }
        background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        view.invalidate();
    }
}
