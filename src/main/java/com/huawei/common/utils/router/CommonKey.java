/*
 * Holds string key constants grouped in nested interfaces, so code refers to them as, for example,
 * CommonKey.Video.VIDEO_URL_S; interface fields are implicitly public static final.
 */
package com.huawei.common.utils.router;

public interface CommonKey {
    interface I {

        String FROM_S = "from_where";

    }

    interface Video {

        String IS_ALLOWED_CONTINUOUS_PLAY = "isAllowContinuousPlay";

        String DOWNLOAD_ITEM = "downloadItem";

        /**
         * Sender and reader must agree on the string value, not the constant name; for example,
         * VIDEO_RESOUCEID_S holds "videoRecourseId".
         */
        String VIDEO_URL_S = "videourl";
        String VIDEO_VIDEOID_S = "videoID";
        String VIDEO_TITLE_S = "videoTitle";

        String IS_EDX = "isEdx";
        String VIDEO_LOCALURL_LINE_S = "videoLocalUrlLine";
        String VIDEO_COURSEID_S = "videoCourseId";
        String VIDEO_RESOUCEID_S = "videoRecourseId";
        String VIDEO_VIDEO_TYPE_I = "videoType";

        String VIDEO_AUDIBILITYS = "videoAudibilitys";

        String VIDEO_SOURCE_S = "source";

        String VIDEO_LAST_POSTION_L = "videolastposition";


        String VIDEO_ISFROMOFFLINE_B = "video_isfromoffline";

        /**
         * 4G网络播放授权
         */
        String IS_ALLOWED_VIDEO_4G_B = "isAllowVideo4G";
        /**
         * 4G网络下载授权
         */
        String IS_ALLOWED_DOWNLOAD_4G_B = "isAllowDownload4G";
    }
}
