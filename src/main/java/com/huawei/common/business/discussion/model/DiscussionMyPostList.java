/*
 * A paged result holding two lists of Discussion_data entries, plus the current page and the page
 * count. Discussion_data is a flat record for one post, with a nested Votes tally. Every accessor
 * in the file reads or writes one field directly, and no method checks or derives any value.
 * Lists, Dates and the Votes object are stored and returned as the same references the caller
 * passed in, so a change made through a getter changes this object too.
 */
package com.huawei.common.business.discussion.model;

import java.util.Date;
import java.util.List;

public class DiscussionMyPostList {
    /**
     * Both lists use the same Discussion_data element type but are kept separately, and either may
     * be null until its setter runs.
     */
    private List<Discussion_data> discussion_threads;
    private List<Discussion_data> discussion_data;
    /**
     * num_pages and page are plain ints that read 0 when unset, and nothing checks that page lies
     * between 1 and num_pages.
     */
    private int num_pages;
    private int page;

    /**
     * Stores the given reference as it is, so a later change to that list also shows up through
     * getDiscussion_threads.
     */
    public void setDiscussion_threads(List<Discussion_data> threads) {
        this.discussion_threads = threads;
    }

    public List<Discussion_data> getDiscussion_threads() {
        return discussion_threads;
    }

    /**
     * Like setDiscussion_threads, this keeps the caller's list reference and accepts null.
     */
    public void setDiscussion_data(List<Discussion_data> data) {
        this.discussion_data = data;
    }

    public List<Discussion_data> getDiscussion_data() {
        return discussion_data;
    }

    public void setNum_pages(int num_pages) {
        this.num_pages = num_pages;
    }

    public int getNum_pages() {
        return num_pages;
    }

    /**
     * Accepts any int, including zero, negatives or values above num_pages.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * Four independent vote counters. Nothing keeps count equal to up_count plus down_count, or
     * point equal to their difference; each holds only what its setter was given.
     */
    public static class Votes {
        private int count;
        private int down_count;
        private int point;
        private int up_count;

        /**
         * Stores the value without checking it against up_count or down_count.
         */
        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void setDown_count(int down_count) {
            this.down_count = down_count;
        }

        public int getDown_count() {
            return down_count;
        }

        /**
         * point is set on its own and is never computed from up_count and down_count.
         */
        public void setPoint(int point) {
            this.point = point;
        }

        public int getPoint() {
            return point;
        }

        public void setUp_count(int up_count) {
            this.up_count = up_count;
        }

        public int getUp_count() {
            return up_count;
        }
    }

    /**
     * One post entry. It carries both its own title and body and separate thread_title,
     * thread_body and thread_id fields, and nothing keeps the two sets in step. Numeric fields
     * read 0 and booleans false until set.
     */
    public static class Discussion_data {
        private List<Attachment> attachments;
        /**
         * anonymous_to_peers and anonymous are two separate flags, and no code here ties one to
         * the other.
         */
        private boolean anonymous_to_peers;
        private List<String> abuse_flaggers;
        private String thread_id;
        private List<String> at_position_list;
        private String commentable_id;
        /**
         * The three Date fields are mutable java.util.Date objects that are stored by reference,
         * so changing a returned Date changes this entry.
         */
        private Date updated_at;
        private int unread_comments_count;
        private String course_id;
        private String id;
        private boolean pinned;
        /**
         * votes stays null until setVotes is called, so code such as getVotes().getCount() must
         * check for null first.
         */
        private Votes votes;
        private String user_id;
        private String title;
        private boolean closed;
        private String type;
        private String body;
        private boolean read;
        private String context;
        private boolean endorsed;
        private String username;
        private boolean anonymous;
        private int comments_count;
        private Date created_at;
        private String thread_type;
        private String thread_title;
        private String thread_body;
        private Date last_activity_at;

        /**
         * thread_id is separate from id, and no code here checks that they differ or that they
         * match.
         */
        public String getThread_id() {
            return thread_id;
        }

