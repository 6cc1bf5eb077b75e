/*
 * Base of each download task. It is an OkDownload listener whose subclasses run the transfer and
 * call the package-private hooks here as it connects, progresses, pauses, fails, completes or
 * needs decryption. Each hook sets state, some also set the downloading flag or broadcast a
 * CommonRxBus event, and each then posts the matching OnDownloadListener callback to the main
 * thread. DownloaderManager and DownloadThread read isPause, isBreak and getId to schedule and
 * retry tasks, and they call pause, restart and startDownload, which subclasses implement.
 */
package com.huawei.common.library.download.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.common.library.db.business.DownloadRecordUtil;
import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.download.listener.OnDownloadListener;
import com.huawei.common.library.download.utils.Unit;
import com.huawei.common.utils.rxjava.CommonActionType;
import com.huawei.common.utils.rxjava.CommonRxBus;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.listener.DownloadListener1;

public abstract class BaseDownloader extends DownloadListener1 {
    protected DownloadItem downloadItem;

    /**
     * Download position kept by subclasses. getOffset reports it, onComplete stores it as the
     * completed size, and onConnect casts it to int for onConnected.
     */
    protected long offset;

    /**
     * Written by subclasses; getPer clamps it to 0..100 in place.
     */
    protected long percent;

    protected State state;

    OnDownloadListener onDownloadListener;

    /**
     * True from onConnect until onPause, onComplete or onBreak; onRestart and onEncrypt leave it
     * as it is. cancelDownloader uses it to decide whether to call pause.
     */
    private boolean isDownloading;

    SpeedCalculator speedCalculator;

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
     * calls the hook.
     */
    private Handler uiHandler;


    BaseDownloader(DownloadItem downloadItem) {
        this.downloadItem = downloadItem;
        this.state = State.AVALIABLE;
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.speedCalculator = new SpeedCalculator();
    }

    /**
     * 设置下载监听
     *
     * @param onDownloadListener 监听
     */
    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }


    /***
     *  缓存初始化
     *
     */
    void onConnect() {
        state = State.AVALIABLE;
        isDownloading = true;
        CommonRxBus.getInstance().send(new CommonRxBus.Event(CommonActionType.RXBUS_EVENT_DOWNLOAD_CONNECTED, downloadItem));
        // The lambda reads offset and the listener when it runs on the main thread, so it reports
        // the value at that moment rather than when it was posted.
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onConnected((int) offset);
            }
        });
    }

    /***
     * 下载暂停执行方法
     */
    public void onPause() {
        // STOP makes isPause true, so enqueue keeps the task registered but starts no thread for
        // it.
        state = State.STOP;
        isDownloading = false;
        CommonRxBus.getInstance().send(new CommonRxBus.Event(CommonActionType.RXBUS_EVENT_DOWNLOAD_STOP, downloadItem));
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onStop();
            }
        });
    }

    /***
     *  进度更新
     * @param perSecondIncrement  每秒进度
     */
    protected void onProgress(double perSecondIncrement) {
        //回调主线程
        if (uiHandler != null) {
            uiHandler.post(() -> {
                if (onDownloadListener != null) {
                    onDownloadListener.onProgress(percent, offset, Unit.getSpeedWithSize(perSecondIncrement));
                }
            });
        }
    }

    /***
     * 重启
     */
    void onRestart() {
        // Going back to AVALIABLE clears both isPause and isBreak. This is what lets a following
        // enqueue run the task, and DownloadThread calls it before each retry.
        state = State.AVALIABLE;
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onRestart();
            }
        });
    }

    /***
     * 下载完成，执行方法
     */
    protected void onComplete() {
        // The database record is updated on the calling thread before the UI callback is posted.
        DownloadRecordUtil.updateDownloadItemComplete(downloadItem.getId(), getOffset());
        Log.i("tiaoshi", "下载完成");
        state = State.DONE;
        isDownloading = false;
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onComplete(null, getOffset());
            }
        });
    }

    /***
     * 下载中断
     */
    void onBreak() {
        // FAILED makes isBreak true. DownloadThread retries on that state, and
        // startCourseDownloader re-queues such tasks.
        state = State.FAILED;
        isDownloading = false;
        CommonRxBus.getInstance().send(new CommonRxBus.Event(CommonActionType.RXBUS_EVENT_DOWNLOAD_STOP, downloadItem));
        Log.i("tiaoshi", "下载失败");
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onBreak("下载失败");
            }
        });
    }

    /***
     * 需要解密时执行的方法
     */
    void onEncrypt() {
        // Only the state changes; isDownloading is left as it is and no RxBus event is sent.
        state = State.ENCRYPT;
        uiHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onEncrypt();
            }
        });
    }

    /***
     * 获取标题
     */
    public String getTitle() {
        return downloadItem.getItemName();
    }

    /***
     * 获取下载状态
     */
    public State getState() {
        return state;
    }

    /***
     * 设置下载状态
     * @param state 状态
     */
    public void setState(State state) {
        this.state = state;
    }

    /***
     * 获取已下载的位置
     */
    public long getOffset() {
        return offset;
    }

    /***
     * 获取下载百分比
     */
    public long getPer() {
        // The clamp is stored back, so a percent of 105 becomes 100 for this and later reads, and
        // -3 becomes 0.
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        return percent;
    }


    /***
     * 获取Id
     */
    public int getId() {
        return downloadItem.getId();
    }

    public String getResourceId() {
        return downloadItem.getResourceId();
    }

    public boolean isInDownloading() {
        return isDownloading;
    }

    boolean isBreak() {
        return state == State.FAILED;
    }

    boolean isPause() {
        return state == State.STOP;
    }

    /***
     * 暂停
     */
    public abstract void pause();

    /***
     * 重启
     */
    public abstract void restart();

    /***
     * 启动下载
     */
    public abstract void startDownload();


    /**
     * 状态
     */
    public enum State {
        /**
         * STOP and FAILED are the states the scheduler re-queues; DONE tasks are skipped by course
         * lookups.
         */
        AVALIABLE, STOP, DONE, FAILED, ERROR, ENCRYPT
    }
}
