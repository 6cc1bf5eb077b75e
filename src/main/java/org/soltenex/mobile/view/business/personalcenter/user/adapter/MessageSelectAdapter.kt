/*
 * Binds each FormOption as one checkable row that shows the option's value, and checks the row
 * whose key equals the stored selection.
 */
package org.soltenex.mobile.view.business.personalcenter.user.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.user.FormOption

class MessageSelectAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.edx_selectable_list_item) : BaseQuickAdapter<FormOption, BaseViewHolder>(layoutResId) {

    /**
     * Holds an option key, not display text. Setting it does not redraw rows already bound.
     */
    private var checkedText: String? = null

    fun setCheckedKey(checkedText: String) {
        this.checkedText = checkedText
    }

    override fun convert(helper: BaseViewHolder, item: FormOption?) {
        val isSelect = item?.key == checkedText
        helper.setText(R.id.tv_check, item?.value)?.setChecked(R.id.tv_check, isSelect)
    }
}
