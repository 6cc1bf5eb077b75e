/*
 * Holds one collected item as mapped by Gson. Most fields are plain getter and setter pairs, and
 * snake_case fields without @SerializedName match their JSON keys by name. getLevelType() merges
 * levelType, resourceType and contentType into a single LevelType constant. isSpoc(), isMicro(),
 * isPlayBack() and isExam() each test that result, so the type rules live in one place.
 * getImgUrl() returns the stored value passed through UrlUtil.appendImageUrlHost rather than the
 * raw string.
 */
package org.soltenex.mobile.model.data.course;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ralmeren.constants.LevelType;
import com.ralmeren.utils.common.UrlUtil;

public class CollectItem {
    @SerializedName("course_id")
    private String courseId;

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("display_name")
    private String displayName;
    @SerializedName("img_url")
    private String imgUrl;
    @SerializedName("favorable_rate")
    private double favorableRate;
    /**
     * These field names match their JSON keys directly, so renaming one changes what Gson reads.
     */
    private String live_uuid;
    private int duration;
    private int watch_mode;
    private int play_count;
    private int user;

    @SerializedName("resource_id")
    private String resourceId;

    @SerializedName("resource_type")
    private String resourceType;

    /**
     * isActive() and getIsActive() both read this one field, and setActive() and setIsActive()
     * both write it.
     */
    @SerializedName("is_active")
    private boolean isActive;

    @SerializedName("completed_status")
    private int completedStatus;

    /**
     * Stored as given; neither the setter nor the getter keeps it within a range.
     */
    @SerializedName("progress_percent")
    private int progressPercent;
    private String modified;
    private String created;


    private String card_image_url;
    private String title;
    private String cover;
    @SerializedName("level_type")
    private String levelType;

    public String getCard_image_url() {
        return card_image_url;
    }

    public void setCard_image_url(String card_image_url) {
        this.card_image_url = card_image_url;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getLive_uuid() {
        return live_uuid;
    }

    public void setLive_uuid(String live_uuid) {
        this.live_uuid = live_uuid;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWatch_mode() {
        return watch_mode;
    }

    public void setWatch_mode(int watch_mode) {
        this.watch_mode = watch_mode;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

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

    public String getImgUrl() {
        // Not symmetric with setImgUrl: the setter stores the raw value, but this getter returns
        // it passed through UrlUtil.appendImageUrlHost.
        return UrlUtil.appendImageUrlHost(imgUrl);
    }

    public void setFavorableRate(double favorableRate) {
        this.favorableRate = favorableRate;
    }

    public double getFavorableRate() {
        return favorableRate;
    }

    /**
     * 设置课程类型
     *
     * @param levelType 课程类型
     */
    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    public String getLevelType() {
        // Precedence is levelType first, then resourceType, with contentType as the last fallback.
        // A non-empty levelType wins even when the others are set.
        String result = getContentType();
        if (!TextUtils.isEmpty(levelType)) {
            result = levelType;
        } else if (!TextUtils.isEmpty(getResourceType())) {
            result = getResourceType();
        }
        // course、mooc 及空值均视为 MOOC
        if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("course") || result.equalsIgnoreCase(LevelType.TYPE_MOOC)) {
            return LevelType.TYPE_MOOC;
        } else if (result.equalsIgnoreCase(LevelType.TYPE_LIVE_PLAYBACK)) {
            return LevelType.TYPE_LIVE_PLAYBACK;
        } else if (result.equalsIgnoreCase(LevelType.TYPE_EXAM)) {
            return LevelType.TYPE_EXAM;
        } else if (result.equalsIgnoreCase(LevelType.TYPE_PROGRAM)) {
            return LevelType.TYPE_PROGRAM;
        } else if (result.equalsIgnoreCase(LevelType.TYPE_SPOC)) {
            return LevelType.TYPE_SPOC;
        } else if (result.equalsIgnoreCase(LevelType.TYPE_MICRO)) {
            return LevelType.TYPE_MICRO;
        } else {
            return LevelType.TYPE_MOOC;
        }
    }

    /**
     * 是否是SPOC课程
     *
     * @return 是SPOC课程返回true
     */
    public boolean isSpoc() {
        // Each is* check calls getLevelType(), so it follows the same precedence and MOOC
        // fallback.
        return TextUtils.equals(getLevelType(), LevelType.TYPE_SPOC);
    }

    /**
     * 是否微课
     *
     * @return 是微课返回true
     */
    public boolean isMicro() {
        return TextUtils.equals(getLevelType(), LevelType.TYPE_MICRO);
    }

    /**
     * 是否是直播回放
     *
     * @return true 是直播回放
     */
    public boolean isPlayBack() {
        return LevelType.TYPE_LIVE_PLAYBACK.equalsIgnoreCase(getLevelType());
    }

    /**
     * @return 考试返回true
     */
    public boolean isExam() {
        return TextUtils.equals(getLevelType(), LevelType.TYPE_EXAM);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Declared after the methods, but Gson maps it from exam_code like any other field.
     */
    @SerializedName("exam_code")
    private String examCode;

    public String getExamCode() {
        return examCode;
    }

    public void setExamCode(String examCode) {
        this.examCode = examCode;
    }
}
