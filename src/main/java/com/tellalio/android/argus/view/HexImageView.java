/*
 * Clips the image's drawing to a hexagon path that is rebuilt whenever the view's size changes, so
 * onDraw uses the current bounds.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image (an avatar) cut to a hexagon standing on a point, as wide and tall as the view.
 */
public class HexImageView extends AppCompatImageView {
    private final Path mHexagon = new Path();

    public HexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        mHexagon.reset();
        // Vertices run clockwise from the top point; for a 100×100 view they are (50,0), (100,25),
        // (100,75), (50,100), (0,75), (0,25).
        mHexagon.moveTo(width / 2f, 0);
        mHexagon.lineTo(width, height / 4f);
        mHexagon.lineTo(width, height * 3 / 4f);
        mHexagon.lineTo(width / 2f, height);
        mHexagon.lineTo(0, height * 3 / 4f);
        mHexagon.lineTo(0, height / 4f);
        mHexagon.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.clipPath(mHexagon);
        super.onDraw(canvas);
        // Restoring drops the clip, so drawing done after onDraw on this canvas is not cut to the
        // hexagon.
        canvas.restoreToCount(saved);
    }
}
