package com.huawei.common.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 水印绘制
 */
public class WaterMarkUtils {
    private static final float TEXT_SIZE = 36f;
    private static final float ROTATION = -30f;

    private WaterMarkUtils() {
    }

    /**
     * Tiles the text over the whole canvas, rotated and translucent. Null or empty text draws
     * nothing.
     */
    public static void drawTextToBitmap(Canvas canvas, int width, int height, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(60, 128, 128, 128));
        paint.setTextSize(TEXT_SIZE);
        float textWidth = paint.measureText(text);
        float stepX = textWidth + TEXT_SIZE * 4;
        float stepY = TEXT_SIZE * 6;
        canvas.save();
        canvas.rotate(ROTATION, width / 2f, height / 2f);
        int diagonal = (int) Math.sqrt((double) width * width + (double) height * height);
        for (float y = -diagonal / 2f; y < height + diagonal / 2f; y += stepY) {
            for (float x = -diagonal / 2f; x < width + diagonal / 2f; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }
}
