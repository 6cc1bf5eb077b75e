/*
 * Stores per-task values in okdownload DownloadTask tags under fixed integer keys 1 to 5, with one
 * setter and one getter per value. Each getter casts to the boxed type its setter stores (Integer,
 * Long or Boolean) and returns 0 or false when the tag is absent. A value of another type stored
 * under the same key elsewhere would fail that cast.
 */
package com.ralmeren.module.download.utils;

import com.liulishuo.okdownload.DownloadTask;

public class TagUtil {
    private static final int KEY_TOTAL = 1;
    private static final int KEY_ITEM_ID = 2;
    private static final int CURRENT_PROGRESS = 3;
    private static final int KEY_PRIORITY = 4;
    private static final int KEY_IS_SINGLE_FILE = 5;

    public static void saveTotal(DownloadTask task, int total) {
        task.addTag(KEY_TOTAL, total);
    }

    public static int getTotal(DownloadTask task) {
        Object tag = task.getTag(KEY_TOTAL);
        return tag == null ? 0 : (int) tag;
    }

    public static void saveItemId(DownloadTask task, int itemId) {
        task.addTag(KEY_ITEM_ID, itemId);
    }

    public static int getItemId(DownloadTask task) {
        Object tag = task.getTag(KEY_ITEM_ID);
        return tag == null ? 0 : (int) tag;
    }

    /**
     * The long is stored boxed as Long, matching the (long) cast in getCurrentProgress.
     */
    public static void saveProgress(DownloadTask task, long currentProgress) {
        task.addTag(CURRENT_PROGRESS, currentProgress);
    }

    public static long getCurrentProgress(DownloadTask task) {
        Object tag = task.getTag(CURRENT_PROGRESS);
        return tag == null ? 0 : (long) tag;
    }

    public static void savePriority(DownloadTask task, int priority) {
        task.addTag(KEY_PRIORITY, priority);
    }

    public static int getPriority(DownloadTask task) {
        Object tag = task.getTag(KEY_PRIORITY);
        return tag == null ? 0 : (int) tag;
    }


    public static void saveIsSingleFile(DownloadTask task, boolean isSingleFile) {
        task.addTag(KEY_IS_SINGLE_FILE, isSingleFile);
    }

    public static boolean isSingleFile(DownloadTask task) {
        Object tag = task.getTag(KEY_IS_SINGLE_FILE);
        return tag != null && (((Boolean) tag).booleanValue());
    }
}
