/*
 * Blurs a bitmap's RGB channels in two passes, first along each row and then down each column,
 * averaging each pixel with its neighbours within radius using weights that fall off linearly from
 * the centre. Each pass keeps running weighted sums and a ring buffer of the current window, so
 * the cost per pixel does not grow with the radius. The row pass fills r, g and b, and the column
 * pass reads them and writes finished pixels into pix, which then replaces the bitmap's pixels.
 */
package com.huawei.common.library.transformation;

import android.graphics.Bitmap;

/**
 * 产生高斯模糊Bitmap的类
 */
public class FastBlur {

    public static Bitmap blur(Bitmap sentBitmap, int radius,
        boolean canReuseInBitmap) {
        Bitmap bitmap;
        // With canReuseInBitmap the caller's bitmap is overwritten and must be mutable for
        // setPixels. Otherwise a mutable copy with the same config is blurred.
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }

        if (radius < 1) {
            return (null);
        }

        int numberSide = 3;
        int channelNumberByte = 8;
        int redMask = 0xFF0000;
        int green = 0xFF00;
        int blue = 0xFF;
        int w = bitmap.getWidth();
        int length = bitmap.getHeight();

        int[] pix = new int[w * length];
        bitmap.getPixels(pix, 0, w, 0, 0, w, length);

        int colorbetween = radius + radius + 1;

        int a1 = length - 1;
        int m1 = w - 1;

        int[] r = new int[w * length];
        int[] g = new int[w * length];
        int[] b = new int[w * length];
        int[] vmin = new int[Math.max(w, length)];

        // divsum is the total of the weights 1 up to radius+1 and back down to 1, which is
        // (radius+1) squared. For radius 2, colorbetween is 5, the weights are 1,2,3,2,1 and
        // divsum is 9.
        int divsum = (colorbetween + 1) >> 1;
        divsum *= divsum;

        // 预先计算加权和到平均颜色值的映射
        int za = 256 * divsum;
        // dv turns a weighted sum into its average by lookup. Its 256 * divsum entries cover the
        // largest possible sum, 255 * divsum, so radius 2 needs 2304 entries and the table grows
        // with the square of the radius.
        int[] dv = new int[za];
        for (int j = 0; j < za; j++) {
            dv[j] = (j / divsum);
        }

        // Ring buffer of the 2*radius+1 window entries, each holding one red, green and blue
        // value.
        int[][] stack = new int[colorbetween][numberSide];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int i1;
        int x;
        int y;
        int inputColor;
        int allowCor;
        int zw;
        int goutsum;
        int rinsum;
        int gsum;
        int ginsum;
        int sum;
        int boutsum;
        int sumin;

        int yi = 0;
        int yw = 0;
        for (y = 0; y < length; y++) {
            // zw, sum and allowCor are the weighted red, green and blue totals. goutsum, ginsum
            // and boutsum sum the window's left half including the centre, and rinsum, gsum and
            // sumin sum its right half.
            allowCor = zw = goutsum = rinsum = gsum = ginsum = sum = boutsum = sumin = 0;

            for (int i = -radius; i <= radius; i++) {
                // Positions left or right of the row clamp to its edge pixels, so the first window
                // holds radius+1 copies of the row's first pixel.
                inputColor = yi + Math.min(m1, Math.max(i, 0));

                sir = stack[i + radius];

                sir[0] = (((rbs = pix[inputColor]) & redMask) >> channelNumberByte * 2);

                sir[1] = ((rbs & green) >> channelNumberByte);

                sir[numberSide - 1] = (rbs & blue);

                int z = r1 - Math.abs(i);
                zw += (sir[0] * z);

                sum += (sir[1] * z);

                allowCor += (sir[2] * z);

                if (i > 0) {
                    rinsum += sir[0];
                    gsum += sir[1];
                    sumin += sir[2];
                } else {
                    goutsum += sir[0];
                    ginsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;

            for (x = 0; x < w; x++) {
                r[yi] = dv[zw];
                g[yi] = dv[sum];
                b[yi] = dv[allowCor];

                // One step to the right lowers every left-half weight by one and drops the oldest
                // entry. It then reads the pixel radius+1 ahead into that slot, raises the
                // right-half weights by adding the right sums, and moves the new centre entry from
                // the right sums to the left sums.
                zw -= goutsum;
                sum -= ginsum;
                allowCor -= boutsum;

                stackstart = stackpointer - radius + colorbetween;
                sir = stack[stackstart % colorbetween];

                goutsum -= sir[0];
                ginsum -= sir[1];
                boutsum -= sir[2];

                // The clamped index of the incoming pixel depends only on x, so it is computed on
                // the first row and reused for the others.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, m1);
                }
                inputColor = pix[yw + vmin[x]];

                sir[0] = (inputColor & redMask) >> channelNumberByte * 2;
                sir[1] = (inputColor & green) >> channelNumberByte;
                sir[numberSide - 1] = (inputColor & blue);

                rinsum += sir[0];
                gsum += sir[1];
                sumin += sir[2];

                zw += rinsum;
                sum += gsum;
                allowCor += sumin;

                stackpointer = (stackpointer + 1) % colorbetween;
                sir = stack[(stackpointer) % colorbetween];

                goutsum += sir[0];
                ginsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                gsum -= sir[1];
                sumin -= sir[2];

                yi++;
            }
            yw += w;
        }

        for (x = 0; x < w; x++) {
            allowCor = sum = goutsum = rinsum = gsum = ginsum = zw = boutsum = sumin = 0;
            yi = -radius * w;
            for (i1 = -radius; i1 <= radius; i1++) {
                y = Math.max(0, yi) + x;

                sir = stack[i1 + radius];

                sir[0] = r[y];
                sir[1] = g[y];
                sir[numberSide - 1] = b[y];

                int j = r1 - Math.abs(i1);

                zw += (r[y] * j);
                sum += (g[y] * j);
                allowCor += (b[y] * j);

                if (i1 > 0) {
                    rinsum += sir[0];
                    gsum += sir[1];
                    sumin += sir[2];
                } else {
                    goutsum += sir[0];
                    ginsum += sir[1];
                    boutsum += sir[2];
                }

                if (i1 < a1) {
                    yi += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < length; y++) {
                int newcolor = pix[yi];
                // The original alpha is kept, and only red, green and blue are replaced by their
                // averages.
                pix[yi] = (0xFF000000 & newcolor) | (dv[zw] << channelNumberByte * 2)
                    | (dv[sum] << channelNumberByte)
                    | dv[allowCor];

                zw -= goutsum;
                sum -= ginsum;
                allowCor -= boutsum;

                stackstart = stackpointer - radius + colorbetween;
                sir = stack[stackstart % colorbetween];

                goutsum -= sir[0];
                ginsum -= sir[1];
                boutsum -= sir[2];

                // vmin is reused here for the row offset of the incoming pixel, clamped to the
                // last row and computed in the first column only.
                if (x == 0) {
                    vmin[y] = Math.min(y + r1, a1) * w;
                }
                int p1 = x + vmin[y];

                sir[0] = r[p1];
                sir[1] = g[p1];
                sir[numberSide - 1] = b[p1];

                rinsum += sir[0];
                gsum += sir[1];
                sumin += sir[2];

                zw += rinsum;
                sum += gsum;
                allowCor += sumin;

                stackpointer = (stackpointer + 1) % colorbetween;
                sir = stack[stackpointer];

                goutsum += sir[0];
                ginsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                gsum -= sir[1];
                sumin -= sir[2];

                yi += w;
            }
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, length);

        return (bitmap);
    }
}
