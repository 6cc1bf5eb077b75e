/*
 * Draws QR codes as bitmaps with ZXing. createQRCode encodes the text into a BitMatrix of the
 * requested size and copies it pixel by pixel into an ARGB bitmap. When a logo is given, it hands
 * the result to addLogo. addLogo paints the code onto a new canvas, then draws the logo scaled and
 * centred over it.
 */
package org.soltenex.mobile.view.business.main.barcode.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes.
 */
public class EncodingUtils {

    private static final String TAG = "EncodingUtils";

    private EncodingUtils() {
    }

    /**
     * A black-on-white QR code of content, widthPix x heightPix; a logo, when given, sits in the
     * middle at a fifth of the width (the high error correction keeps the code readable).
     * Null when content is empty or can't be encoded.
     */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        // Sizes of zero or less are refused here because the pixel array and Bitmap.createBitmap
        // both need positive dimensions.
        if (TextUtils.isEmpty(content) || widthPix <= 0 || heightPix <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // UTF-8 lets non-ASCII text be encoded as written.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H keeps a code readable with about 30 percent of it covered, which leaves room
            // for a centred logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A one-module quiet zone, instead of ZXing's default of four, gives more of the
            // bitmap to the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // The array is row-major: pixel (x, y) sits at y * widthPix + x, so in a 200-wide code
            // x 3, y 2 is index 403.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                bitmap = addLogo(bitmap, logoBm);
            }
            return bitmap;
        } catch (WriterException e) {
            Log.w(TAG, "createQRCode", e);
            return null;
        }
    }

    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // A zero-sized logo would make the scale below divide by zero.
        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }
        // The scale brings the logo to a fifth of the code's width. A 500 px code with a 200 px
        // logo gives 500 / 5 / 200 = 0.5, so the logo is 100 px wide.
        float scale = srcWidth / 5f / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        // Scaling about the centre and then drawing at the unscaled centred position keeps the
        // logo centred. A 200 px logo on a 500 px code is placed at 150 and shrinks around 250 to
        // span 200 to 300.
        canvas.scale(scale, scale, srcWidth / 2f, srcHeight / 2f);
        canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);
        return bitmap;
    }
}
