package org.soltenex.mobile.util.links;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.ralmeren.mprogram.model.CardImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers of the profile and learning screens.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    private ImageUtils() {
    }

    /**
     * A photo the camera stored sideways (EXIF orientation) is written upright to a new file in
     * the cache, whose Uri is returned. Null when the photo needs no turn or cannot be read.
     */
    public static Uri rotateImageAccordingToExifTag(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            int degrees;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return null;
                }
                degrees = new ExifInterface(in).getRotationDegrees();
            }
            if (degrees == 0) {
                return null;
            }
            Bitmap source;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            File file = new File(context.getExternalCacheDir(), "rotated-image" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            Log.w(TAG, "rotateImageAccordingToExifTag", e);
            return null;
        }
    }

    /**
     * A program's card picture: cardImageUrl when set, else the large card image, else "".
     */
    public static String getImageUrlForProgram(CardImage cardImage, String cardImageUrl) {
        if (!TextUtils.isEmpty(cardImageUrl)) {
            return cardImageUrl;
        }
        if (cardImage != null && cardImage.getLarge() != null) {
            return cardImage.getLarge().getUrl();
        }
        return "";
    }
}
