/*
 * Integer codes for where a damping bounce animation appears; BOTH equals TOP | BOTTOM (1 | 2 =
 * 3).
 */
package com.ralmeren.widget.jelly.util;

public class BouncingType {
    // 不做动画的位置
    public static final int NONE = 0;
    // 在顶部出现阻尼动画
    public static final int TOP = 1;
    // 在底部出现阻尼动画
    public static final int BOTTOM = 2;
    // 在顶部和底部都出现阻尼动画
    public static final int BOTH = 3;
}
