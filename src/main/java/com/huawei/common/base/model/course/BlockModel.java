package com.huawei.common.base.model.course;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 大纲节点的原始数据，即课程结构接口 blocks 中的一项
 */
public class BlockModel implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("block_id")
    public String blockId;

    @SerializedName("course_id")
    public String courseId;

    @SerializedName("type")
    @JsonAdapter(BlockType.Deserializer.class)
    public BlockType type;

    @SerializedName("display_name")
    public String displayName;

    @SerializedName("graded")
    public boolean graded;

    @SerializedName("format")
    public String format;

    @SerializedName("due")
    public String due;

    @SerializedName("start")
    public String start;

    /**
     * A sequential that is a timed exam; its verticals become TIME_EXAM leaves.
     */
    @SerializedName("is_time_limited")
    public boolean isTimeLimited;

    @SerializedName("student_view_multi_device")
    public boolean multiDevice;

    @SerializedName("student_view_url")
    public String studentViewUrl;

    @SerializedName("lms_web_url")
    public String lmsWebUrl;

    @SerializedName("block_counts")
    public BlockCount blockCounts;

    @SerializedName("student_view_data")
    @JsonAdapter(BlockData.Deserializer.class)
    public BlockData data;

    /**
     * Ids of the direct children, in order.
     */
    @SerializedName("children")
    public List<String> children;

    /**
     * Ids of the blocks under this one; the direct children when the server sends no children
     * list.
     */
    @SerializedName("descendants")
    public List<String> descendants;

    public BlockModel() {
    }

    /**
     * Copies a node of the course tree back into its raw form; children (and descendants) are the
     * ids of its children.
     */
    public BlockModel(CourseComponent component) {
        this.id = component.getId();
        this.blockId = component.getBlockId();
        this.courseId = component.getCourseId();
        this.type = component.getType();
        this.displayName = component.getDisplayName();
        this.graded = component.isGraded();
        this.format = component.getFormat();
        this.due = component.getDue();
        this.start = component.getStart();
        this.isTimeLimited = component.isTimeExam();
        this.multiDevice = component.isMultiDevice();
        this.studentViewUrl = component.getBlockUrl();
        this.lmsWebUrl = component.getWebUrl();
        this.blockCounts = component.getBlockCounts();
        this.data = component.getData();
        this.children = new ArrayList<>();
        for (CourseComponent child : component.getChildren()) {
            this.children.add(child.getId());
        }
        this.descendants = new ArrayList<>(this.children);
    }

    public boolean isContainer() {
        return type != null && type.isContainer();
    }
}
