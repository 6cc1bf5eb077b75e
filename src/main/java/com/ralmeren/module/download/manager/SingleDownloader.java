/*
 * Downloads one file from the item's stored URL into its path with a single okdownload task, this
 * object being the listener. The task's end causes map directly to onComplete, onBreak or onPause.
 */
package com.ralmeren.module.download.manager;

import com.huawei.common.library.db.entity.DownloadItem;
import com.ralmeren.module.download.utils.DownloadUtil;
import com.ralmeren.module.download.utils.TagUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

/**
 * 单文件下载器
 */

public class SingleDownloader extends BaseDownloader {

    /**
     * Kept so pause() can cancel the running task.
     */
    private DownloadTask downloadTask;

    public SingleDownloader(DownloadItem downloadItem) {
        super(downloadItem);
    }

    @Override
    public void startDownload() {
        onConnect();
        downloadTask = DownloadUtil.getSingleTask(downloadItem.getUrl(), downloadItem.getPath());
        downloadTask.execute(this);
    }

    /**
     * cancel ends the task with CANCELED, which taskEnd reports as onPause.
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
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {

    }

    /**
     * offset is the file's total length, and percent is bytes so far times 100 over it: 512 of
     * 2048 gives 25. totalLength must be positive for the division. The byte gain since the task's
     * last saved progress feeds the speed.
     */
    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
        long lastProgress = TagUtil.getCurrentProgress(task);
        long byteDealChange = currentOffset - lastProgress;

        offset=  totalLength;
        percent = (int) (currentOffset*100/totalLength);

        speedCalculator.downloading(byteDealChange);
        if (onDownloadListener != null) {
            onDownloadListener.onProgress(getPer(), getOffset(), speedCalculator.speed());
        }
        TagUtil.saveProgress(task, currentOffset);
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        if (EndCause.COMPLETED == cause) {
            onComplete();
        } else if (EndCause.ERROR == cause) {
            onBreak();
        } else if (EndCause.CANCELED == cause){
            onPause();
        }
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {

    }

    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {

    }
}
