/*
 * Stores per-task bookkeeping in a DownloadTask's tag map under fixed integer keys, so whoever
 * holds the task can read back its item id, segment total, latest progress, priority and
 * single-file flag. Each getter returns 0, 0L or false when nothing has been saved, and otherwise
 * casts the tag to the type its setter stored.
 */
package com.huawei.common.library.download.utils;

import com.liulishuo.okdownload.DownloadTask;

/**
 * 保存downloadTask tag的工具类
 */
public class TagUtil {


    /**
     * The keys must stay distinct, since a second value under the same key replaces the first.
     */
    private static final int KEY_TOTAL = 1;//ts的总个数
    private static final int KEY_ITEM_ID = 2;//DOwnloadItem id；
    private static final int CURRENT_PROGRESS = 3;//当前的最新的进度
    private static final int KEY_PRIORITY = 4;//task的优先级
    private static final int KEY_IS_SINGLE_FILE = 5;//是否是单文件


    public static void saveTotal(DownloadTask task, int total) {
        task.addTag(KEY_TOTAL, total);
    }

    public static int getTotal(DownloadTask task) {
        Object object = task.getTag(KEY_TOTAL);
        int total = 0;
        if (object != null) {
            // The cast assumes the tag was stored by saveTotal as an Integer; a different type
            // here throws ClassCastException.
            total = (int) object;
        }
        return total;
    }


    public static void saveItemId(DownloadTask task, int itemId) {
        task.addTag(KEY_ITEM_ID, itemId);
    }

    public static int getItemId(DownloadTask task) {
        Object object = task.getTag(KEY_ITEM_ID);
        int itemId = 0;
        if (object != null) {
            itemId = (int) object;
        }
        return itemId;
    }

    public static void saveProgress(DownloadTask task, long progress) {
        // The progress is boxed as a Long, which is the type getCurrentProgress casts back to;
        // storing an int under this key would make that cast fail.
        task.addTag(CURRENT_PROGRESS, progress);

    }


    public static long getCurrentProgress(DownloadTask task) {
        Object object = task.getTag(CURRENT_PROGRESS);
        long currentProgress = 0;
        if (object != null) {
            currentProgress = (long) object;
        }
        return currentProgress;
    }


    public static void savePriority(DownloadTask task, int priority) {
        task.addTag(KEY_PRIORITY, priority);
    }


    public static int getPriority(DownloadTask task) {
        Object object = task.getTag(KEY_PRIORITY);
        int priorirty = 0;
        if (object != null) {
            priorirty = (int) object;
        }
        return priorirty;
    }

    public static void saveIsSingleFile(DownloadTask task, boolean isSingleFile) {
        task.addTag(KEY_IS_SINGLE_FILE, isSingleFile);
    }

    public static boolean isSingleFile(DownloadTask task) {
        Object object = task.getTag(KEY_IS_SINGLE_FILE);
        boolean result = false;
        if (object != null) {
            // An unset flag reads as false, so tasks that never called saveIsSingleFile are
            // treated as not single-file.
            result = (boolean) object;
        }
        return result;
    }

}
