/*
 * Holds string value constants grouped by topic in nested interfaces, covering download types and
 * video sources.
 */
package com.huawei.common.utils.router;

public interface CommonValue {

    interface DownloadType {


        String TYPE_MOOC = "mooc";
        String TYPE_MICRO = "micro";
        // 老的影子课
        String TYPE_OLD_MICRO = "old_micro";
        // 音频课程
        String TYPE_AUDIO_COURSE = "audio_course";
        String TYPE_XIMA = "ximalaya";
        /**
         * This is the same string that CommonIntentProxy.getAudioPlayIntentProxy compares against
         * to choose the early-bus player.
         */
        String TYPE_EARLY_BUS = "early_bus";
    }

    interface Video {

        String SOURCE_LOCAL = "localSource";
        String SOURCE_HTTP = "httpScource";


        String FROM_EDX = "edxCourse";

        String SHARE_VIDEODEFINITION_MARK = "COMMON_SHARE_VIDEODEFINITION_MARK";
    }
}
