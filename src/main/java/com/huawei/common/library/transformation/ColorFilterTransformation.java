/*
 * Tints a picture for Glide by drawing it onto a pooled bitmap of the same size through a SRC_ATOP
 * colour filter. Equality, hash and disk cache key all depend on the colour, so each tint is
 * cached apart.
 */
package com.huawei.common.library.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that lays a colour over the picture (SRC_ATOP), e.g. a translucent dark
 * veil.
 */
public class ColorFilterTransformation extends BitmapTransformation {
    /**
     * Mixed into the hash and the disk cache key so they differ from other transformations' keys.
     */
    private static final String ID = "com.huawei.common.library.transformation.ColorFilterTransformation";

    private final int color;

    public ColorFilterTransformation(int color) {
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source's size and ignores outWidth and outHeight; ARGB_8888 keeps
        // the source's alpha, which SRC_ATOP tints through.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorFilterTransformation && ((ColorFilterTransformation) o).color == color;
    }

    @Override
    public int hashCode() {
        // For colour 0 this is the ID's hash alone; the product may wrap around, which still gives
        // a usable hash.
        return ID.hashCode() + color * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The digest text is the ID followed by the colour in decimal, so only equal colours share
        // a disk cache entry, matching equals.
        messageDigest.update((ID + color).getBytes(StandardCharsets.UTF_8));
    }
}
