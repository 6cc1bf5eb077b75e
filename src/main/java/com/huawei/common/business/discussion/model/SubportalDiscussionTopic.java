/*
 * Maps the topic tree of the subportal discussion page from JSON through Gson. The root holds a
 * list of DiscussionTopic blocks, and each block wraps one Value. Each Value can hold its own list
 * of DiscussionTopic blocks, so the tree nests as deep as the JSON does. Both list getters replace
 * a null field with a new empty list and keep it, so callers can iterate without a null check.
 */
package com.huawei.common.business.discussion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 子门户讨论页（页面接口）中的话题树。JSON 名称按接口的 snake_case 习惯取。
 */
public class SubportalDiscussionTopic implements Serializable {
    @SerializedName("discussion_topics")
    private List<DiscussionTopic> discussionTopics;

    /**
     * A missing "discussion_topics" key leaves the field null after parsing. The first call then
     * stores a new empty list, so items added to the returned list stay in this object.
     */
    public List<DiscussionTopic> getDiscussionTopics() {
        if (discussionTopics == null) {
            discussionTopics = new ArrayList<>();
        }
        return discussionTopics;
    }

    public void setDiscussionTopics(List<DiscussionTopic> discussionTopics) {
        this.discussionTopics = discussionTopics;
    }

    /**
     * One topic block of the page.
     */
    public static class DiscussionTopic implements Serializable {
        @SerializedName("value")
        private Value value;

        public Value getValue() {
            return value;
        }

        public void setValue(Value value) {
            this.value = value;
        }
    }

    /**
     * Data of one topic. The Chinese and English names are kept side by side, and neither getter
     * falls back to the other when one is null.
     */
    public static class Value implements Serializable {
        @SerializedName("topic_id")
        private String topicId;

        @SerializedName("topic_name_zh")
        private String topicNameZh;

        @SerializedName("topic_name_en")
        private String topicNameEn;

        @SerializedName("sub_topics")
        private List<DiscussionTopic> subTopics;

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public String getTopicNameZh() {
            return topicNameZh;
        }

        public void setTopicNameZh(String topicNameZh) {
            this.topicNameZh = topicNameZh;
        }

        public String getTopicNameEn() {
            return topicNameEn;
        }

        public void setTopicNameEn(String topicNameEn) {
            this.topicNameEn = topicNameEn;
        }

        public List<DiscussionTopic> getSubTopics() {
            if (subTopics == null) {
                subTopics = new ArrayList<>();
            }
            return subTopics;
        }

        public void setSubTopics(List<DiscussionTopic> subTopics) {
            this.subTopics = subTopics;
        }
    }
}
