package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * MODE_VIDEO and MODE_AUDIO are the values compared against playMode.
 */
public class VideoData extends BlockData {
    public static final String MODE_VIDEO = "video";
    public static final String MODE_AUDIO = "audio";
    @SerializedName("only_on_web")
    public boolean onlyOnWeb;
    @SerializedName("duration")
    public long duration;
    /**
     * The JSON key product_time is mapped to audioDuration, not duration.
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
     * All compared reference fields on this instance must be non-null, or this throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoData videoData = (VideoData) o;
        if (!videoId.equals(videoData.videoId)) return false;
        if (duration != videoData.duration) return false;
        if (onlyOnWeb != videoData.onlyOnWeb) return false;
        if (!transcripts.equals(videoData.transcripts)) return false;
        if (!videoUrl.equals(videoData.videoUrl)) return false;
        if (!highUrl.equals(videoData.highUrl)) return false;
        if (!mediumUrl.equals(videoData.mediumUrl)) return false;
        if (!lowUrl.equals(videoData.lowUrl)) return false;
        if (!extremeUrl.equals(videoData.extremeUrl)) return false;
        if (!audioUrl.equals(videoData.audioUrl)) return false;
        if (!playMode.equals(videoData.playMode)) return false;
        return encodedVideos.equals(videoData.encodedVideos);
    }
}
