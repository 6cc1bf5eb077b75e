/*
 * Models one answer option read by Gson, together with the user's choice on it. The choice is
 * stored in userAnswer: 1 means chosen, and any other value, null included, means not chosen. The
 * selection methods write userAnswer, and userSelected reads it.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PaperSubjectOption : Serializable {

    @SerializedName("isRightFlag")
    var isRightFlag: String? = null

    @SerializedName("optionId")
    var optionId: String? = null

    var cover: String? = null

    @SerializedName("optionTitle")
    var optionTitle: String? = null

    /* user answer == 1 means this option is selected */
    @SerializedName("userAnswer")
    var userAnswer: Int? = null
        get() {
            return field
        }

    @SerializedName("examSubRecordOptionId")
    var examSubRecordOptionId: String? = null


    fun userSelected(): Boolean {
        return userAnswer?.toInt() == USER_SELECTED
    }

    fun selecteOption() {
        userAnswer = USER_SELECTED
    }

    fun cancelSelectOption() {
        userAnswer = USER_NO_SELECTED
    }

    /**
     * Null reads as unselected, so the first toggle sets 1. Later toggles alternate between 0 and
     * 1 and never return to null.
     */
    fun toggleOption() {
        if (userSelected()) {
            cancelSelectOption()
        } else {
            selecteOption()
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is PaperSubjectOption) {
            this.optionId.equals(other.optionId, true)
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // Each char is folded the same way equals ignores case, so "Ab" and "aB" hash alike. A
        // null id equals only another null id, and it hashes to 0.
        return optionId?.map { Character.toLowerCase(Character.toUpperCase(it)) }?.joinToString("")?.hashCode() ?: 0
    }

    companion object {
        const val USER_SELECTED = 1
        const val USER_NO_SELECTED = 0
    }
}
