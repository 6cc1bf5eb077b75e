/*
 * An expandable list entry at level 0 that holds ResponseChild sub-items through
 * AbstractExpandableItem, along with an evaluation id, a reply flag and a non-null
 * EvaluationResponse. It reports TYPE_RESPONSE_PARENT, so a multi-type adapter can tell it apart
 * from child rows.
 */
package com.ralmeren.mcourse.views.introduce.model

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.mcourse.model.EvaluationResponse

class ResponseParent(val evaluationUuid: String?, val isReply: Boolean, val response: EvaluationResponse) : AbstractExpandableItem<ResponseChild>(), MultiItemEntity {
    override fun getLevel(): Int {
        return 0
    }

    override fun getItemType(): Int {
        return AssessType.TYPE_RESPONSE_PARENT
    }
}
