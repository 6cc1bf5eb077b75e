/*
 * Turns a discussion topic tree into a flat list. Each entry keeps a topic, its depth, and whether
 * posts can go into it, so one list stands for the whole tree.
 */
package com.huawei.common.business.discussion.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题及其在话题树中的层级（0 为顶层）
 */
public class DiscussionTopicDepth implements Serializable {
    private final DiscussionTopic discussionTopic;
    private final int depth;
    private final boolean isPostable;

    public DiscussionTopicDepth(DiscussionTopic discussionTopic, int depth, boolean isPostable) {
        this.discussionTopic = discussionTopic;
        this.depth = depth;
        this.isPostable = isPostable;
    }

    public DiscussionTopic getDiscussionTopic() {
        return discussionTopic;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * @return true for a topic posts can go into (a topic without sub-topics)
     */
    public boolean isPostable() {
        return isPostable;
    }

    public static DiscussionTopicDepth getAllTopicsItem(Context context) {
        // The all-posts pseudo topic sits at depth 0 and never takes posts.
        return new DiscussionTopicDepth(DiscussionTopic.getAllTopicsItem(context), 0, false);
    }

    /**
     * Flattens the topic tree in order, each parent before its children.
     *
     * @return a new mutable list
     */
    public static List<DiscussionTopicDepth> createFromDiscussionTopics(List<DiscussionTopic> topics) {
        List<DiscussionTopicDepth> list = new ArrayList<>();
        // A null list gives an empty result, not an error.
        if (topics != null) {
            addTopics(list, topics, 0);
        }
        return list;
    }

    private static void addTopics(List<DiscussionTopicDepth> list, List<DiscussionTopic> topics, int depth) {
        for (DiscussionTopic topic : topics) {
            List<DiscussionTopic> children = topic.getChildren();
            // Only leaves take posts. For example, topic A with a child B gives (A, 0, false) and
            // then (B, 1, true); getChildren never returns null, so the recursion ends at the
            // leaves.
            list.add(new DiscussionTopicDepth(topic, depth, children.isEmpty()));
            addTopics(list, children, depth + 1);
        }
    }
}
