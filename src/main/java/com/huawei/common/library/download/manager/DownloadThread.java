/*
 * Runnable that the manager submits to its pool for one downloader. It starts the download and
 * then retries while the task ends FAILED. When finished, it hands itself back to
 * DownloaderManager so that a waiting task can take its slot.
 */
package com.huawei.common.library.download.manager;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.utils.other.NetWorkUtils;
import com.liulishuo.okdownload.core.NamedRunnable;

public class DownloadThread extends NamedRunnable {
    /**
     * Extra attempts after the first, so a task runs at most four times per thread.
     */
    private static final int MAX_COUNT_RETRY_FOR_PRECONDITION_FAILED = 3;
    public final BaseDownloader downloader;

    public int getId() {
        if (downloader != null) {
            return downloader.getId();
        } else {
            return -1;
        }
    }

    @Override
    protected void interrupted(InterruptedException e) {

    }

    public DownloadThread(BaseDownloader downloader) {
        super("download call: " + downloader.getId());
        this.downloader = downloader;
    }


    @Override
    protected void execute() throws InterruptedException {
        if (downloader != null) {
            downloader.startDownload();
            //如果网络中断，则不再走下去
            if (!NetWorkUtils.isNetworkConnected(CAppProxy.INSTANCE.getApplication())) {
                return;
            }

            int retryCount = 0;
            boolean retry;
            do {
                retry = false;

                // Example: four failures in a row give retryCount 1, 2 and 3; the fourth failure
                // ends the loop with the task left FAILED.
                if (downloader.isBreak() && retryCount < MAX_COUNT_RETRY_FOR_PRECONDITION_FAILED) {
                    retryCount++;
                    retry = true;
                    downloader.onRestart();
                    downloader.startDownload();
                }

            } while (retry);

        }
    }


    @Override
    protected void finished() {
        // Frees the running slot and may start the next ready thread.
        DownloaderManager.getInstance().finish(this);
    }


}
