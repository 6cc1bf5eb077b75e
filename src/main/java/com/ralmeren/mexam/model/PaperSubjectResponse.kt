/*
 * Carries the exam header returned with a paper: result status and message, exam identity,
 * scoring, attempt counts, timing, and the flags for question order, result display, switching,
 * screenshots and allowed clients. Gson fills each field by its serialized name. Every field
 * except status is nullable, so readers must handle absent values. The questions arrive as the raw
 * examinQuestions string, not as parsed objects.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As a data class, its equals, hashCode, copy and toString cover all of these constructor fields.
 * Ids and scores are typed Number here, while PaperSubjects keeps examResultId as a String.
 * Comparing the two therefore needs a conversion first.
 */
data class PaperSubjectResponse(

        @SerializedName("sysDate")
        var sysDate: String?,
        var status: Int,
        var msg: String?,

        @SerializedName("examinQuestions")
        var examinQuestions: String?,

        @SerializedName("examinationId")
        var examinationId: Number?,

        @SerializedName("examinationName")
        var examinationName: String?,

        @SerializedName("examinationCode")
        var examinationCode: String?,

        @SerializedName("allRepeatTimes")
        var allRepeatTimes: String?,

        @SerializedName("paperScore")
        var paperScore: Number?,

        @SerializedName("passScore")
        var passScore: Number?,

        @SerializedName("examResultId")
        var examResultId: Number?,

        @SerializedName("repeatTimes")
        var repeatTimes: Number?,

        @SerializedName("authFlag")
        var authFlag: String?,

        @SerializedName("answerTime")
        var answerTime: Number?,

        /**
         * 0  按题顺序
         * 1 乱序
         */
        @SerializedName("composeType")
        var composeType: Int?,

        /**
         * 0  不显示考试结果
         * 1 显示考试结果概要
         * 2 显示考试分数
         * 3 显示考试结果及详情
         */
        @SerializedName("showExamResultFlag")
        var showExamResultFlag: Int?,

        @SerializedName("summary")
        var summary: String?,

        /**
         * -1  不限制
         * 否则根据设置的返回值
         */
        @SerializedName("switchTimes")
        var switchTimes: Int?,

        /**
         * 是否限制截屏操作（1-是）
         */
        @SerializedName("screenshot")
        var screenshot: Int?,

        /**
         * 是否只允许在移动端答题（1-是，0-否）
         */
        @SerializedName("isClientMobile")
        var isClientMobile: Int?,

        /**
         * 是否只允许在PC端答题（1-是，0-否）
         */
        @SerializedName("isClientPC")
        var isClientPC: Int?,

        @SerializedName("showAnalysis")
        var showAnalysis: Int?,

        @SerializedName("actionAfterCheat")
        var actionAfterCheat: Int?

) : Serializable {

}
