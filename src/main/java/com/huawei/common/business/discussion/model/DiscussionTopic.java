package com.huawei.common.business.discussion.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.base.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A course discussion topic, as the course_topics answer gives it. A chapter groups topics: it has
 * children and often no identifier. Three made-up topics stand for the filters "all topics",
 * "posts I follow" and the general topic of the course.
 */
public class DiscussionTopic implements Serializable {
    public static final String ALL_TOPICS_ID = "ALL_TOPICS";
    public static final String FOLLOWING_TOPICS_ID = "FOLLOWING_TOPICS";
    public static final String GENERAL_TOPIC_ID = "course";

    @SerializedName("id")
    private String identifier;

    private String name;

    @SerializedName("thread_list_url")
    private String threadListUrl;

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
     * Never null: a JSON null or a missing key gives an empty list.
     */
    public List<DiscussionTopic> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    public void setChildren(List<DiscussionTopic> children) {
        this.children = children;
    }

    public boolean isAllType() {
        return ALL_TOPICS_ID.equals(identifier);
    }

    public boolean isFollowingType() {
        return FOLLOWING_TOPICS_ID.equals(identifier);
    }

    public static DiscussionTopic getAllTopicsItem(Context context) {
        return create(ALL_TOPICS_ID, context.getString(R.string.discussion_topic_all_topics));
    }

    public static DiscussionTopic getFollowingTopicsItem(Context context) {
        return create(FOLLOWING_TOPICS_ID, context.getString(R.string.discussion_topic_following));
    }

    public static DiscussionTopic getGeneralTopicsItem(Context context) {
        return create(GENERAL_TOPIC_ID, context.getString(R.string.discussion_topic_general));
    }

    private static DiscussionTopic create(String id, String name) {
        DiscussionTopic topic = new DiscussionTopic();
        topic.identifier = id;
        topic.name = name;
        return topic;
    }
}
