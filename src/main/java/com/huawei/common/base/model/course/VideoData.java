/*
 * Gson-mapped payload of a video block: the web-only flag, duration, URLs at several qualities,
 * transcripts, key-frame children, the play mode and encoded variants, compared field by field in
 * equals.
 */
package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoData extends BlockData {
    public static final String MODE_VIDEO = "video";
    public static final String MODE_AUDIO = "audio";
    @SerializedName("only_on_web")
    public boolean onlyOnWeb;
    @SerializedName("duration")
    public long duration;
    /**
     * The "product_time" JSON key fills audioDuration, not duration.
     */
    @SerializedName("product_time")
    public long audioDuration;
    @SerializedName("video_id")
    public String videoId;
    @SerializedName("video_url")
    public String videoUrl;
    @SerializedName("thumbnail_url")
    public String thumbnail_url;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("audio_url")
    public String audioUrl;
    @SerializedName("high_url")
    public String highUrl;
    @SerializedName("medium_url")
    public String mediumUrl;
    @SerializedName("low_url")
    public String lowUrl;
    @SerializedName("extreme_url")
    public String extremeUrl;
    @SerializedName("transcripts")
    public TranscriptModel transcripts;

    @SerializedName("children")
    public ArrayList<VideoKeyFrame> children;

    @SerializedName("play_mode")
    public String playMode;

    @SerializedName("encoded_videos")
    public EncodedVideos encodedVideos;

    /**
     * Compared reference fields may be null; two null fields are treated as equal.
     */
    @Override
    public boolean equals(Object o) {
        // Only these fields take part: the thumbnail and image URLs, audioDuration and children
        // are ignored, so two blocks differing only there compare equal.
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain VideoData.
        if (o == null || getClass() != o.getClass()) return false;
        VideoData videoData = (VideoData) o;
        if (!eq(videoId, videoData.videoId)) return false;
        if (duration != videoData.duration) return false;
        if (onlyOnWeb != videoData.onlyOnWeb) return false;
        if (!eq(transcripts, videoData.transcripts)) return false;
        if (!eq(videoUrl, videoData.videoUrl)) return false;
        if (!eq(highUrl, videoData.highUrl)) return false;
        if (!eq(mediumUrl, videoData.mediumUrl)) return false;
        if (!eq(lowUrl, videoData.lowUrl)) return false;
        if (!eq(extremeUrl, videoData.extremeUrl)) return false;
        if (!eq(audioUrl, videoData.audioUrl)) return false;
        if (!eq(playMode, videoData.playMode)) return false;
        return eq(encodedVideos, videoData.encodedVideos);
    }

    /**
     * For non-null values it delegates to the first argument's equals, so TranscriptModel and
     * EncodedVideos decide their own equality.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
