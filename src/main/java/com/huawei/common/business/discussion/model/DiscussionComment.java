package com.huawei.common.business.discussion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A response to a thread (no parent id) or a reply to a response (parent id set), filled by Gson.
 * Serializable, because it travels in Intents and RxBus events.
 */
public class DiscussionComment implements Serializable {
    @SerializedName("id")
    private String identifier;

    @SerializedName("thread_id")
    private String threadId;

    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("raw_body")
    private String rawBody;

    @SerializedName("rendered_body")
    private String renderedBody;

    @SerializedName("child_count")
    private int childCount;

    private List<Attachment> attachments;

    /**
     * Name and avatar of the author, once filled in from the user's profile.
     */
    private String userName;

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
