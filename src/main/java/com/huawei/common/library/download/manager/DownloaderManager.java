/*
 * Process-wide scheduler for downloaders. Each enqueued task is remembered by id in an
 * access-ordered map. Unless it is paused, it gets a DownloadThread that runs at once if fewer
 * than five are running, or otherwise waits in a ready list. When a thread ends it calls finish,
 * which frees the slot and moves waiting threads into the pool in FIFO order. Lookups for a course
 * or for paused tasks sort by mobile rank before re-queuing. After each change to the queues, the
 * sum of ready and running threads goes to the count listener.
 */
package com.huawei.common.library.download.manager;

import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.download.listener.OnDownloadCountListener;
import com.liulishuo.okdownload.core.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloaderManager {
    /**
     * The cap is enforced through runningDownloads, not by the pool.
     */
    private static final int maxParallelRunningCount = 5;
    private static final int MAX_CAPACITY = 5000;

    private static DownloaderManager instance;
    private final BaseDownloaderComparator comparator = new BaseDownloaderComparator();
    private volatile ExecutorService executorService;
    private final List<DownloadThread> readyDownloads = new ArrayList<>();
    private final List<DownloadThread> runningDownloads = new ArrayList<>();
    /**
     * Access order is true, so get and put move an entry to the end and eviction drops the least
     * recently used one. Eviction fires when the size after a put reaches 5000, leaving at most
     * 4999 entries.
     */
    private LinkedHashMap<Integer, BaseDownloader> allDownloaderMap = new LinkedHashMap<Integer, BaseDownloader>(MAX_CAPACITY, 1.0f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() >= MAX_CAPACITY;
        }
    };
    private OnDownloadCountListener onDownloadCountListener;

    private DownloaderManager() {
    }

    void setOnDownloadCountListener(OnDownloadCountListener onDownloadCountListener) {
        this.onDownloadCountListener = onDownloadCountListener;
    }

    public static synchronized DownloaderManager getInstance() {
        if (instance == null) {
            instance = new DownloaderManager();
        }
        return instance;
    }

    private synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            // Zero core threads and a SynchronousQueue mean each execute hands the task to an idle
            // or new thread, and idle threads end after 60 seconds. The five-task limit comes from
            // enqueue and processCalls.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<>(), Util.threadFactory("OkDownload Download", false));
        }
        return executorService;
    }

    /***
     * 下载任务入队列
     *
     * @param newDownloader 新下载器
     */
    public synchronized void enqueue(BaseDownloader newDownloader) {
        if (newDownloader == null) {
            return;
        }

        // The task is registered even when paused, so restartWifiDownloader and
        // startCourseDownloader can find it later. A second enqueue with the same id replaces the
        // map entry.
        addDownloader(newDownloader.getId(), newDownloader);

        //暂停状态，不加入线程池
        if (newDownloader.isPause()) {
            // Paused tasks stop here, with no thread created and no count update.
            return;
        }

        DownloadThread downloadCall = new DownloadThread(newDownloader);
        // Example: with five running, a sixth task goes to readyDownloads and starts only after a
        // finish.
        if (runningAsyncSize() < maxParallelRunningCount) {
            runningDownloads.add(downloadCall);
            getExecutorService().execute(downloadCall);
        } else {
            readyDownloads.add(downloadCall);
        }

        onCountChangeCallback();
    }

    /***
     * 重启
     *
     * @param id 下载Id
     */
    void restart(int id) {
        // The lookup also marks the entry as recently used. restart is the subclass hook; enqueue
        // then skips the task if it is still paused.
        BaseDownloader downloader = getDownloader(id);
        if (downloader != null) {
            downloader.restart();
            enqueue(downloader);
        }
    }


    /***
     * 找到所有暂停的下载任务
     */
    private ArrayList<BaseDownloader> findAllPausedDownloader() {
        ArrayList<BaseDownloader> downloaders = new ArrayList<>();
        // The results are collected into a new list first, because enqueue puts into this same map
        // while callers loop over the result.
        for (BaseDownloader downloader : allDownloaderMap.values()) {
            if (downloader.isPause()) {
                downloaders.add(downloader);
            }
        }

        Collections.sort(downloaders, comparator);
        return downloaders;
    }

    /***
     * 从所有下载列表中，找到某课程未完成的下载任务
     * @param resourceId 课程Id
     */
    private ArrayList<BaseDownloader> findCourseDownloader(String resourceId) {
        ArrayList<BaseDownloader> downloaders = new ArrayList<>();
        for (BaseDownloader downloader : allDownloaderMap.values()) {
            if (inspectCompleted(downloader)) {
                continue;
            }

            DownloadItem downloadItem = downloader.downloadItem;
            // Matches the item's course id against the given id; DONE tasks were skipped above.
            if (downloadItem.getCourseId().equals(resourceId)) {
                downloaders.add(downloader);
            }
        }

        Collections.sort(downloaders, comparator);
        return downloaders;
    }

    /***
     * 开始下载某课程
     * @param resourceId 课程Id
     */
    synchronized void startCourseDownloader(String resourceId) {
        ArrayList<BaseDownloader> courseDownloaders = findCourseDownloader(resourceId);
        if (courseDownloaders.isEmpty()) {
            return;
        }

        for (BaseDownloader downloader : courseDownloaders) {
            // onRestart sets AVALIABLE first, because enqueue drops tasks that are still paused.
            // Tasks in any other state are not re-enqueued.
            if (downloader.isPause() || downloader.isBreak()) {
                downloader.onRestart();
                enqueue(downloader);
            }
        }
    }

    /***
     * 重启所有暂停的下载任务
     */
    synchronized void restartWifiDownloader() {
        ArrayList<BaseDownloader> pausedDownloadList = findAllPausedDownloader();
        for (BaseDownloader downloader : pausedDownloadList) {
            downloader.onRestart();
            enqueue(downloader);
        }
    }

    /***
     * 取消某课程下载
     * @param courseId 课程Id
     */
    synchronized void cancelCourseDownloader(String courseId) {
        ArrayList<BaseDownloader> courseDownloaders = findCourseDownloader(courseId);
        if (courseDownloaders.isEmpty()) {
            return;
        }
        for (BaseDownloader downloader : courseDownloaders) {
            // pause is called on each task, then cancelDownloader removes its threads from both
            // lists and reports the new count.
            downloader.pause();
            cancelDownloader(downloader.getId());
        }
    }

    /***
     * 校验已下载完成的项
     */
    private boolean inspectCompleted(BaseDownloader downloader) {
        return downloader.state == BaseDownloader.State.DONE;
    }

    /***
     * 添加一个下载任务
     *
     * @param downloadId ID
     * @param downloader 下载器
     */
    private void addDownloader(int downloadId, BaseDownloader downloader) {
        synchronized (this) {
            allDownloaderMap.put(downloadId, downloader);
        }
    }

    /***
     * 获取正在运行的列表大小
     */
    private int runningAsyncSize() {
        return runningDownloads.size();
    }

    /***
     * 下载任务数量改变
     */
    private synchronized void onCountChangeCallback() {
        if (onDownloadCountListener != null) {
            // Example: five running and two ready give 7. Paused tasks are not counted, and 0
            // makes the service drop its notification.
            int downloadingCount = readyDownloads.size() + runningDownloads.size();
            onDownloadCountListener.onDownloadCountChanged(downloadingCount);
        }
    }

    /***
     * 从运行的列表中移除
     *
     * @param call 下载线程
     */
    public synchronized void finish(DownloadThread call) {
        // Called from DownloadThread.finished on the pool thread. Removing first makes room before
        // processCalls fills it.
        runningDownloads.remove(call);
        processCalls();
        //下载完成后，数量更新
        onCountChangeCallback();
    }

    /***
     * 从等待列表中取出下载线程，执行
     *
     */
    private synchronized void processCalls() {
        if (runningAsyncSize() >= maxParallelRunningCount) {
            return;
        }

        if (readyDownloads.isEmpty()) {
            return;
        }

        // Moves threads in list order. For example, with four running and three ready, one moves,
        // the count reaches five and the other two keep waiting.
        for (Iterator<DownloadThread> i = readyDownloads.iterator(); i.hasNext(); ) {
            DownloadThread call = i.next();
            i.remove();
            runningDownloads.add(call);
            getExecutorService().execute(call);

            if (runningAsyncSize() >= maxParallelRunningCount) return;
        }
    }

    public BaseDownloader getDownloader(int id) {
        synchronized (this) {
            return allDownloaderMap.get(id);
        }
    }

    /***
     * 根据id取消下载
     *
     * @param id 下载Id
     */
    private synchronized void cancelDownloader(int id) {
        BaseDownloader downloader = getDownloader(id);
        if (downloader != null) {
            // Only a task flagged as downloading is paused here.
            if (downloader.isInDownloading()) {
                downloader.pause();
            }

            // Threads are matched by downloader id, so every thread for that id leaves both lists.
            deleteItemInList(id, runningDownloads);
            deleteItemInList(id, readyDownloads);
        }

        //取消下载，数量更新
        onCountChangeCallback();
    }

    /***
     * 根据id删除某一下载任务
     *
     * @param id 下载Id
     */
    public synchronized void deleteDownloader(int id) {
        cancelDownloader(id);
        deleteItemInMap(id);
    }

    /***
     * 在Map中删除对应的下载任务
     *
     * @param id 下载Id
     */
    private synchronized void deleteItemInMap(int id) {
        for (Iterator<Integer> iter = allDownloaderMap.keySet().iterator(); iter.hasNext(); ) {
            Integer downloadId = iter.next();
            // The Integer key is unboxed for the comparison with id.
            if (downloadId == id) {
                iter.remove();
            }
        }
    }

    /***
     * 在列表中删除对应的下载线程
     *
     * @param id 下载Id
     * @param list 下载线程列表
     */
    private synchronized void deleteItemInList(int id, List<DownloadThread> list) {
        for (Iterator<DownloadThread> iter = list.iterator(); iter.hasNext(); ) {
            DownloadThread item = iter.next();
            if (item.getId() == id) {
                iter.remove();
            }
        }
    }

    /***
     * 下载器比较器
     */
    static class BaseDownloaderComparator implements Comparator<BaseDownloader> {

        @Override
        public int compare(BaseDownloader o1, BaseDownloader o2) {
            // A task without an item compares equal to any other task.
            if (o1.downloadItem == null || o2.downloadItem == null) {
                return 0;
            }

            // Sorts by ascending rank: ranks 2 and 5 give -3, so rank 2 comes first.
            return o1.downloadItem.getMobileRank() - o2.downloadItem.getMobileRank();
        }
    }
}
