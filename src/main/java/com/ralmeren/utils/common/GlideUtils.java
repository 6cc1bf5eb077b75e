/*
 * Wraps Glide so screens can load remote or resource images into views with one call. Each method
 * fixes its own placeholder, crop, corner rounding, blur, grayscale or circle shape and disk
 * caching. The rounded-corner loaders check the Context first through isValidContextForGlide and
 * set a placeholder directly when it fails. Other loaders pass empty URLs to Glide as the text
 * "null" instead of skipping the load.
 */
package com.ralmeren.utils.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.huawei.common.library.transformation.BlurTransformation;
import com.huawei.common.library.transformation.ColorFilterTransformation;
import com.huawei.common.library.transformation.GrayscaleTransformation;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.ScreenUtil;
import com.ralmeren.baselibrary.R;

public class GlideUtils {

    /**
     * This check differs from isValidContextForGlide: any non-Activity Context, including an
     * Application, yields false here, and a finishing but not yet destroyed Activity yields true.
     */
    public static boolean isContextValidForGlide(Context context) {
        if (context instanceof Activity) {
            return !((Activity)context).isDestroyed();
        }
        return false;
    }


    @SuppressLint("CheckResult")
    public static void loadDefaultBanner(Context context, String url, ImageView imageView) {
        // A null or empty url is swapped for the literal string "null", so Glide still runs the
        // request rather than the call being skipped.
        if (TextUtils.isEmpty(url)) {
            url = "null";
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ralmeren_placeholder)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);

    }

    @SuppressLint("CheckResult")
    public static void loadsmallImageViewWithCornerRadius(Context context, int resourceId, ImageView imageView) {
        if (isValidContextForGlide(context)) {
            // CenterCrop runs before RoundedCorners, so the corners are cut on the already cropped
            // bitmap that fills the view.
            Glide.with(context).load(resourceId).placeholder(R.drawable.placeholder_square).transform(new MultiTransformation<>(
                    new CenterCrop(), new RoundedCorners(ScreenUtil.dip2px(context, 8))))
                    .into(imageView);
        } else {
            // Covers a null, destroyed or finishing Activity context: the placeholder is set
            // directly, without starting a Glide request on that Context.
            imageView.setImageResource(R.drawable.placeholder_square);
        }


    }

    @SuppressLint("CheckResult")
    public static void loadImage(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            url = "null";
        }
        // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded, transformed result
        // on disk.
        Glide.with(context)
                .asBitmap()
                .placeholder(R.color.xf1f1f1)
                .diskCacheStrategy(DiskCacheStrategy.ALL)//全缓存
                .load(url).into(imageView);

    }

    @SuppressLint("CheckResult")
    public static void loadsmallImageViewWithCornerRadius(Context context, String url, ImageView imageView) {
        if (EmptyHelper.isNotEmpty(url) && isValidContextForGlide(context)) {
            Glide.with(context).load(url).placeholder(R.drawable.placeholder_square).transform(new MultiTransformation<>(
                    new CenterCrop(), new RoundedCorners(ScreenUtil.dip2px(context, 8))))
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.placeholder_square);
        }
    }

    /**
     * Returns false for null and for an Activity that is destroyed or finishing; any other
     * Context, such as an Application, passes.
     */
    private static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    public static void loadIamgeView(Context context, String url, ImageView imageView) {
        // Same pattern as the rounded-corner loaders, but with a radius of
        // ScreenUtil.dip2px(context, 4) and the general placeholder; an empty url also falls to
        // the placeholder branch.
        if (EmptyHelper.isNotEmpty(url) && isValidContextForGlide(context)) {
            Glide.with(context).load(url).placeholder(R.drawable.ralmeren_placeholder).transform(new MultiTransformation<>(
                    new CenterCrop(), new RoundedCorners(ScreenUtil.dip2px(context, 4))))
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.ralmeren_placeholder);
        }

    }

    public static void loadUserHeader(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)){
            url = "null";
        }
        // The transforms run FitCenter and then CircleCrop, producing a round avatar.
        Glide.with(context)
                .asBitmap()
                .load(url).
                apply(new RequestOptions()
                        .placeholder(R.drawable.not_title2)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new FitCenter(), new CircleCrop())
                        .signature(new ObjectKey(System.currentTimeMillis()/ (1000 * 60 * 60))))//小时

                .into(imageView);
    }

    public static void loadBlurImage(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)){
            url = "null";
        }
        Glide.with(context)
                .asBitmap()
                .load(url).
                apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.ralmeren_placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new BlurTransformation(16, 3)))
                .into(imageView);
    }

    /**
     * 设置模糊背景图片
     */
    public static void setBlurBackground(final Context context, String url, final View view) {
        // Nothing is loaded for a null or empty url, so the view keeps its current background.
        if (!EmptyHelper.isNotEmpty(url)) {
            return;
        }

        RequestOptions mRequestOptions = new RequestOptions().dontAnimate();
        Glide.with(context)
                .asDrawable()
                .apply(mRequestOptions)
                .transform(new BlurTransformation(16, 3), new ColorFilterTransformation(0x74333333))
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }

                    // Left empty, so clearing the request does not reset the view's background.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    @SuppressLint("CheckResult")
    public static void loadBlackWhite(Context context, String url, ImageView imageView) {
        // With an empty url nothing happens and the ImageView keeps whatever it showed before,
        // unlike the placeholder fallback of the rounded-corner loaders.
        if (EmptyHelper.isNotEmpty(url)) {
            Glide.with(context).load(url).apply(new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ralmeren_placeholder).transform(new GrayscaleTransformation(), new RoundedCorners(ScreenUtil.dip2px(context, 4))))
                    .into(imageView);
        }
    }

    public static void loadSimpleGif(int resource, ImageView imageView) {
        // Glide.with(imageView) binds the request to the lifecycle of the view's host; DATA caches
        // only the original source bytes, not a transformed result.
        Glide.with(imageView)
                .asGif()
                .load(resource)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(imageView);
    }
}
