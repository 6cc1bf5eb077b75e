package com.huawei.common.business.discussion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The discussion topics of a sub-portal, read from its page (/subportal/api/v2/pages/{id}/). Each
 * topic is a stream block whose value holds the id, the names in two languages and the
 * sub-topics.
 */
public class SubportalDiscussionTopic implements Serializable {
    @SerializedName("discussion_topics")
    private List<DiscussionTopic> discussionTopics;

    public List<DiscussionTopic> getDiscussionTopics() {
        return discussionTopics;
    }

    public void setDiscussionTopics(List<DiscussionTopic> discussionTopics) {
        this.discussionTopics = discussionTopics;
    }

    public static class DiscussionTopic implements Serializable {
        private Value value;

        public Value getValue() {
            return value;
        }

        public void setValue(Value value) {
            this.value = value;
        }
    }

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
            return subTopics;
        }

        public void setSubTopics(List<DiscussionTopic> subTopics) {
            this.subTopics = subTopics;
        }
    }
}
