/*
 * Holds small text helpers, among them a process-wide cache of typefaces loaded from assets.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Text helpers.
 */
public class TextUtils {
    /** Typefaces already read, by asset path: each font file is read once. */
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    /**
     * Null counts as empty, as well as a zero-length text.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Synchronized so that two threads asking for the same path cannot both read the font. The
     * cache key is the path alone, so the context only matters on the first load.
     */
    public static synchronized Typeface loadTypefaceFromAssets(Context context, String assetPath) {
        Typeface typeface = sTypefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            sTypefaces.put(assetPath, typeface);
        }
        return typeface;
    }
}
