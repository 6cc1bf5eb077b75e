/*
 * Wraps a possibly null EvaluationItem as a multi-type list entry whose item type is always
 * TYPE_EVALUATION.
 */
package com.ralmeren.mcourse.views.introduce.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.mcourse.model.EvaluationItem

class EvaluationItemType(val evaluationItem: EvaluationItem?) : MultiItemEntity {
    override fun getItemType(): Int {
        return AssessType.TYPE_EVALUATION
    }
}
