/*
 * Holds one record parsed by Gson, mapping snake_case JSON keys onto fields through
 * @SerializedName; a field with no annotation uses its own name as the key. Accessors pass values
 * through unchanged except three: getImgUrl runs the stored value through
 * UrlUtil.appendImageUrlHost on every read, and isSpoc and isMicro test levelType against
 * LevelType constants.
 */
package com.ralmeren.mcourse.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ralmeren.constants.LevelType;
import com.ralmeren.utils.common.UrlUtil;

public class CollectItem{

    private int user;
    @SerializedName("resource_id")
    private String resourceId;
    @SerializedName("resource_type")
    private String resourceType;
    /**
     * Exposed through setIsActive and getIsActive rather than an is-prefixed getter; an absent key
     * leaves it false.
     */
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
     * The field keeps the value as parsed or set, and only the returned string goes through
     * appendImageUrlHost, so passing a getter result back into setImgUrl would store the
     * transformed value.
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
     * TextUtils.equals accepts nulls, so an absent level_type gives false unless the constant is
     * null too; the comparison is exact and case-sensitive.
     */
    public boolean isSpoc() {
        return TextUtils.equals(levelType, LevelType.TYPE_SPOC);
    }

    /**
     * Uses the same null-tolerant, exact comparison as isSpoc, against LevelType.TYPE_MICRO; a
     * level type matching neither constant makes both methods return false.
     */
    public boolean isMicro() {
        return TextUtils.equals(levelType, LevelType.TYPE_MICRO);
    }
}
