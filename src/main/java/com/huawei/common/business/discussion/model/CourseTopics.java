/*
 * Holds the topic lists of one course, split into courseware and non-courseware DiscussionTopic
 * lists. With no setters or constructor here, both getters return null unless the fields are
 * filled by other means.
 */
package com.huawei.common.business.discussion.model;

import java.util.List;

/**
 * 课程话题栏目列表
 */
public class CourseTopics {

    private List<DiscussionTopic> courseware_topics;
    private List<DiscussionTopic> non_courseware_topics;

    public List<DiscussionTopic> getCoursewareTopics() {
        return courseware_topics;
    }

    public List<DiscussionTopic> getNonCoursewareTopics() {
        return non_courseware_topics;
    }
}
