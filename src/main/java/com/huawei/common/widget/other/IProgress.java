package com.huawei.common.widget.other;

/**
 * A view that shows progress out of a maximum.
 */
public interface IProgress {
    void setMax(int max);

    int getMax();

    void setProgress(int progress);

    int getProgress();
}
