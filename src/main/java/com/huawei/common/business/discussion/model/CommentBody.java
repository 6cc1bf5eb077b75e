package com.huawei.common.business.discussion.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a new comment, sent as JSON. A null parent id makes a response to the thread; a parent
 * id makes a reply to that comment.
 */
public class CommentBody {
    @SerializedName("thread_id")
    private String threadId;

    @SerializedName("raw_body")
    private String rawBody;

    @SerializedName("parent_id")
    private String parentId;

    private List<Attachment> attachments;

    public CommentBody(String threadId, String rawBody, String parentId) {
        this.threadId = threadId;
        this.rawBody = rawBody;
        this.parentId = parentId;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getRawBody() {
        return rawBody;
    }

    public String getParentId() {
        return parentId;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
