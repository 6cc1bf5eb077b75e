/*
 * Binds a multi-type search condition list: expandable filter groups with their child options, a
 * heading and chips for chosen conditions, and toggle rows. Each model reports its view type
 * through getItemType. The init block maps those types to layouts, and convert casts the item by
 * that type and fills the row. User toggles flow out through the listener given to
 * setOnCheckChangeListener. mBindingSwitch keeps changes made by binding itself from being
 * reported.
 */
package com.huawei.common.business.search.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.R
import com.huawei.common.business.search.listener.OnCheckedChangeListener
import com.huawei.common.business.search.model.FilterChild
import com.huawei.common.business.search.model.FilterParent
import com.huawei.common.business.search.model.SelectContent
import com.huawei.common.business.search.model.SwitchItem
import com.huawei.common.utils.ScreenUtil
import com.huawei.common.widget.other.SwitchButton

/**
 * 搜索条件页的列表适配器
 */
class ConditionPageAdapter(data: List<MultiItemEntity>) :
    CollapseThreeQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * View type ids returned by the models' getItemType and registered in init; they must stay
     * distinct, since convert picks its branch by this value alone.
     */
    companion object {
        const val TYPE_FILTER_PARENT = 0
        const val TYPE_FILTER_CHILD = 1
        const val TYPE_SELECT_TITLE = 2
        const val TYPE_SELECT_CONTENT = 3
        const val TYPE_SWITCH_ITEM = 4
    }

    /**
     * Receives user toggles of switch rows; while it is null, toggles are simply dropped.
     */
    private var mCheckListener: OnCheckedChangeListener? = null

    /**
     * True only while convert sets a switch's checked state, so the change callback can tell
     * binding apart from a user tap.
     */
    private var mBindingSwitch = false

    fun setOnCheckChangeListener(checkListener: OnCheckedChangeListener){
        mCheckListener = checkListener
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            TYPE_FILTER_PARENT -> {
                // The cast throws if a row's type id and class disagree. The more label shows only
                // with over three children: 4 children show it, while 3 or a null list (counted as
                // 0) hide it. The divider above is hidden on row 0.
                item as FilterParent?
                helper.setText(R.id.tv_title, item?.title)
                .setVisible(R.id.top_line, helper.adapterPosition != 0)
                    .setVisible(R.id.tv_more, (item?.subItems?.size ?: 0) > 3)
                val textView = helper.getView<TextView>(R.id.tv_more)
                // The arrow follows the expansion state, and a null item counts as collapsed.
                val drawableRight = if (item?.isExpanded == true){
                    ContextCompat.getDrawable(mContext, R.drawable.ic_expand_less_black_12dp)
                }else{
                    ContextCompat.getDrawable(mContext, R.drawable.ic_expand_more_black_12dp)
                }
                // setCompoundDrawables draws a drawable only inside its bounds, so they are set to
                // its minimum size first.
                drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
                textView.setCompoundDrawables(null, null, drawableRight, null)
            }
            TYPE_FILTER_CHILD -> {
                item as FilterChild?
                helper.setText(R.id.content, item?.classficationItem?.text)
            }
            // The heading reuses the parent layout with the more label and divider hidden; the
            // item itself is not read.
            TYPE_SELECT_TITLE -> {
                helper.setText(R.id.tv_title, R.string.select_condition)
                    .setVisible(R.id.tv_more, false)
                    .setVisible(R.id.top_line, false)
            }

            TYPE_SELECT_CONTENT -> {
                // A chosen condition is drawn as a highlighted chip with a delete icon on the
                // right. A null item leaves the recycled row as it was.
                item as SelectContent?
                item?.let { itemObj->
                    helper.setText(R.id.content, itemObj.selectText)
                        .setBackgroundRes(R.id.content, R.drawable.bg_select_item)
                        .setTextColor(R.id.content, ContextCompat.getColor(mContext, R.color.edx_brand_primary_base))
                    val textView = helper.getView<TextView>(R.id.content)
                    // A gap of 5 is passed through ScreenUtil.dip2px before it is used as the icon
                    // padding.
                    textView.compoundDrawablePadding = ScreenUtil.dip2px(mContext, 5f)
                    val drawableRight = ContextCompat.getDrawable(mContext, R.drawable.search_conditon_delete)
                    drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
                    textView.setCompoundDrawables(null, null, drawableRight, null)
                }
            }

            TYPE_SWITCH_ITEM -> {
               item as SwitchItem?
                item?.let { itemObj->
                    val textRes = when(itemObj.switchType){
                        SwitchType.PRICED -> R.string.edx_price_only
                        SwitchType.CERT -> R.string.edx_certificate_only
                        SwitchType.PUBLIC -> R.string.edx_public_only
                        SwitchType.FEATURED -> R.string.edx_featured
                    }
                    val switchViewBtn = helper.getView<SwitchButton>(R.id.switchBtn)
                    // The callback is replaced on every bind so that it carries this row's
                    // switchType and not that of an earlier item shown in the recycled view.
                    switchViewBtn.setOnCheckedChangeListener { view, checked ->
                        if (!mBindingSwitch) {
                            mCheckListener?.onCheckedChanged(view,itemObj.switchType,checked)
                        }
                    }
                    // The flag is raised around setChecked so that any change callback fired by
                    // binding is not passed on to mCheckListener.
                    mBindingSwitch = true
                    helper.setText(R.id.titleTv, textRes)
                        .setChecked(R.id.switchBtn, itemObj.checked)
                    mBindingSwitch = false
                }
            }
        }
    }

    init {

        // The select title reuses the parent layout and the select content reuses the child
        // layout, so each pair depends on the same view ids.
        addItemType(TYPE_FILTER_PARENT, R.layout.layout_filter_parent)
        addItemType(TYPE_FILTER_CHILD, R.layout.layout_filter_child)
        addItemType(TYPE_SELECT_TITLE, R.layout.layout_filter_parent)
        addItemType(TYPE_SELECT_CONTENT, R.layout.layout_filter_child)
        addItemType(TYPE_SWITCH_ITEM,R.layout.item_switch)

    }

    /**
     * Tells which toggle a switch row stands for; it is handed back through the check listener.
     */
    enum class SwitchType {
        PRICED, CERT, PUBLIC, FEATURED
    }
}
