/*
 * Gson-mapped anti-cheating settings for one exam attempt. Feature switches are nullable Ints
 * where 1 enables and 0 disables, matching ENABLE and DISABLE from CheatingConfigKt, and read-only
 * Boolean properties compare them with ENABLE so callers get plain Booleans instead of raw codes.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * <pre>
 *
 * allow_leave_exam_page & is_allow_camera & is_allow_screen_capture & is_allow_id_auth
 *
 * Value of "1" means that the current function is allowed/enabled,
 * while the value of "0" indicates not allowed/disabled.
 * </pre>
 *
 */
class ExamAntiCheating : Serializable {

    /**
     * userIdentifyId and examinationId are Strings here, unlike ExamDetail.examinationId, which is
     * an Int.
     */
    @SerializedName("userIdentifyId")
    var userIdentifyId: String? = null
    @SerializedName("examinationId")
    var examinationId: String? = null
    @SerializedName("examineeSource")
    var examineeSource: Int? = null

    /** Examinate authentication, photo.  */
    @SerializedName("isAllowCamera")
    var isAllowCamera: Int? = null
    /** Examinate authentication, screen record.  */
    @SerializedName("isAllowScreenCapture")
    var isAllowScreenCapture: Int? = null
    /** Examinate authentication, Cheating.  */
    @SerializedName("isAllowIdAuth")
    var isAllowIdAuth: Int? = null

    /**
     * Limits and ids default to null, so they stay null when their keys are absent from the JSON.
     */
    @SerializedName("allowLeaveTimes")
    var allowLeaveTimes: Int? = null
    @SerializedName("allowOtherTimes")
    var allowOtherTimes: Int? = null
    @SerializedName("allowMultiExamineeTimes")
    var allowMultiExamineeTimes: Int? = null
    @SerializedName("allowLeaveExamPage")
    var allowLeaveExamPage: Int? = null
    @SerializedName("examResultId")
    var examResultId: String? = null
    @SerializedName("againstCheatId")
    var againstCheatId: String? = null

    /**
     * Each enable property is true only for an exact 1; null, 0 or any other value gives false.
     */
    val enableCamera: Boolean
        get() = isAllowCamera == ENABLE

    val enableIdAuth: Boolean
        get() = isAllowIdAuth == ENABLE

    val enableCheating: Boolean
        get() = isAllowIdAuth == ENABLE

    val enableScreenRecord: Boolean
        get() = isAllowScreenCapture == ENABLE
}
