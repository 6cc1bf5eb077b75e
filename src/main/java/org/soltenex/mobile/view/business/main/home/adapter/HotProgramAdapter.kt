/*
 * Shows up to ten program search results in a BaseQuickAdapter list, each with a title and a card
 * image. A tapped row opens the program introduction screen for its uuid. setDataList cuts longer
 * lists down and ignores null, which leaves the earlier data in place.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.constants.BaseRouter
import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.utils.common.GlideUtils

import org.soltenex.mobile.R

class HotProgramAdapter(layoutResId: Int = R.layout.item_program_content): BaseQuickAdapter<SearchResultData.SearchResult, BaseViewHolder>(layoutResId) {

    init {
        // Registered once in init; a null item at the tapped position is skipped.
        setOnItemClickListener { _, _, position ->
            val data = getItem(position)
            if (data != null) {
                BaseRouter.goToProgramIntroduceActivity(mContext, data.uuid)
            }
        }

    }

    fun setDataList(programList: List<SearchResultData.SearchResult>?) {
        if (programList != null) {
            // For example, 15 results show only items 0 to 9, through subList on the caller's
            // list.
            if (programList.size <= 10)
                setNewData(programList)
            else
                setNewData(programList.subList(0, 10))
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchResultData.SearchResult?) {
        // A null item passes a null title and a null image url on to the views.
        helper.setText(R.id.tv_program, item?.title)


        val imageView = helper.getView<ImageView>(R.id.ivw_program)
        GlideUtils.loadIamgeView(mContext, item?.card_image_url, imageView)

    }

}
