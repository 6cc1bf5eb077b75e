/*
 * Adapts Glide's Transformation<Bitmap> to a simpler hook. The final transform checks the
 * requested size and resolves Target.SIZE_ORIGINAL to the bitmap's own size. It then passes the
 * application context, the shared bitmap pool and the source to the subclass, and wraps a new
 * result in a pooled resource. Being abstract, it leaves updateDiskCacheKey from Glide's Key to
 * subclasses.
 */
package com.huawei.common.library.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

/**
 * Base of this package's Glide bitmap transformations: subclasses get the context and the bitmap
 * pool and return the transformed bitmap (or the same one to keep it).
 */
public abstract class BitmapTransformation implements Transformation<Bitmap> {

    @NonNull
    @Override
    public final Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource,
                                            int outWidth, int outHeight) {
        // Only positive sizes or SIZE_ORIGINAL pass this check. Any other value, such as 0 or -5,
        // fails here before any bitmap is touched.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth
                    + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool pool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Example: a 200x100 source requested at SIZE_ORIGINAL by 50 gives targetWidth 200 and
        // targetHeight 50.
        int targetWidth = outWidth == com.bumptech.glide.request.target.Target.SIZE_ORIGINAL ? toTransform.getWidth() : outWidth;
        int targetHeight = outHeight == com.bumptech.glide.request.target.Target.SIZE_ORIGINAL ? toTransform.getHeight() : outHeight;
        Bitmap transformed = transform(context.getApplicationContext(), pool, toTransform, targetWidth, targetHeight);
        // When the subclass returns the source, the original resource is kept as it is. A new
        // bitmap is wrapped so that Glide can return it to the pool when it is released.
        if (toTransform.equals(transformed)) {
            return resource;
        }
        return BitmapResource.obtain(transformed, pool);
    }

    protected abstract Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool,
                                        @NonNull Bitmap toTransform, int outWidth, int outHeight);
}
