/*
 * A data-class list entry that carries a reply flag and a possibly null EvaluateChild, and always
 * reports TYPE_RESPONSE_CHILD as its item type.
 */
package com.ralmeren.mcourse.views.introduce.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.mcourse.model.EvaluateChild

data class ResponseChild (val isReply: Boolean , val evaluateChild: EvaluateChild?) : MultiItemEntity {
    override fun getItemType(): Int {
        return AssessType.TYPE_RESPONSE_CHILD
    }
}
