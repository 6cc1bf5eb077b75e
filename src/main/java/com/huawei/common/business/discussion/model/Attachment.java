/*
 * A Gson-mapped record of one file attached to a post or a comment, with a getter and setter for
 * each field and no checks or derived values. Duration, size, width and height are floats and read
 * as 0 when the JSON omits them; the string fields read as null.
 */
package com.huawei.common.business.discussion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 帖子或评论的附件（图片、语音）
 */
public class Attachment implements Serializable {
    @SerializedName("course_id")
    private String courseId;

    @SerializedName("duration")
    private float duration;

    @SerializedName("file_name")
    private String fileName;

    /**
     * Read as a float, so a whole number such as 2048 arrives as 2048.0.
     */
    @SerializedName("file_size")
    private float fileSize;

    /**
     * "image", "audio" or another file kind.
     */
    @SerializedName("file_type")
    private String fileType;

    /**
     * Height and width are separate floats; nothing here derives one from the other or checks
     * either of them.
     */
    @SerializedName("height")
    private float height;

    @SerializedName("width")
    private float width;

    /**
     * Kept beside fileUrl, in the same pairing as the url and object_key fields of OBSResponse.
     */
    @SerializedName("object_key")
    private String objectKey;

    @SerializedName("file_url")
    private String fileUrl;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public float getFileSize() {
        return fileSize;
    }

    public void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
