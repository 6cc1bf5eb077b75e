/*
 * Gson-mapped, Serializable record of one knowledge point attached to a question through
 * PaperSubject.subjectKnowList. It holds identifiers, correct-rate figures and the linked study
 * resource. Every field is a nullable string that starts as null, so a value missing from the JSON
 * stays null.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PaperSubjectKownledge : Serializable {

    @SerializedName(value = "subjectId")
    var subjectId: String? = null

    @SerializedName(value = "knowCode")
    var knowCode: String? = null

    @SerializedName(value = "knowName")
    var knowName: String? = null

    @SerializedName(value = "knowId")
    var knowId: String? = null

    @SerializedName(value = "answerRight")
    var answerRight: String? = null

    @SerializedName(value = "subjectRightRate")
    var subjectRightRate: String? = null

    @SerializedName(value = "knowCorrectRate")
    var knowCorrectRate: String? = null

    @SerializedName(value = "resourceId")
    var resourceId: String? = null

    @SerializedName(value = "resourceMlink")
    var resourceMlink: String? = null

    @SerializedName(value = "resourcePlink")
    var resourcePlink: String? = null

    @SerializedName(value = "resourceName")
    var resourceName: String? = null

    @SerializedName(value = "resourceType")
    var resourceType: String? = null

    @SerializedName(value = "courseId")
    var courseId: String? = null

    /**
     * The correct and total subject counts are kept as raw strings; nothing here parses or checks
     * them.
     */
    @SerializedName(value = "knowCorrectSubject")
    var knowCorrectSubject: String? = null

    @SerializedName(value = "knowTotalSubject")
    var knowTotalSubject: String? = null

}
