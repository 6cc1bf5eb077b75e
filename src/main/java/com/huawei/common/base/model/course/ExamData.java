/*
 * Adds to the block payload the exam id, read from "exam_id".
 */
package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

/**
 * 考试内容数据
 */
public class ExamData extends BlockData {
    @SerializedName("exam_id")
    public String examId;
}
