/*
 * Process-wide singleton that runs queued downloaders one after another. enqueue appends to a
 * pending list, records the downloader in a map keyed by item id, and submits run to a
 * single-thread executor when no loop is active. Each pass of run reports the pending count and
 * takes the head of the list. It starts that task, or parks it in a wait list for restartWifiTask
 * when off Wi-Fi with the isAllowDownload4G preference false. The looping flag and both lists are
 * guarded by the instance lock.
 */
package com.ralmeren.module.download.manager;

import android.util.Log;

import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.other.NetWorkUtils;
import com.huawei.common.utils.other.SharedPreferencesUtil;
import com.ralmeren.base.BaseApplication;
import com.huawei.common.library.download.listener.OnDownloadCountListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloaderManager implements Runnable {
    private static final int MAX_CAPACITY = 5000;

    private static DownloaderManager instance;
    /**
     * 正在下载的资源
     */
    private String downloadingResourceId;
    /**
     * 是否正在轮询
     */
    private volatile boolean looping = false;
    private Executor DOWNLOAD_EXECUTOR;
    private int mMaxCapacity;
    /**
     * 下载 downloader 集合
     */
    private final ArrayList<BaseDownloader> downloaderList;
    private final ArrayList<BaseDownloader> waitReAddList;
    private OnDownloadCountListener onDownloadCountListener;
    private LinkedHashMap<Integer, BaseDownloader> allDownloaderMap;

    private DownloaderManager(int maxCapacity) {
        this.mMaxCapacity = maxCapacity;
        DOWNLOAD_EXECUTOR = Executors.newFixedThreadPool(1);
        downloaderList = new ArrayList<>();
        waitReAddList = new ArrayList<>();
        // Access order (third argument true) makes this an LRU map; eviction runs after a put once
        // size reaches mMaxCapacity, so with 5000 at most 4999 entries remain.
        allDownloaderMap = new LinkedHashMap<Integer, BaseDownloader>(maxCapacity, 1, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() >= DownloaderManager.this.mMaxCapacity;
            }
        };
    }

    private DownloaderManager() {
        this(MAX_CAPACITY);
    }

    public static synchronized DownloaderManager getInstance() {

        if (instance == null) {
            instance = new DownloaderManager();
        }
        return instance;
    }

    void setOnDownloadCountListener(OnDownloadCountListener onDownloadCountListener) {
        this.onDownloadCountListener = onDownloadCountListener;
    }

    /**
     * Downloader addInstance and loop
     *
     * @param downloader downloader
     */
    public synchronized void enqueue(BaseDownloader downloader) {

        downloaderList.add(downloader);
        addDownloader(downloader.getId(), downloader);

        // looping is set under the lock before submitting, so further enqueues while the worker
        // runs add to the list without starting a second loop.
        if (!looping) {
            looping = true;
            startNewLooper();
        }


    }

    int getDownloadCount() {
        if (looping) {
            // One is added for the task run has already taken off the list, e.g. three waiting
            // plus one active gives 4.
            return downloaderList.size() + 1;
        } else {
            return downloaderList.size();
        }
    }

    public String getDownloadingResourceId() {
        return downloadingResourceId;
    }

    /**
     * @param id 对应的 课程
     *           重新下载
     */
    void restartDownloader(int id) {
        BaseDownloader downloader = getDownloader(id);
        // Only ids still in the map can be restarted; the same instance is appended to the tail
        // again.
        if (downloader != null) {
            enqueue(downloader);
        }
    }

    /**
     * 重新下载设置
     */
    synchronized void restartWifiTask() {
        if (EmptyHelper.isNotEmpty(waitReAddList)) {
            // Holding the lock keeps run from adding to the wait list during this loop, and
            // enqueue re-enters the same lock. Clearing afterwards stops entries being added
            // twice.
            for (BaseDownloader downloader : waitReAddList) {
                if (downloader != null) {
                    enqueue(downloader);
                }
            }
            waitReAddList.clear();
        }
    }

    /**
     * 删除下载
     *
     * @param id
     */
    public void deleteDownloader(int id) {
        BaseDownloader targetDownloader = getDownloader(id);
        if (targetDownloader != null) {
            if (targetDownloader.isInDownloading()) {
                // Pausing happens outside the lock; only the pending list is purged, so the map
                // still returns this downloader.
                targetDownloader.pause();
            }
            synchronized (DownloaderManager.this) {
                for (Iterator iterator = downloaderList.iterator(); iterator.hasNext(); ) {
                    BaseDownloader downloader = (BaseDownloader) iterator.next();
                    if (downloader.getId() == id) {
                        iterator.remove();
                    }
                }
            }

        }
        // This count omits the extra one getDownloadCount adds for a running task.
        onCountChangeCallback(downloaderList.size());
    }

    /**
     * 添加 downloader列表
     *
     * @param id
     * @param downloader
     */

    private void addDownloader(int id, BaseDownloader downloader) {
        synchronized (DownloaderManager.this) {
            allDownloaderMap.put(id, downloader);
        }


    }

    /**
     * 获取 downloader
     *
     * @param id
     * @return
     */
    public BaseDownloader getDownloader(int id) {

        synchronized (DownloaderManager.this) {
            return allDownloaderMap.get(id);
        }
    }

    /**
     * 依次下载队列中的任务；非 WiFi 且不允许移动网络下载时，将任务放入等待集合
     */
    @Override
    public void run() {
        while (looping) {
            BaseDownloader downloader = null;
            // The empty check, clearing looping and removal share one lock hold, so an enqueue
            // either lands before the check or sees looping false and starts a new loop.
            synchronized (DownloaderManager.this) {
                onCountChangeCallback(downloaderList.size());
                if (downloaderList.isEmpty()) {
                    looping = false;
                    //finish loop
                    downloadingResourceId = null;
                    break;
                }
                downloader = downloaderList.remove(0);
                if (downloader != null) {
                    downloadingResourceId = downloader.getResourceId();
                }
                boolean isWifi = NetWorkUtils.isConnectedWifi(BaseApplication.getApplication());
                boolean isAllowedRequest4G = SharedPreferencesUtil.getBoolean(BaseApplication.getApplication(), "isAllowDownload4G");
                // A parked task is skipped with continue, so the next pass counts without it.
                if (!isWifi && !isAllowedRequest4G) {
                    waitReAddList.add(downloader);
                    continue;
                }
            }
            if (downloader != null) {
                // startDownload runs outside the lock, so enqueue and delete are not blocked
                // meanwhile; the next pass starts when it returns.
                downloader.startDownload();
            }
        }
        Log.i("tiaoshi","looping compleete");
    }


    private void startNewLooper() {
        DOWNLOAD_EXECUTOR.execute(this);
    }

    private void onCountChangeCallback(int count) {
        if (onDownloadCountListener != null) {
            onDownloadCountListener.onDownloadCountChanged(count);
        }
    }

}
