/*
 * Darkens each loaded image by painting black at alpha 0x66 (102 of 255, 40%) over a mutable
 * ARGB_8888 copy.
 */
package com.tellalio.android.argus.utils.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.squareup.picasso.Transformation;

/**
 * Dims an image so that white text laid over it stays readable.
 */
public class TextSaverTransformation implements Transformation {
    private static final int SHADE = Color.argb(0x66, 0, 0, 0);

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(SHADE);
        // Picasso expects the source to be recycled when a transformation returns a new bitmap.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "textSaver";
    }
}
