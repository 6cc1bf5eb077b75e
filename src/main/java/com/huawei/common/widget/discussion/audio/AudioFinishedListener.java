package com.huawei.common.widget.discussion.audio;

/**
 * the listener of audio record finished
 */
public interface AudioFinishedListener {

    /**
     * audio finished
     *
     * @param seconds  录音时长
     * @param filePath 文件路径
     */
    void onFinish(float seconds, String filePath);
}
