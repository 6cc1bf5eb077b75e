package org.soltenex.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.ralmeren.constants.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cuts the chosen part out of a picture (the profile photo) and the privacy policy's address.
 */
public class CropUtil {

    private static final String TAG = "CropUtil";

    private CropUtil() {
    }

    /**
     * Writes the part cropRect of the picture at uri, scaled to width x height, as a JPEG to
     * outputFile. Returns whether the file was written.
     */
    public static boolean crop(Context context, Uri uri, Rect cropRect, int width, int height, File outputFile) {
        Bitmap region = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                region = decoder.decodeRegion(cropRect, new BitmapFactory.Options());
                decoder.recycle();
            }
        } catch (Exception e) {
            Log.w(TAG, "region decode", e);
        }
        if (region == null) {
            // Decoders that can't read regions: cut the part out of the whole picture.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap whole = BitmapFactory.decodeStream(in);
                if (whole != null) {
                    Rect r = new Rect(cropRect);
                    if (!r.intersect(0, 0, whole.getWidth(), whole.getHeight())) {
                        r.set(0, 0, whole.getWidth(), whole.getHeight());
                    }
                    region = Bitmap.createBitmap(whole, r.left, r.top, r.width(), r.height());
                }
            } catch (Exception e) {
                Log.w(TAG, "decode", e);
            }
        }
        if (region == null) {
            return false;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(region, width, height, true);
        try (OutputStream out = new FileOutputStream(outputFile)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.w(TAG, "write", e);
            return false;
        }
    }

    /**
     * The portal's privacy policy page.
     */
    public static String getPrivacyUrl() {
        return Config.getInstance().getApiHostURL() + "/privacy";
    }
}
