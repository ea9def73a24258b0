package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs an image (the profile background behind the avatar): the image is scaled down, then each
 * pixel becomes the mean of its neighbours, three times over, rows then columns.
 */
public class BlurTransformation implements Transformation {
    private static final int DOWNSCALE = 4;
    private static final float RADIUS_DP = 12;
    private static final int PASSES = 3;

    private final int mRadius;

    public BlurTransformation(Context context) {
        mRadius = Math.max(1, Math.round(RADIUS_DP * context.getResources().getDisplayMetrics().density / DOWNSCALE));
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = Math.max(1, source.getWidth() / DOWNSCALE);
        int height = Math.max(1, source.getHeight() / DOWNSCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, 1, width);
            boxBlur(buffer, pixels, height, width, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (small != source) {
            small.recycle();
        }
        source.recycle();
        return blurred;
    }

    /**
     * Averages each line of {@code length} pixels over a window of 2 * radius + 1; {@code step}
     * walks along a line, {@code lineStep} from line to line.
     */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int first = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - mRadius); k <= Math.min(length - 1, i + mRadius); k++) {
                    int color = in[first + k * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                out[first + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    @Override
    public String key() {
        return "blur(" + mRadius + ")";
    }
}