        public void setThread_id(String thread_id) {
            this.thread_id = thread_id;
        }

        public String getThread_title() {
            return thread_title;
        }

        public void setThread_title(String thread_title) {
            this.thread_title = thread_title;
        }

        public String getThread_body() {
            return thread_body;
        }

        public void setThread_body(String thread_body) {
            this.thread_body = thread_body;
        }

        public void setAnonymous_to_peers(boolean anonymous_to_peers) {
            this.anonymous_to_peers = anonymous_to_peers;
        }

        /**
         * Boolean fields here are read with get-prefixed methods, not is-prefixed ones.
         */
        public boolean getAnonymous_to_peers() {
            return anonymous_to_peers;
        }

        /**
         * Keeps the caller's list reference, and null is accepted.
         */
        public void setAttachments(List<Attachment> attachments) {
            this.attachments = attachments;
        }

        public List<Attachment> getAttachments() {
            return attachments;
        }

        /**
         * Not linked to comments_count: nothing keeps unread_comments_count at or below the total.
         */
        public void setUnread_comments_count(int unread_comments_count) {
            this.unread_comments_count = unread_comments_count;
        }

        public int getUnread_comments_count() {
            return unread_comments_count;
        }

        public void setUpdated_at(Date updated_at) {
            this.updated_at = updated_at;
        }

        public Date getUpdated_at() {
            return updated_at;
        }

        public void setCourse_id(String course_id) {
            this.course_id = course_id;
        }

        public String getCourse_id() {
            return course_id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        public boolean getPinned() {
            return pinned;
        }

        /**
         * Passing null clears the tally again, and later getVotes calls then return null.
         */
        public void setVotes(Votes votes) {
            this.votes = votes;
        }

        public Votes getVotes() {
            return votes;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setCommentable_id(String commentable_id) {
            this.commentable_id = commentable_id;
        }

        public String getCommentable_id() {
            return commentable_id;
        }

        /**
         * The list is stored as given, with no check for duplicate or empty entries.
         */
        public void setAbuse_flaggers(List<String> abuse_flaggers) {
            this.abuse_flaggers = abuse_flaggers;
        }

        public List<String> getAbuse_flaggers() {
            return abuse_flaggers;
        }

        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        public boolean getClosed() {
            return closed;
        }

        /**
         * Stored as given, with no parsing or validation of its string entries.
         */
        public void setAt_position_list(List<String> at_position_list) {
            this.at_position_list = at_position_list;
        }

        public List<String> getAt_position_list() {
            return at_position_list;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        /**
         * Only flips the flag; unlike DiscussionThread.setRead, it leaves unread_comments_count
         * unchanged.
         */
        public void setRead(boolean read) {
            this.read = read;
        }

        public boolean getRead() {
            return read;
        }

        public void setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
        }

        public boolean getAnonymous() {
            return anonymous;
        }

        /**
         * No ordering is enforced between created_at, updated_at and last_activity_at.
         */
        public void setLast_activity_at(Date last_activity_at) {
            this.last_activity_at = last_activity_at;
        }

        public Date getLast_activity_at() {
            return last_activity_at;
        }

        public void setCreated_at(Date created_at) {
            this.created_at = created_at;
        }

        public Date getCreated_at() {
            return created_at;
        }

        public void setThread_type(String thread_type) {
            this.thread_type = thread_type;
        }

        public String getThread_type() {
            return thread_type;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }

        /**
         * Accepts any int, including negatives, and does not touch unread_comments_count.
         */
        public void setComments_count(int comments_count) {
            this.comments_count = comments_count;
        }

        public int getComments_count() {
            return comments_count;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public String getContext() {
            return context;
        }

        /**
         * A plain flag with no link to votes or to any other field.
         */
        public void setEndorsed(boolean endorsed) {
            this.endorsed = endorsed;
        }

        public boolean getEndorsed() {
            return endorsed;
        }

    }
}
