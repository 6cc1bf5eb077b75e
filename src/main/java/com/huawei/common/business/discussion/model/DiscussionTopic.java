/*
 * A topic in the course discussion tree read from JSON, plus factories for three pseudo topics
 * that carry only a fixed id and a localized name. isAllType and isFollowingType tell two of these
 * apart by comparing the id with the constants. getChildren never returns null, so tree walks such
 * as the one in DiscussionTopicDepth need no null check.
 */
package com.huawei.common.business.discussion.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.base.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程讨论话题（可含子话题）
 */
public class DiscussionTopic implements Serializable {
    public static final String ALL_TOPICS_ID = "ALL_TOPICS";
    public static final String FOLLOWING_TOPICS_ID = "FOLLOWING_TOPICS";
    /**
     * Unlike the other two ids, this one is the lower-case "course", and it has no matching
     * is...Type check.
     */
    public static final String GENERAL_TOPICS_ID = "course";

    @SerializedName("id")
    private String identifier;

    @SerializedName("name")
    private String name;

    @SerializedName("thread_list_url")
    private String threadListUrl;

    /**
     * Starts empty, but Gson reading a JSON null or a call to setChildren can still store null;
     * getChildren repairs that when it is read.
     */
    @SerializedName("children")
    private List<DiscussionTopic> children = new ArrayList<>();

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThreadListUrl() {
        return threadListUrl;
    }

    public void setThreadListUrl(String threadListUrl) {
        this.threadListUrl = threadListUrl;
    }

    /**
     * Never null: a topic without children gives an empty list.
     */
    public List<DiscussionTopic> getChildren() {
        // Replaces a null list with a new empty one and keeps it, so later calls and any additions
        // share that same list.
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    public void setChildren(List<DiscussionTopic> children) {
        this.children = children;
    }

    public boolean isAllType() {
        // The constant comes first, so a null identifier gives false instead of throwing.
        return ALL_TOPICS_ID.equals(identifier);
    }

    public boolean isFollowingType() {
        return FOLLOWING_TOPICS_ID.equals(identifier);
    }

    /**
     * Pseudo topics get no threadListUrl, and their child list starts empty.
     */
    private static DiscussionTopic item(String id, String name) {
        DiscussionTopic topic = new DiscussionTopic();
        topic.setIdentifier(id);
        topic.setName(name);
        return topic;
    }

    /**
     * The pseudo topic that stands for all posts of the course.
     */
    public static DiscussionTopic getAllTopicsItem(Context context) {
        return item(ALL_TOPICS_ID, context.getString(R.string.discussion_topic_all_posts));
    }

    /**
     * The pseudo topic that stands for the posts the user follows.
     */
    public static DiscussionTopic getFollowingTopicsItem(Context context) {
        return item(FOLLOWING_TOPICS_ID, context.getString(R.string.discussion_topic_following));
    }

    /**
     * The course-wide general topic.
     */
    public static DiscussionTopic getGeneralTopicsItem(Context context) {
        return item(GENERAL_TOPICS_ID, context.getString(R.string.discussion_topic_general));
    }
}
