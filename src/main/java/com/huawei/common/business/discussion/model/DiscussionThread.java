/*
 * The model of one discussion thread. Gson maps the JSON key id to identifier, and the other
 * fields by their own names. getAuthor and getProfileImage choose between the nickname or profile
 * image and the raw author, depending on CAppProxy.INSTANCE.isRalmeRen(). The counter methods move
 * comment_count together with response_count, and setRead(true) clears the unread count.
 * patchObject carries the users map over to a newly loaded thread object.
 */
package com.huawei.common.business.discussion.model;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.proxy.CUtils;
import com.huawei.common.utils.EmptyHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DiscussionThread implements Serializable,IAuthorData {
    /**
     * These are the expected values for type, but no code here checks that type holds one of them.
     */
    public final static String TYPE_DISCUSSION = "discussion";
    public final static String TYPE_QUESTION = "question";

    // Standard Fields
    @SerializedName("id")
    private String identifier;
    private String type;
    private String course_id;
    private String topic_id;
    /**
     * Reads 0 when the data has no group.
     */
    private int group_id;
    private String group_name;

    private String title;
    private String raw_body;
    private String rendered_body;

    private String body_type;

    private String author;
    private String author_label;

    /**
     * comment_count and unread_comment_count start at 0, but response_count starts at -1, so a
     * thread whose response count was never set reads -1. One incrementResponseCount on such a
     * thread gives 0.
     */
    private int comment_count = 0;
    private int unread_comment_count = 0;
    private int response_count = -1;

    private String comment_list_url;

    private boolean has_endorsed = false;


    private boolean pinned = false;
    private boolean closed = false;
    private boolean following = false;
    private boolean abuse_flagged = false;
    private boolean voted = false;

    private int vote_count = 0;

    /**
     * May be null, and getProfileImage then falls back to the author-based URL.
     */
    private DiscussionProfileImage profile_image;
    private String nick_name;

    private Date created_at;
    private Date last_activity_at;
    private Date updated_at;

    private List<String> editable_fields;


    private List<Attachment> attachments;

    /**
     * The map of users for this thread, keyed by string. patchObject hands the same map reference
     * to another thread.
     */
    private Map<String, DiscussionUser> users;

    public List<Attachment> getAttachments() {
        return attachments;
    }


    // Custom flags
    private boolean read = false;

    /**
     * Name and avatar of the author, once filled in from the user's profile.
     */
    private String userName;
    private String userImage;

    /**
     * With isRalmeRen and a profile_image present, returns its host-prefixed large URL.
     * Otherwise it falls back to CUtils.getUserHeaderUrl with the raw author, never the nickname.
     * This includes isRalmeRen with no profile_image.
     */
    public String getProfileImage() {
        if (CAppProxy.INSTANCE.isRalmeRen()) {
            if (null != profile_image) {
                return profile_image.getLarge();
            }
        }
        return CUtils.INSTANCE.getUserHeaderUrl(author);
    }

    /**
     * The anonymous check runs first, so an empty author yields the literal anonymous even when
     * nick_name is set. nick_name is used only under isRalmeRen and only when not empty.
     */
    public String getAuthor() {
        if (isAuthorAnonymous())
            return "anonymous";
        else {
            if (CAppProxy.INSTANCE.isRalmeRen() && EmptyHelper.isNotEmpty(nick_name))
                return nick_name;
            else
                return author;
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getType() {
        return type;
    }

    public String getCourseId() {
        return course_id;
    }

    public String getTopicId() {
        return topic_id;
    }

    public int getGroupId() {
        return group_id;
    }

    public String getGroupName() {
        return group_name;
    }

    public String getTitle() {
        return title;
    }

    public String getRawBody() {
        return raw_body;
    }

    public String getRenderedBody() {
        return rendered_body;
    }

    public String getAuthorLabel() {
        return author_label;
    }

    public String getCommentListUrl() {
        return comment_list_url;
    }

    public int getCommentCount() {
        return comment_count;
    }

    public int getUnreadCommentCount() {
        return unread_comment_count;
    }

    /**
     * Writes the same field as setUnread_comment_count; the two differ only in name.
     */
    public void setUnreadCommentCount(int unreadCommentCount) {
        this.unread_comment_count = unreadCommentCount;
    }

    public int getResponseCount() {
        return response_count;
    }

    /**
     * A response also counts as a comment, so both counters rise together: response_count 3 and
     * comment_count 5 become 4 and 6.
     */
    public void incrementResponseCount() {
        this.response_count += 1;
        incrementCommentCount();
    }

    /**
     * Subtracts the same amount from both counters, and nothing stops either going below zero. For
     * example, response_count 1 and comment_count 2 with decrCount 2 give -1 and 0.
     */
    public void decreaseResponseCount(int decrCount) {
        this.response_count -= decrCount;
        decreaseCommentCount(decrCount);
    }

    /**
     * Changes only comment_count and leaves response_count as it is.
     */
    public void decreaseCommentCount(int decrCount) {
        this.comment_count -= decrCount;
    }

    public boolean isHasEndorsed() {
        return has_endorsed;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isAbuseFlagged() {
        return abuse_flagged;
    }

    public boolean isVoted() {
        return voted;
    }

    public int getVoteCount() {
        return vote_count;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public void setLastActivityAt(Date date) {
        this.last_activity_at = date;
    }

    public Date getLastActivityAt() {
        return last_activity_at;
    }

    public Date getUpdatedAt() {
        return updated_at;
    }

    public List<String> getEditableFields() {
        return editable_fields;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Passing false keeps the current unread count, and passing true forces it to 0.
     */
    public void setRead(boolean read) {
        this.read = read;
        if (read) this.unread_comment_count = 0;
    }

    public void incrementCommentCount() {
        this.comment_count += 1;
    }

    /**
     * Calls equals on the other thread's identifier, so both other and its identifier must be
     * non-null. A null identifier on this side just gives false.
     */
    public boolean hasSameId(DiscussionThread other) {
        return other.getIdentifier().equals(this.identifier);
    }

    /**
     * Same pattern as hasSameId: other and its thread id must be non-null.
     */
    public boolean containsComment(DiscussionComment other) {
        return other.getThreadId().equals(this.identifier);
    }

    /**
     * Only null or an empty string counts as anonymous; a whitespace-only author counts as named.
     */
    @Override
    public boolean isAuthorAnonymous() {
        return (author == null || author.isEmpty());
    }

    public Map<String, DiscussionUser> getUsers() {
        return users;
    }

    /**
     * 将当前对象的用户信息复制到新对象并返回新对象
     **/
    public DiscussionThread patchObject(DiscussionThread newObject) {
        newObject.users = this.users;
        return newObject;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRaw_body(String raw_body) {
        this.raw_body = raw_body;
    }

    public void setRendered_body(String rendered_body) {
        this.rendered_body = rendered_body;
    }

    /**
     * Changing author affects getAuthor, getProfileImage and isAuthorAnonymous.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthor_label(String author_label) {
        this.author_label = author_label;
    }

    /**
     * Overwrites the count directly, replacing any changes made through the increment and
     * decrement methods.
     */
    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setUnread_comment_count(int unread_comment_count) {
        this.unread_comment_count = unread_comment_count;
    }

    /**
     * Passing -1 restores the starting value.
     */
    public void setResponse_count(int response_count) {
        this.response_count = response_count;
    }

    public void setComment_list_url(String comment_list_url) {
        this.comment_list_url = comment_list_url;
    }

    public void setHas_endorsed(boolean has_endorsed) {
        this.has_endorsed = has_endorsed;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setAbuse_flagged(boolean abuse_flagged) {
        this.abuse_flagged = abuse_flagged;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public void setVote_count(int vote_count) {
        this.vote_count = vote_count;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public void setEditable_fields(List<String> editable_fields) {
        this.editable_fields = editable_fields;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setUsers(Map<String, DiscussionUser> users) {
        this.users = users;
    }

    public String getBody_type() {
        return body_type;
    }

    public void setBody_type(String body_type) {
        this.body_type = body_type;
    }

    /**
     * Read by neither getAuthor nor getProfileImage; it holds only what setUserName stored.
     */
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
