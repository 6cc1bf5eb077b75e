/*
 * Per-download UI callbacks; BaseDownloader posts its connect, progress, stop, restart, complete,
 * break and encrypt events here on the main thread.
 */
package com.huawei.common.library.download.listener;

import java.io.File;

public interface OnDownloadListener {

    void onConnected(int progress);
    void onProgress(long percent, long offset, String speed);
    void onComplete(File file, long fileSize);
    void onEncrypt();
    void onStop();
    void onRestart();
    void onBreak(String errorInfo);
    void onError();
    void onUnSupportBk();

}
