/*
 * String constants for resource types, remote file suffixes and the fixed names used for locally
 * stored files.
 */
package com.ralmeren.module.db.entitity;

/**
 * description :  资源常量
 */

public interface ResourceType {

    String VIDEO = "video";
    String DOC = "doc";
    String PDF = "pdf";
    String AUDIO = "audio";
    String ZIP = "zip";
    String MULTI_PIC = "multi-pic";

    /**
     * Five of the six types; AUDIO is not in this list.
     */
    String[] ALL = {VIDEO,ZIP,DOC,PDF,MULTI_PIC};
    /**
     * The downloadable subset holds only zip and video.
     */
    String[] SUPPORT_DOWNLOAD_TYPE = {ZIP, VIDEO};


    String VIDEO_M3U8_SUFFIX = ".m3u8";
    String VIDEO_MP4_SUFFIX = ".mp4";
    String VIDEO_ENC_SUKFFIX = ".enc";
    String AUDIO_MP3_SUFFIX = ".mp3";
    String PDF_SUFFIX = ".pdf";

    String AUDIO_MP3_SUFIX_LOCALFLE_NAME = "encrypted.mp3";
    String VIDEO_M3U8_SUFFIX_LOCALFILE_NAME = "list.m3u8";
    String VIDEO_MP4_SUFFIX_LOCALFILE_NAME = "encrypted.mp4";
    String PDF_SUFIX_LOCALFLE_NAME = "encrypted.pdf";
    String PDF_RAW_SUFIX_LOCALFLE_NAME = "raw.pdf";

}
