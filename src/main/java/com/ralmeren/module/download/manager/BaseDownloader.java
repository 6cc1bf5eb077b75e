/*
 * Abstract base for a single download task, extending OkDownload's DownloadListener1 so subclasses
 * receive the library's callbacks while implementing start, pause and restart. Subclasses report
 * through the on* hooks here. Most hooks set State and the downloading flag, send a numbered
 * CommonRxBus event carrying the DownloadItem, and post the matching OnDownloadListener call to
 * the main thread. offset and percent are filled in by subclasses and only read here, except that
 * getPer clamps percent. DownloaderManager queues instances and relies on getId, getResourceId and
 * isInDownloading.
 */
package com.ralmeren.module.download.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.common.utils.rxjava.CommonRxBus;
import com.ralmeren.module.db.bissiness.DownloadRecordUtil;
import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.download.listener.OnDownloadListener;
import com.ralmeren.module.download.utils.Unit;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.listener.DownloadListener1;

/**
 * 下载类 下载 基类 所有下载子类均需要继承
 */
public abstract class BaseDownloader extends DownloadListener1 {

    protected long offset;
    protected long percent;
    protected DownloadItem downloadItem;
    protected State state;
    private Handler uiHandler;
    SpeedCalculator speedCalculator;
    OnDownloadListener onDownloadListener;
    private boolean isDownloading;

    BaseDownloader(DownloadItem downloadItem) {
        this.downloadItem = downloadItem;
        this.state = State.AVALIABLE;
        // Bound to the main looper so listener calls reach the UI thread whatever thread the hooks
        // are invoked on.
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.speedCalculator = new SpeedCalculator();
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;

    }

    /**
     * 开始下载
     */

    public abstract void startDownload();


    /**
     * 开始连接
     */
    void onConnect() {
        this.state = State.AVALIABLE;
        isDownloading = true;
        CommonRxBus.getInstance().send(new CommonRxBus.Event(1112, downloadItem));
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                // The cast keeps only the low 32 bits, so an offset of 3,000,000,000 arrives as
                // -1,294,967,296.
                onDownloadListener.onConnected((int) offset);
            }
        });
    }


    public abstract void pause();

    protected void onPause() {
        this.state = State.STOP;
        isDownloading = false;
        // 1116 is sent both here and on a break, so bus listeners cannot tell pause from failure
        // by the code alone.
        CommonRxBus.getInstance().send(new CommonRxBus.Event(1116, downloadItem));
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onStop();
            }
        });
    }

    protected void onProgress(double speed) {
        if (uiHandler != null) {
            // Progress only reports; state, the flag and the bus are left alone, and
            // Unit.getSpeedWithSize formats the raw speed.
            uiHandler.post(() ->
            {
                if (onDownloadListener != null) {
                    onDownloadListener.onProgress(percent, offset, Unit.getSpeedWithSize(speed));
                }
            });
        }
    }

    public abstract void restart();

    void onRestart() {
        this.state = State.AVALIABLE;
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onRestart();
            }
        });
    }

    protected void onComplete() {
        // The record is marked complete before state changes, using the current offset as the
        // size; the listener receives a null file and the same offset.
        DownloadRecordUtil.updateDownloadItemComplete(downloadItem.getId(), getOffset());
        Log.i("tiaoshi", "下载完成");
        this.state = State.DONE;
        isDownloading = false;
        CommonRxBus.getInstance().send(new CommonRxBus.Event(1108, downloadItem));
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onComplete(null, getOffset());
            }
        });
    }

    void onBreak() {
        this.state = State.FAILED;
        isDownloading = false;
        CommonRxBus.getInstance().send(new CommonRxBus.Event(1116, downloadItem));
        Log.i("tiaoshi", "下载失败");
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onBreak("下载失败");
            }
        });
    }

    void onEncrypt() {
        this.state = BaseDownloader.State.ENCRYPT;
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onEncrypt();
            }

        });
    }

    public String getTitle() {
        return downloadItem.getItemName();
    }

    public State getState() {
        return state;
    }

    public long getOffset() {
        return this.offset;
    }

    public long getPer() {
        // Clamps into 0..100 and writes the result back, so 130 becomes 100 and -5 becomes 0 for
        // later reads too.
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        return this.percent;
    }

    public int getId() {
        return downloadItem.getId();
    }

    public String getResourceId() {
        return downloadItem.getResourceId();
    }

    /**
     * Set by onConnect and cleared by onPause, onComplete and onBreak; DownloaderManager pauses a
     * task before deleting it only when this is true.
     */
    public boolean isInDownloading() {
        return isDownloading;
    }

    public enum State {
        /**
         * 准备状态，准备下载
         */
        AVALIABLE,
        /**
         * 停止下载
         */
        STOP,
        /**
         * 下载完成
         */
        DONE,
        /**
         * 下载失败
         */
        FAILED,

        /**
         * 下载出错
         */
        ERROR,

        /**
         * 加密中
         */
        ENCRYPT
    }

}
