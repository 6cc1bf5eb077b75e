/*
 * Builds Glide image requests for ImageViews. Each method sets its own placeholder, disk caching,
 * animation and transformations: center crop with rounded corners, a circle crop, or none. Several
 * loaders replace an empty URL with the literal text "null" so that a request still runs. The
 * lifecycle comes from the Activity, Context or ImageView passed in. Two loaders first check that
 * the host activity is not finishing or destroyed.
 */
package com.huawei.common.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.huawei.common.base.R;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.ScreenUtil;

/**
 * Glide 图片加载工具类
 */
public class GlideUtils {

    private static final int DEFAULT_CORNER_RADIUS = 4; // in dp

    /**
     * load image into imageview
     *
     * @param activity activity
     * @param url url
     * @param imageView imageView
     */
    public static void loadVideoBackgroundImage(Activity activity, String url, ImageView imageView) {
        // Only NullPointerException and IllegalArgumentException from the request are caught, such
        // as Glide's rejection of a destroyed activity. They are printed and the view keeps what
        // it showed.
        try {
            if (TextUtils.isEmpty(url)) {
                url = "null";
            }
            // isFinishing catches an activity that is closing but not yet destroyed. In that case,
            // and for a null activity, no request starts.
            if (activity != null && !activity.isFinishing()) {
                // asBitmap decodes a single frame even for GIF sources. dontAnimate skips the
                // crossfade from the black placeholder, and DiskCacheStrategy.ALL caches both the
                // source data and the decoded result.
                Glide.with(activity).asBitmap()
                        .placeholder(R.color.black)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load(url)
                        .into(imageView);
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void loadSimpleImage(Context context, String url, ImageView imageView, Drawable drawable) {
        // Unlike the other loaders, an empty or null url goes to Glide unchanged. The given
        // drawable is the only placeholder, and no error drawable or transform is set.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(drawable))
                .into(imageView);
    }

    public static void loadIamgeViewWithCornerRadius(Context context, String url, ImageView imageView) {
        // An empty url starts no request, so the view keeps whatever it showed before.
        if (EmptyHelper.isNotEmpty(url)) {
            // CenterCrop runs before RoundedCorners, so the corners are cut on the already cropped
            // bitmap. The radius is the dp_3 dimension resource in pixels.
            Glide.with(context).load(url)
                    .apply(new RequestOptions().placeholder(R.color.black)
                            .transform(new MultiTransformation<>(new CenterCrop(),
                                    new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.dp_3)))))
                    .into(imageView);
        }
    }

    public static void loadObsImageModel(Context context, String url, ImageView imageView) {
        if (EmptyHelper.isNotEmpty(url)) {
            // Same request as loadIamgeViewWithCornerRadius, except that the url is wrapped in
            // ObsImageModel. Glide therefore loads it as a GlideUrl model rather than a plain
            // string.
            Glide.with(context).load(new ObsImageModel(url))
                    .apply(new RequestOptions().placeholder(R.color.black)
                            .transform(new MultiTransformation<>(new CenterCrop(),
                                    new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.dp_3)))))
                    .into(imageView);
        }
    }

    /**
     * drawableRes is a resource id; asGif only decodes it if that resource is a GIF.
     */
    public static void loadSimpleGif(Context context, int drawableRes, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(drawableRes)
                .into(imageView);
    }

    /**
     * Load default corner image to ImageView
     *
     * @param context
     * @param path
     * @param iv
     */
    public static void loadDefaultCornerImage(Context context, String path, ImageView iv) {
        // Uses the same rounded default drawable both as the placeholder and as the error image.
        loadDefaultCornerImage(context, path, iv, R.drawable.bg_default_smalerl_roud, R.drawable.bg_default_smalerl_roud);
    }

    /**
     * Load default corner image to ImageView
     *
     * @param context
     * @param path
     * @param iv
     */
    public static void loadDefaultCornerImage(Context context, String path, ImageView iv, int holderImage, int error) {
        String imgPath = path;
        // The literal "null" names no image, so the load fails and the error drawable is shown.
        if (TextUtils.isEmpty(path)) {
            imgPath = "null";
        }
        // The corner radius is DEFAULT_CORNER_RADIUS in dp, converted to pixels by
        // ScreenUtil.dip2px. CenterCrop fills the view before the corners are rounded.
        Glide.with(context).asBitmap().placeholder(holderImage)
                .error(error)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(imgPath).transform(new CenterCrop(),
                new RoundedCorners(ScreenUtil.dip2px(context, DEFAULT_CORNER_RADIUS))).into(iv);
    }

    /**
     * 加载圆形的图片
     *
     * @param url 图片链接
     * @param imgView 显示的ImageView
     */
    public static void loadCircleImage(String url, ImageView imgView) {
        String imgPath = url;
        if (TextUtils.isEmpty(imgPath)) {
            imgPath = "null";
        }
        // CenterCrop fills the view's bounds, then CircleCrop cuts a centred circle from that
        // result. No error drawable is set, so a failed load leaves the placeholder showing.
        Glide.with(imgView).asBitmap().placeholder(R.drawable.bg_default_smalerl_roud)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate().load(imgPath).transform(new CenterCrop(),
                new CircleCrop()).into(imgView);
    }

    /**
     * Load user header as a circle image to ImageView, cache signature changes every hour
     *
     * @param url
     * @param imageView
     */
    public static void loadUserHeader(String url, ImageView imageView) {

        // Each guard returns before Glide.with, which rejects a destroyed activity. A context that
        // is not an Activity skips the destroyed check.
        if (imageView == null) {
            return;
        }

        if (imageView.getContext() == null) {
            return;
        }

        if (imageView.getContext() instanceof Activity) {
            if (((Activity) imageView.getContext()).isDestroyed()) {
                return;
            }
        }

        String imgPath = url;
        if (TextUtils.isEmpty(url)) {
            imgPath = "null";
        }
        // FitCenter scales the whole image into the view before CircleCrop, with no fill crop
        // first as in loadCircleImage. The signature is whole hours since the epoch: 7,200,000 ms
        // and 10,799,999 ms both give 2, and 10,800,000 gives 3. Cached results are reused within
        // an hour, and the next hour's key forces a fresh load.
        Glide.with(imageView).asBitmap().placeholder(R.drawable.not_title2)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(imgPath).transform(new FitCenter(),
                new CircleCrop())
                .signature(new ObjectKey(System.currentTimeMillis() / (60 * 60 * 1000l))).into(imageView);
    }
}
