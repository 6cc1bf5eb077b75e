/*
 * Receives the pending download count; DownloadService implements it to update its notification.
 */
package com.huawei.common.library.download.listener;

public interface OnDownloadCountListener {
    void onDownloadCountChanged(int count);
}
