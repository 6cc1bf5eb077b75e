/*
 * Holds one collected (favourited) course resource as Gson maps it from JSON, with the
 * @SerializedName annotations tying the snake_case JSON keys to camelCase fields. Apart from three
 * members, every accessor just stores or returns its field. getImgUrl passes the stored path
 * through UrlUtil, and isSpoc and isMicro classify levelType against LevelType constants.
 */
package com.ralmeren.model.data.course;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ralmeren.constants.LevelType;
import com.ralmeren.utils.common.UrlUtil;

public class CollectItem {

    private int user;

    @SerializedName("resource_id")
    private String resourceId;

    @SerializedName("resource_type")
    private String resourceType;

    @SerializedName("is_active")
    private boolean isActive;

    private String modified;

    private String created;

    @SerializedName("completed_status")
    private int completedStatus;

    @SerializedName("progress_percent")
    private int progressPercent;

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("course_id")
    private String courseId;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("img_url")
    private String imgUrl;

    @SerializedName("favorable_rate")
    private double favorableRate;

    @SerializedName("level_type")
    private String levelType;

    public void setUser(int user) {
        this.user = user;
    }

    public int getUser() {
        return user;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getModified() {
        return modified;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated() {
        return created;
    }

    public void setCompletedStatus(int completedStatus) {
        this.completedStatus = completedStatus;
    }

    public int getCompletedStatus() {
        return completedStatus;
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * The value returned here is not the raw string given to setImgUrl or read from JSON, because
     * it always goes through UrlUtil.appendImageUrlHost first. Code that copies an item by pairing
     * this getter with setImgUrl therefore stores the processed value, not the original.
     */
    public String getImgUrl() {
        return UrlUtil.appendImageUrlHost(imgUrl);
    }

    public void setFavorableRate(double favorableRate) {
        this.favorableRate = favorableRate;
    }

    public double getFavorableRate() {
        return favorableRate;
    }


    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    public String getLevelType() {
        return levelType;
    }

    /**
     * TextUtils.equals compares the strings by value and tolerates null on either side. A null
     * levelType gives false against a non-null constant instead of throwing.
     */
    public boolean isSpoc() {
        return TextUtils.equals(levelType, LevelType.TYPE_SPOC);
    }

    public boolean isMicro() {
        return TextUtils.equals(levelType, LevelType.TYPE_MICRO);
    }
}
