/*
 * Downloads one file from the item's URL into its path with a single okdownload task, reporting to
 * this object as listener. Progress and end handling match the PDF downloader, except that
 * COMPLETED calls onComplete at once.
 */
package com.huawei.common.library.download.manager;

import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.download.utils.DownloadUtil;
import com.huawei.common.library.download.utils.TagUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

public class SingleDownloader extends BaseDownloader {

    /**
     * Held so pause can cancel the running task.
     */
    private DownloadTask downloadTask;

    public SingleDownloader(DownloadItem downloadItem) {
        super(downloadItem);
    }

    @Override
    public void startDownload() {
        onConnect();
        String url = downloadItem.getUrl();
        downloadTask = DownloadUtil.getSingleTask(url, downloadItem.getPath());
        downloadTask.execute(this);
    }

    /**
     * Only cancels the task; the paused state comes from taskEnd receiving CANCELED.
     */
    @Override
    public void pause() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    @Override
    public void restart() {
        onRestart();
    }

    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    /**
     * offset is the total length; percent is the received share, for example 300 of 1200 bytes
     * gives 25. The increase is the gap from the progress stored on the task's tag.
     */
    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
        long increase = currentOffset - TagUtil.getCurrentProgress(task);
        offset = totalLength;// bytes
        percent = (int) (currentOffset * 100 / totalLength);
        speedCalculator.downloading(increase);
        if (onDownloadListener != null)
            onDownloadListener.onProgress(getPer(), getOffset(), speedCalculator.speed());
        TagUtil.saveProgress(task, currentOffset);
    }

    /**
     * Causes other than COMPLETED, ERROR and CANCELED leave the state as it is.
     */
    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        if (EndCause.COMPLETED == cause) {
            onComplete();
        } else if (EndCause.ERROR == cause) {
            onBreak();
        } else if (EndCause.CANCELED == cause) {
            onPause();
        }
    }

}
