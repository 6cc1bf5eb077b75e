package com.ralmeren.utils.tools;

public class ScreenTools {

    /**
     * baseColor with the alpha given as a fraction: 0 is transparent, 1 opaque; values outside
     * are clamped.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int alphaByte = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return (alphaByte << 24) | (baseColor & 0x00ffffff);
    }
}
