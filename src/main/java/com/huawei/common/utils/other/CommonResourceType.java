/*
 * Holds media file-name constants: URL suffixes for m3u8, mp3 and mp4 content, and the fixed local
 * file names for each type. The mp3 and mp4 local files are named as encrypted.
 */
package com.huawei.common.utils.other;

public interface CommonResourceType {

    /**
     * 视频资源
     */
    public static final String VIDEO_M3U8_SUFFIX = ".m3u8";

    /**
     * 本地视频资源
     */
    public static final String VIDEO_M3U8_SUFFIX_LOCALFILE_NAME = "list.m3u8";

    /**
     * mp3 音频资源
     */
    public static final String AUDIO_MP3_SUFFIX = ".mp3";

    /**
     * mp3 音频加密资源
     */
    public static final String AUDIO_MP3_SUFIX_LOCALFLE_NAME = "encrypted.mp3";

    /**
     * mp4 视频资源
     */
    public static final String VIDEO_MP4_SUFFIX = ".mp4";

    public static final String VIDEO_MP4_SUFFIX_LOCALFILE_NAME = "encrypted.mp4";

}
