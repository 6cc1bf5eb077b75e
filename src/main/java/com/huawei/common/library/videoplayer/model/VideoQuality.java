/*
 * Wraps one quality label and the URL to play at that quality, filled by Gson or built through the
 * static factories. The four factories pin the label to one of four fixed strings. The is methods
 * compare against those same strings, so a label arriving in any other spelling matches none of
 * them.
 */
package com.huawei.common.library.videoplayer.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class VideoQuality {

    private static final String FASTER = "270P";

    private static final String SMOOTH = "480P";

    private static final String STANDARD = "720P";

    private static final String HIGH = "1080P";

    private String quality;

    @SerializedName("video_url")
    private String videoUrl;

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getQuality() {
        return quality;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * TextUtils.equals accepts null, so a missing quality returns false from every check.
     */
    public boolean isFaster() {
        return TextUtils.equals(quality, FASTER);
    }

    public boolean isSmooth() {
        return TextUtils.equals(quality, SMOOTH);
    }

    public boolean isStandard() {
        return TextUtils.equals(quality, STANDARD);
    }

    public boolean isHigh() {
        return TextUtils.equals(quality, HIGH);
    }

    public static VideoQuality buildHigh(String url) {
        return new VideoQuality(url, HIGH);
    }

    public static VideoQuality buildStandard(String url) {
        return new VideoQuality(url, STANDARD);
    }

    public static VideoQuality buildSmooth(String url) {
        return new VideoQuality(url, SMOOTH);
    }

    public static VideoQuality buildFaster(String url) {
        return new VideoQuality(url, FASTER);
    }

    private VideoQuality(String url, String quality) {
        this.videoUrl = url;
        this.quality = quality;
    }

    /**
     * Leaves both fields null; the factories go through the private constructor instead.
     */
    public VideoQuality() {
    }
}
