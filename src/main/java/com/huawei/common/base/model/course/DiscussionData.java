/*
 * Adds to the block payload the discussion topic id, read from "topic_id".
 */
package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

/**
 * 讨论区内容数据
 */
public class DiscussionData extends BlockData {
    @SerializedName("topic_id")
    public String topicId;
}
