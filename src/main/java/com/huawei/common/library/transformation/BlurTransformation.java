/*
 * Blurs a bitmap for Glide. transform draws the source into a pooled bitmap that is sampling times
 * smaller, then boxBlur averages its pixels along rows and then down columns. equals, hashCode and
 * updateDiskCacheKey all use radius and sampling. The superclass is Glide's BitmapTransformation
 * from the import, which takes precedence over this package's class of the same name.
 */
package com.huawei.common.library.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs the picture: it is scaled down by sampling, blurred with a box
 * blur of the given radius, and drawn back at the small size (Glide scales it up to the view).
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.huawei.common.library.transformation.BlurTransformation";

    private final int radius;
    private final int sampling;

    /**
     * @param radius   blur radius in pixels of the sampled picture
     * @param sampling how many times smaller the picture is made before blurring
     */
    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        // Clamped to at least 1 so the divisions below never divide by zero; 0 or a negative value
        // means no downscaling.
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 400x300 source with sampling 4 gives 100x75. The max keeps each side at least
        // 1 pixel.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        boxBlur(bitmap, radius);
        return bitmap;
    }

    private static void boxBlur(Bitmap bitmap, int radius) {
        // A radius of 0 or less leaves the downscaled picture unblurred.
        if (radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Rows go from pixels into temp, then columns go from temp back into pixels. Two
        // one-dimensional passes average a square window.
        blurPass(pixels, temp, w, h, radius, true);
        blurPass(temp, pixels, w, h, radius, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void blurPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped at the edges, so n varies. With radius 2, i = 0 averages k
                // = 0..2 (n = 3), while a middle pixel averages 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha non-negative. Each channel is summed on its
                    // own, divided by n with truncation, and repacked as ARGB.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation
                && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal settings give equal hashes. For example, radius
        // 25 and sampling 3 add 25030 to the ID hash.
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(StandardCharsets.UTF_8));
    }
}
