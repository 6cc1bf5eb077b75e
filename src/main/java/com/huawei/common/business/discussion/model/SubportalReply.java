/*
 * Holds one discussion reply as Gson reads it from a subportal response. @SerializedName maps the
 * snake_case JSON keys, and the other fields are matched by their own names. Most members are
 * plain accessors. getAuthor and getProfileImage are the only ones that branch: each checks
 * CAppProxy.INSTANCE.isRalmeRen() to choose between the plain author field and nick_name or
 * profile_image.
 */
package com.huawei.common.business.discussion.model;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.proxy.CUtils;
import com.huawei.common.utils.EmptyHelper;

import java.util.Date;
import java.util.List;

public class SubportalReply implements IAuthorData {

    private String             id;

    /**
     * Read from the JSON key "author_id" by its field name; getAuthorId and setAuthorId are its
     * only accessors, despite their camel-case names.
     */
    private String             author_id;

    private String             author;

    @SerializedName("author_label")
    private String             authorLabel;

    @SerializedName("created_at")
    private String             createdAt;

    /**
     * Unlike createdAt and endorsedAt, which stay raw strings, updated_at is parsed into a Date by
     * Gson, so its format must match the Gson date settings in use or deserialization fails.
     */
    @SerializedName("updated_at")
    private Date               updatedAt;

    /**
     * Both bodies are stored exactly as received; no conversion between raw and rendered happens
     * in this class.
     */
    @SerializedName("raw_body")
    private String             rawBody;

    @SerializedName("rendered_body")
    private String             renderedBody;

    @SerializedName("abuse_flagged")
    private boolean            abuseFlagged;

    private boolean            voted;

    /**
     * Stays 0 when the key is missing from the JSON, as do childCount and, with false, the boolean
     * flags.
     */
    @SerializedName("vote_count")
    private int                voteCount;

    @SerializedName("can_delete")
    private boolean            canDelete;

    @SerializedName("thread_id")
    private String             threadId;

    @SerializedName("parent_id")
    private String             parentId;

    /**
     * Null rather than an empty list when the response carries no attachments key.
     */
    private List<Attachment>   attachments;

    private boolean            endorsed;

    @SerializedName("endorsed_by_label")
    private String             endorsedByLabel;

    @SerializedName("endorsed_at")
    private String             endorsedAt;

    @SerializedName("child_count")
    private int                childCount;

    @SerializedName("thread_title")
    private String             threadTitle;

    @SerializedName("thread_body")
    private String             threadBody;

    @SerializedName("rendered_thread_body")
    private String             renderedThreadBody;

    /**
     * No setter exists for nick_name or profile_image, so they are filled only by Gson from keys
     * of the same names.
     */
    private String             nick_name;

    /**
     * getProfileImage returns getLarge() from this object unchanged, so a null large image yields
     * null rather than falling back to the author URL.
     */
    private DiscussionProfileImage profile_image;

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getAuthorId() {
        return author_id;
    }

    public void setAuthorId(String authorId) {
        this.author_id = authorId;
    }

    public void setId(String aId) {
        this.id = aId;
    }

    public String getId() {
        return this.id;
    }

    public void setAuthor(String aAuthor) {
        this.author = aAuthor;
    }

    /**
     * isAuthorAnonymous always returns false here, so "anonymous" is never returned. In RalmeRen
     * mode a non-empty nick_name wins; otherwise author is returned, possibly null.
     */
    @Override
    public String getAuthor() {
        String result = "anonymous";
        if (!isAuthorAnonymous()) {
            if (CAppProxy.INSTANCE.isRalmeRen() && EmptyHelper.isNotEmpty(nick_name)) {
                return nick_name;
            } else {
                return author;
            }
        }
        return result;
    }

    @Override
    public boolean isAuthorAnonymous() {
        return false;
    }

    /**
     * In RalmeRen mode with a profile_image present, the large image is used. Otherwise the URL
     * is derived from author, not nick_name, even when nick_name is what getAuthor shows.
     */
    public String getProfileImage() {
        if (CAppProxy.INSTANCE.isRalmeRen() && profile_image != null) {
            return profile_image.getLarge();
        }
        return CUtils.INSTANCE.getUserHeaderUrl(author);
    }

    public void setAuthorLabel(String aAuthorLabel) {
        this.authorLabel = aAuthorLabel;
    }

    public String getAuthorLabel() {
        return this.authorLabel;
    }

    public void setCreatedAt(String aCreatedAt) {
        this.createdAt = aCreatedAt;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setUpdatedAt(Date aUpdatedAt) {
        this.updatedAt = aUpdatedAt;
    }

    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    public void setRawBody(String aRawBody) {
        this.rawBody = aRawBody;
    }

    public String getRawBody() {
        return this.rawBody;
    }

    public void setRenderedBody(String aRenderedBody) {
        this.renderedBody = aRenderedBody;
    }

    public String getRenderedBody() {
        return this.renderedBody;
    }

    public void setAbuseFlagged(boolean aAbuseFlagged) {
        this.abuseFlagged = aAbuseFlagged;
    }

    public boolean getAbuseFlagged() {
        return this.abuseFlagged;
    }

    public void setVoted(boolean aVoted) {
        this.voted = aVoted;
    }

    public boolean getVoted() {
        return this.voted;
    }

    public void setVoteCount(int aVoteCount) {
        this.voteCount = aVoteCount;
    }

    public int getVoteCount() {
        return this.voteCount;
    }

    public void setCanDelete(boolean aCanDelete) {
        this.canDelete = aCanDelete;
    }

    public boolean getCanDelete() {
        return this.canDelete;
    }

    public void setThreadId(String aThreadId) {
        this.threadId = aThreadId;
    }

    public String getThreadId() {
        return this.threadId;
    }

    public void setParentId(String aParentId) {
        this.parentId = aParentId;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setEndorsed(boolean aEndorsed) {
        this.endorsed = aEndorsed;
    }

    public boolean getEndorsed() {
        return this.endorsed;
    }

    public void setEndorsedByLabel(String aEndorsedByLabel) {
        this.endorsedByLabel = aEndorsedByLabel;
    }

    public String getEndorsedByLabel() {
        return this.endorsedByLabel;
    }

    public void setEndorsedAt(String aEndorsedAt) {
        this.endorsedAt = aEndorsedAt;
    }

    public String getEndorsedAt() {
        return this.endorsedAt;
    }

    public void setChildCount(int aChildCount) {
        this.childCount = aChildCount;
    }

    public int getChildCount() {
        return this.childCount;
    }

    public void setThreadTitle(String aThreadTitle) {
        this.threadTitle = aThreadTitle;
    }

    public String getThreadTitle() {
        return this.threadTitle;
    }

    public void setThreadBody(String aThreadBody) {
        this.threadBody = aThreadBody;
    }

    public String getThreadBody() {
        return this.threadBody;
    }

    public void setRenderedThreadBody(String aRenderedThreadBody) {
        this.renderedThreadBody = aRenderedThreadBody;
    }

    public String getRenderedThreadBody() {
        return this.renderedThreadBody;
    }

}
