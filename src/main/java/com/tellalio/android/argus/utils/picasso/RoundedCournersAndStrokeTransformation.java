/*
 * A Picasso transformation that draws the source bitmap into a new bitmap of the same size through
 * a rounded-rectangle clip. It then outlines that shape with a translucent white stroke. The
 * stroke width is converted from dp to pixels once, in the constructor.
 */
package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds an image's corners and draws a light border of the given width (in dp) along them; the
 * corner radius is four times the border's width.
 */
public class RoundedCournersAndStrokeTransformation implements Transformation {
    /**
     * White at about 80% opacity.
     */
    private static final int STROKE_COLOR = Color.argb(0xcc, 0xff, 0xff, 0xff);

    private final float mStrokeWidth;

    public RoundedCournersAndStrokeTransformation(float strokeWidthDp, Context context) {
        // For example, 2dp on a density-2 screen gives a stroke of 4px, a corner radius of 16px
        // and an inset of 2px.
        mStrokeWidth = strokeWidthDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = mStrokeWidth * 4;
        float inset = mStrokeWidth / 2;
        // The bounds are inset by half the stroke, because a stroke is centred on its path; this
        // keeps the whole border inside the bitmap.
        RectF bounds = new RectF(inset, inset, source.getWidth() - inset, source.getHeight() - inset);

        Paint image = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels, but the shape stays within the bitmap, so only the
        // source's own pixels are drawn.
        image.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(bounds, radius, radius, image);

        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(mStrokeWidth);
        stroke.setColor(STROKE_COLOR);
        canvas.drawRoundRect(bounds, radius, radius, stroke);

        // Picasso expects a transformation that returns a new bitmap to recycle the source.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key includes the width in pixels, so that Picasso caches results of different widths
        // separately.
        return "roundedCornersAndStroke(" + mStrokeWidth + ")";
    }
}
