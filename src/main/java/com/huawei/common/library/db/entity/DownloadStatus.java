/*
 * Status codes stored in DownloadItem's status string and matched there by its is* methods.
 */
package com.huawei.common.library.db.entity;

public class DownloadStatus {
        public static String STATUS_COMPLETE = "status_complete";
        public static String STATUS_WAITING = "status_wait";
        public static String STATUS_PAUSE = "status_pause";
        public static String STATUS_ERROR = "status_error";
        public static String STATUS_PROGRES = "status_progress";
}
