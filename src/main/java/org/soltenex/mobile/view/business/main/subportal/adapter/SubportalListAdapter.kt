/*
 * Binds each subportal entry to a row showing its title and rounded logo, and opens that
 * subportal's home page when the row is tapped.
 */
package org.soltenex.mobile.view.business.main.subportal.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.constants.BaseRouter
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.UrlUtil
import com.ralmeren.utils.tools.StringUtil

import kotlinx.android.synthetic.main.row_subportal_list_item.view.*

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.subportal.SubportalList

class SubportalListAdapter(layoutResId: Int = R.layout.row_subportal_list_item): BaseQuickAdapter<SubportalList, BaseViewHolder>(layoutResId) {
    init {
        // Registered once at construction. The item is looked up by the tapped position, and
        // navigation is skipped if getItem yields null.
        setOnItemClickListener { adapter, view, position ->
            getItem(position)?.let {
                BaseRouter.goToSubportalHomePage(mContext, it.pageId)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SubportalList?) {
        // A null item binds nothing, so the row keeps whatever the recycled view last showed.
        item?.run {
            val title = StringUtil.getTitle(subportalTitle, subportalTitleEn)
            val logo = UrlUtil.appendSubportalImageUrl(logoImageUrl)
            helper.itemView.run {
                tv_title.text = title
                GlideUtils.loadsmallImageViewWithCornerRadius(mContext, logo, iv_logo)
            }
        }
    }
}
