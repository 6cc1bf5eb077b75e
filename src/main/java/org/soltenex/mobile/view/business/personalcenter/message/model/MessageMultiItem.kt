/*
 * Pairs a message with a layout type so a multi-layout list adapter can choose each row's view.
 */
package org.soltenex.mobile.view.business.personalcenter.message.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import org.soltenex.mobile.model.data.message.MessageData

data class MessageMultiItem(val message: MessageData, //多布局类型
                            val type:Int): MultiItemEntity {

    override fun getItemType(): Int = type

}
