/*
 * Holds a case block's case_id, filled in by Gson, and compares instances by that id.
 */
package com.huawei.common.base.model.course

import com.google.gson.annotations.SerializedName

class CaseViewData : BlockData() {

    @SerializedName("case_id")
    var caseId: String? = null
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other is CaseViewData) {
            // An instance whose caseId is null is never equal to anything, not even itself.
            return caseId != null && (caseId).equals(other.caseId)
        }
        return false
    }

}
