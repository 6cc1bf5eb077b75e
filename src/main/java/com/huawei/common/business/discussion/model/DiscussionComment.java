/*
 * A Gson-mapped comment on a discussion thread, held as plain fields with getters and setters. It
 * is Serializable, so it can travel in an Intent extra, as it does in the result of the comment
 * edit screen.
 */
package com.huawei.common.business.discussion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 讨论区评论
 */
public class DiscussionComment implements Serializable {
    @SerializedName("id")
    private String identifier;

    @SerializedName("thread_id")
    private String threadId;

    /**
     * Links a reply to the comment it answers; by the rule of CommentBody, a response to the
     * thread itself has no parent id.
     */
    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("raw_body")
    private String rawBody;

    @SerializedName("rendered_body")
    private String renderedBody;

    /**
     * Taken as the server sends it; nothing here counts replies to derive it.
     */
    @SerializedName("child_count")
    private int childCount;

    @SerializedName("attachments")
    private List<Attachment> attachments;

    /**
     * Gson accepts either "userName" or "user_name", and if both appear the later one in the JSON
     * wins; serialization writes "userName".
     */
    @SerializedName(value = "userName", alternate = {"user_name"})
    private String userName;

    /**
     * The same two-spelling rule as userName applies, with "userImage" and "user_image".
     */
    @SerializedName(value = "userImage", alternate = {"user_image"})
    private String userImage;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getRawBody() {
        return rawBody;
    }

    public void setRawBody(String rawBody) {
        this.rawBody = rawBody;
    }

    public String getRenderedBody() {
        return renderedBody;
    }

    public void setRenderedBody(String renderedBody) {
        this.renderedBody = renderedBody;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
