package com.huawei.common.widget.rating;

/**
 * Told the new rating after the user taps a star.
 */
public interface OnRatingChangeListener {
    void onRatingChanged(float rating);
}
