/*
 * Glide transformation that draws the source bitmap through a zero-saturation colour matrix into a
 * pooled bitmap of the source's own size, so outWidth and outHeight are not used.
 */
package com.huawei.common.library.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

/**
 * 设置灰白的BitmapTransformation
 */
public class GrayscaleTransformation extends BitmapTransformation {
    private static final int VERSION = 1;
    private static final String ID = "jp.wasabeef.glide.transformations.GrayscaleTransformation." + VERSION;

    @Override
    protected Bitmap transform(Context context,
        BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The source's config is reused, falling back to ARGB_8888 when getConfig returns null.
        Bitmap result =
            pool.get(toTransform.getWidth(), toTransform.getHeight(),
                toTransform.getConfig() != null
                    ? toTransform.getConfig()
                    : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal and share ID's hash, so Glide's caches treat them as one
        // transformation.
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        // ID feeds the disk cache key, so changing ID or VERSION makes earlier cached results
        // miss.
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public String toString() {
        return "GrayscaleTransformation()";
    }
}
