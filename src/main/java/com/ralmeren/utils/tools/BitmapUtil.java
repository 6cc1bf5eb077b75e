/*
 * Reports an image file's display size without decoding its pixels. It reads the stored bounds,
 * then swaps width and height when the EXIF orientation says the picture is rotated a quarter
 * turn.
 */
package com.ralmeren.utils.tools;

import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import com.ralmeren.utils.other.ImageSize;

import java.io.IOException;

public class BitmapUtil {

    public static ImageSize getImageSize(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With `inJustDecodeBounds`, no bitmap is returned and only `outWidth`/`outHeight` are
        // filled. They stay -1 if the file cannot be decoded.
        BitmapFactory.decodeFile(imgPath, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int orientation = getImageOrientation(imgPath);
        // A 4000×3000 file tagged rotate-90 is reported as 3000×4000.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            imageWidth = options.outHeight;
            imageHeight = options.outWidth;
        }
        return new ImageSize(imageWidth, imageHeight);
    }

    private static int getImageOrientation(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
