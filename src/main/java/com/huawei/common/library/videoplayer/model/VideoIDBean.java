/*
 * Data holder for one video record, filled from JSON by Gson and read back through plain getters
 * and setters. Snake-case JSON keys are mapped onto camelCase fields with SerializedName, while
 * fields without the annotation use their own names as keys. The record carries playable and
 * source URLs, an audio track, descriptive text and a list of per-quality video URLs. No method
 * does more than store or return a field.
 */
package com.huawei.common.library.videoplayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoIDBean {

    /**
     * id, title, description and status have no SerializedName, so Gson reads them from keys
     * spelled exactly like the fields.
     */
    private int id;

    private String title;

    private String description;

    @SerializedName("video_url")
    private String videoUrl;

    @SerializedName("origin_url")
    private String originUrl;

    @SerializedName("template_group")
    private String templateGroup;

    @SerializedName("asset_id")
    private String assetId;

    @SerializedName("create_user")
    private String createUser;

    @SerializedName("create_time")
    private String createTime;

    private String status;

    /**
     * A primitive, so it reads as false when the key is missing from the JSON; its getter is named
     * getAllowDownload rather than isAllowDownload.
     */
    @SerializedName("allow_download")
    private boolean allowDownload;

    @SerializedName("domain_name")
    private String domainName;

    @SerializedName("audio_url")
    private String audioUrl;

    @SerializedName("audio_asset_id")
    private String audioAssetId;

    /**
     * Stored as a long; a missing key leaves it at 0.
     */
    @SerializedName("product_time")
    private long productTime;

    /**
     * Parsed into VideoQuality objects, each holding a quality label and its own video_url; it
     * stays null when the key is absent.
     */
    @SerializedName("video_quality")
    private List<VideoQuality> videoQualities;

    @SerializedName("video_uuid")
    private String videoUuid;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setTemplateGroup(String templateGroup) {
        this.templateGroup = templateGroup;
    }

    public String getTemplateGroup() {
        return templateGroup;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public boolean getAllowDownload() {
        return allowDownload;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioAssetId(String audioAssetId) {
        this.audioAssetId = audioAssetId;
    }

    public String getAudioAssetId() {
        return audioAssetId;
    }

    public void setProductTime(long productTime) {
        this.productTime = productTime;
    }

    public long getProductTime() {
        return productTime;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it are visible through
     * getVideoQualities.
     */
    public void setVideoQualities(List<VideoQuality> videoQualities) {
        this.videoQualities = videoQualities;
    }

    public List<VideoQuality> getVideoQualities() {
        return videoQualities;
    }

    public void setVideoUuid(String videoUuid) {
        this.videoUuid = videoUuid;
    }

    public String getVideoUuid() {
        return videoUuid;
    }

    /**
     * Public and without accessors or SerializedName, so Gson maps it from a picUrl key and
     * callers read or write it directly.
     */
    public String picUrl;
}
