/*
 * Keeps one display flag for the measure page, whether the articles section is shown, in the
 * private "IHR_Preferences" file, which other classes also use for their own keys.
 */
package com.tellalio.android.instantheartrate;

import android.content.Context;

/**
 * Display choices of the measure page: whether the articles section is shown.
 */
public class IhrSharedPreferencesHelper {
    private static final String PREFERENCES = "IHR_Preferences";
    private static final String KEY_BLOG_SECTION_VISIBLE = "blogSectionVisible";

    public static boolean isBlogSectionVisible(Context context) {
        // A key that was never written reads as true, so a fresh install shows the section.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_BLOG_SECTION_VISIBLE, true);
    }

    public static void setBlogSectionVisible(boolean visible, Context context) {
        // apply() writes to disk in the background, but a read right after it in the same process
        // already sees the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_BLOG_SECTION_VISIBLE, visible).apply();
    }
}
