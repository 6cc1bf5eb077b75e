/*
 * Builds the list of a subportal's tab pages and binds each to a row showing a title and an icon.
 * setData keeps only the values that are SubportalTabPageBean and are not the index tab, are a
 * supported type and are not hidden. It sorts them by sort_order when there are two or more, then
 * passes them to setNewData. convert renders each row, choosing the icon by the row's adapter
 * position.
 */
package com.ralmeren.msubportal.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.model.SubpagesContentBean
import com.ralmeren.msubportal.model.SubportalTabPageBean
import com.ralmeren.utils.tools.StringUtil

class TabItemAdapter(layoutResId: Int = R.layout.item_subprotal_tab) : BaseQuickAdapter<SubportalTabPageBean, BaseViewHolder>(layoutResId) {


    /**
     * tab页面的图标资源
     */
    companion object {
        /**
         * Icons are matched by row position, not by tab type, so entry i is shown for the i-th tab
         * after sorting.
         */
        private val TAB_ICON_RESOURCE = intArrayOf(
                R.drawable.ic_subporatl_tab_all_exam,
                R.drawable.ic_subporatl_tab_all_program,
                R.drawable.ic_subporatl_tab_all_sence,
                R.drawable.ic_subporatl_tab_all_professor,
                R.drawable.ic_subporatl_tab_all_info,
                R.drawable.ic_subporatl_tab_all_member,
                R.drawable.ic_subporatl_tab_all_tain,
                R.drawable.ic_subporatl_tab_all_cource,
        )
    }


    fun setData(subcontentPean: SubpagesContentBean?) {
        val list = mutableListOf<SubportalTabPageBean>()
        subcontentPean?.entries?.forEach {
            val tabPage = it.value as? SubportalTabPageBean
            // A value that is not a SubportalTabPageBean gives null here and passes this check,
            // but then fails the isSupportType() == true test below, so it is dropped.
            if (tabPage?.tabpage_type != "tab.IndexTabPage") {
                if (tabPage?.isSupportType() == true && !tabPage.isHide_tab) {
                    tabPage.let { page ->
                        list.add(page)
                    }
                }
            }
        }
        //需要对数据进行重排
        if (list.size > 1) {
            list?.sortBy { it.sort_order }
        }
        setNewData(list)
    }


    override fun convert(helper: BaseViewHolder, item: SubportalTabPageBean?) {
        item?.let {
            val title = StringUtil.getTitle(item.title, item.title_en)
            // For example, position 3 gets the professor icon, and position 9, past the eight
            // entries, falls back to the course icon.
            val logoResoure = if (helper.adapterPosition < TAB_ICON_RESOURCE.size) TAB_ICON_RESOURCE[helper.adapterPosition] else R.drawable.ic_subporatl_tab_all_cource
            helper.setText(R.id.tv_title, title)
                    ?.setImageResource(R.id.iv_logo, logoResoure)
        }

    }
}
