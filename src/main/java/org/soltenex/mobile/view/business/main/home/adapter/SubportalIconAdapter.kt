/*
 * Lists the sub-portal entries on the home page. convert fills each row. The entry whose pageId
 * equals ALL_SUBPORTAL_PAGE_ID gets the "more" string and icon. Any other entry gets a title
 * picked by StringUtil.getTitle from its two titles, and its logo is loaded through UrlUtil and
 * GlideUtils. The click listener set in init opens an entry's sub-portal home through BaseRouter,
 * or starts SubPortalListActivity for the "more" entry.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import android.content.Intent
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.constants.BaseRouter
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.UrlUtil
import com.ralmeren.utils.tools.StringUtil
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.subportal.SubportalList
import org.soltenex.mobile.view.business.main.home.adapter.SubportalBannerAdapter.Companion.ALL_SUBPORTAL_PAGE_ID
import org.soltenex.mobile.view.business.main.subportal.SubPortalListActivity

/**
 * The sub-portal entries of the home page: logo and title; a tap opens that sub-portal's home.
 * The entry with page id ALL_SUBPORTAL_PAGE_ID reads "More" and opens the list of all of them.
 */
class SubportalIconAdapter : BaseQuickAdapter<SubportalList, BaseViewHolder>(R.layout.item_subportal_icon) {

    init {
        setOnItemClickListener { _, _, position ->
            getItem(position)?.let {
                if (it.pageId == ALL_SUBPORTAL_PAGE_ID) {
                    // The "more" entry is filtered out so the full list holds only real
                    // sub-portals.
                    val subPages = data.filter { item -> item.pageId != ALL_SUBPORTAL_PAGE_ID }
                    val intent = Intent(mContext, SubPortalListActivity::class.java)
                    // The list travels as a JSON string in the "subportal_list" extra, written by
                    // fastjson from SubportalList's getters.
                    intent.putExtra("subportal_list", JSON.toJSONString(subPages))
                    mContext.startActivity(intent)
                } else {
                    BaseRouter.goToSubportalHomePage(mContext, it.pageId)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SubportalList?) {
        // A null item returns early, leaving the row's views as they were.
        item ?: return
        val logo = helper.getView<ImageView>(R.id.iv_logo)
        if (item.pageId == ALL_SUBPORTAL_PAGE_ID) {
            helper.setText(R.id.tv_title, R.string.more)
            logo.setImageResource(R.drawable.icon_hea_more)
        } else {
            helper.setText(R.id.tv_title, StringUtil.getTitle(item.subportalTitle, item.subportalTitleEn))
            GlideUtils.loadsmallImageViewWithCornerRadius(mContext, UrlUtil.appendSubportalImageUrl(item.logoImageUrl), logo)
        }
    }
}
