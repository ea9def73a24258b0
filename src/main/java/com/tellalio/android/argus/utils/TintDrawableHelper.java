/*
 * Turns theme attributes into colours, and resource drawables into tinted copies. The private
 * themeColor reads one attribute of the held context's theme. Both controlColors and tint build on
 * it, and the public getters combine them for toolbars, control icons and progress bars. Every
 * drawable is mutated before tinting, so the tint does not carry over to other users of the same
 * resource.
 */
package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import com.tellalio.android.argus.R;

/**
 * Tints drawables and bars with the colours of the context's theme (colorControlNormal,
 * colorControlActivated, colorPrimary, colorPrimaryDark); a colour handed in wins over the theme's.
 */
public class TintDrawableHelper {
    /**
     * Its theme supplies every colour, so a context without these attributes gives black.
     */
    private final Context mContext;

    public TintDrawableHelper(Context context) {
        mContext = context;
    }

    public void setupStatusBarBackgroundFromTheme(Activity activity) {
        activity.getWindow().setStatusBarColor(themeColor(R.attr.colorPrimaryDark));
    }

    public void setupToolbarBackgroundFromTheme(Toolbar toolbar) {
        toolbar.setBackgroundColor(themeColor(R.attr.colorPrimary));
    }

    /** The colours of text and icons on the toolbar (the theme's bar is dark). */
    public ColorStateList getToolbarColorStateList() {
        // A single colour for all states, read from the theme's inverse primary text colour.
        return ColorStateList.valueOf(themeColor(android.R.attr.textColorPrimaryInverse));
    }

    public Drawable getToolbarDrawable(@DrawableRes int drawableRes) {
        return tint(drawableRes, getToolbarColorStateList());
    }

    public int getControlNormalColor() {
        return themeColor(R.attr.colorControlNormal);
    }

    /**
     * The drawable tinted for a control's states: {@code normalColor} at rest,
     * {@code activatedColor} pressed, checked or focused, {@code disabledColor} disabled; null
     * takes the theme's colour.
     */
    public Drawable getControlDrawable(Integer normalColor, Integer activatedColor, Integer disabledColor, @DrawableRes int drawableRes) {
        // For example, getControlDrawable(null, Color.RED, null, res) tints red when pressed, the
        // theme's normal colour at rest, and that colour at 38% alpha when disabled.
        return tint(drawableRes, controlColors(normalColor, activatedColor, disabledColor));
    }

    public Drawable getProgressThumbDrawable(Integer normalColor, Integer activatedColor, Integer disabledColor, @DrawableRes int drawableRes) {
        return getControlDrawable(normalColor, activatedColor, disabledColor, drawableRes);
    }

    /** A progress drawable: the background in the normal colour, the progress in the activated one. */
    public Drawable getProgressTrackDrawable(Integer normalColor, Integer activatedColor, Integer disabledColor,
                                             @DrawableRes int backgroundRes, @DrawableRes int progressRes) {
        ColorStateList colors = controlColors(normalColor, activatedColor, disabledColor);
        // The disabled colour is read back by asking for the not-enabled state, which hits the
        // first entry of controlColors.
        int disabled = colors.getColorForState(new int[]{-android.R.attr.state_enabled}, colors.getDefaultColor());
        Drawable background = tint(backgroundRes, new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabled, colors.getDefaultColor()}));
        // Asking for enabled plus pressed matches the pressed entry, so the progress takes the
        // activated colour.
        int progressColor = colors.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, colors.getDefaultColor());
        // The clip drawable shows only part of the tinted progress, growing from the start edge
        // with the drawable's level.
        Drawable progress = new ClipDrawable(tint(progressRes, new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabled, progressColor})), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable track = new LayerDrawable(new Drawable[]{background, progress});
        // The ids let a ProgressBar find its background and progress layers inside the
        // LayerDrawable.
        track.setId(0, android.R.id.background);
        track.setId(1, android.R.id.progress);
        return track;
    }

    /**
     * Order matters, because a ColorStateList takes the first entry whose states all match.
     * Disabled comes first, so a disabled control that is also pressed still shows the disabled
     * colour. The empty set last catches everything else.
     */
    private ColorStateList controlColors(Integer normalColor, Integer activatedColor, Integer disabledColor) {
        int normal = normalColor != null ? normalColor : getControlNormalColor();
        int activated = activatedColor != null ? activatedColor : themeColor(R.attr.colorControlActivated);
        // The default disabled colour is the normal colour with 38% of its alpha: an alpha of 255
        // gives 255 * 38 / 100 = 96.
        int disabled = disabledColor != null ? disabledColor
                : Color.argb(Color.alpha(normal) * 38 / 100, Color.red(normal), Color.green(normal), Color.blue(normal));
        return new ColorStateList(new int[][]{
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {android.R.attr.state_checked},
                {android.R.attr.state_activated},
                {android.R.attr.state_focused},
                {}
        }, new int[]{disabled, activated, activated, activated, activated, normal});
    }

    private Drawable tint(@DrawableRes int drawableRes, ColorStateList colors) {
        // mutate gives this drawable its own state, so setting the tint list does not recolour
        // other drawables loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, drawableRes).mutate());
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    private int themeColor(int attr) {
        TypedArray values = mContext.obtainStyledAttributes(new int[]{attr});
        try {
            // Black is returned when the theme does not define the attribute. The finally block
            // recycles the TypedArray even if reading throws.
            return values.getColor(0, Color.BLACK);
        } finally {
            values.recycle();
        }
    }
}
