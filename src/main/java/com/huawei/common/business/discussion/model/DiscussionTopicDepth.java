package com.huawei.common.business.discussion.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A topic with its depth in the topic tree: chapters (top-level topics) at 0, their topics at 1,
 * and so on. A topic can take posts only when it has an identifier.
 */
public class DiscussionTopicDepth implements Serializable {
    private final DiscussionTopic discussionTopic;
    private final int depth;
    private final boolean postable;

    public DiscussionTopicDepth(DiscussionTopic discussionTopic, int depth, boolean postable) {
        this.discussionTopic = discussionTopic;
        this.depth = depth;
        this.postable = postable;
    }

    public DiscussionTopic getDiscussionTopic() {
        return discussionTopic;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isPostable() {
        return postable;
    }

    public static DiscussionTopicDepth getAllTopicsItem(Context context) {
        return new DiscussionTopicDepth(DiscussionTopic.getAllTopicsItem(context), 0, false);
    }

    /**
     * Flattens the trees in order: each topic, then its children one level deeper. The list is
     * mutable, as callers put the made-up topics in front.
     */
    public static List<DiscussionTopicDepth> createFromDiscussionTopics(List<DiscussionTopic> topics) {
        List<DiscussionTopicDepth> result = new ArrayList<>();
        if (topics != null) {
            for (DiscussionTopic topic : topics) {
                add(result, topic, 0);
            }
        }
        return result;
    }

    private static void add(List<DiscussionTopicDepth> result, DiscussionTopic topic, int depth) {
        result.add(new DiscussionTopicDepth(topic, depth, topic.getIdentifier() != null));
        for (DiscussionTopic child : topic.getChildren()) {
            add(result, child, depth + 1);
        }
    }
}
