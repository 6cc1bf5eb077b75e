/*
 * Response model whose four fields all start null, with snake_case JSON keys mapped through
 * SerializedName.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName

class ExamResponse {

    @SerializedName("exam_data")
    val examData: ExamData? = null

    var details: String? = null

    @SerializedName("is_enrolled")
    val isEnrolled: Boolean? = null

    @SerializedName("in_invite_group")
    var inInviteGroup: Boolean? = null
}
