/*
 * Request body for creating a discussion thread. It is a plain Gson bean whose snake_case JSON
 * names come from @SerializedName, and it is filled through setters. Unlike the list getters of
 * the topic model, getAttachments returns the field as stored, so it stays null until
 * setAttachments is called.
 */
package com.huawei.common.business.discussion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 发帖请求体
 */
public class ThreadBody implements Serializable {
    @SerializedName("course_id")
    private String courseId;

    @SerializedName("type")
    private String type;

    /**
     * Sent under the same topic_id key that the topic tree's Value uses.
     */
    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("title")
    private String title;

    @SerializedName("raw_body")
    private String rawBody;

    @SerializedName("attachments")
    private List<Attachment> attachments;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRawBody() {
        return rawBody;
    }

    public void setRawBody(String rawBody) {
        this.rawBody = rawBody;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
