/*
 * Shows a short preview of at most four CourseInfoBean entries, while the full list stays
 * available in allCourseResult. Callers go through updateSearchInfoBeans. It stores the whole
 * list, trims it to the first four, and hands the trimmed list to setData, which records isCourse
 * before replacing the adapter data. convert builds each image URL with UrlUtil.appendImageUrlHost
 * and binds the title and time info. It shows the type badge only in course mode. Tapping a row
 * routes to the detail screen for its converted search result.
 */
package com.ralmeren.msubportal.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.widget.image.RatioImageView
import com.ralmeren.constants.BaseRouter
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.model.CourseInfoBean
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.UrlUtil
import com.ralmeren.widget.other.LiveItemTimeInfoView
import com.ralmeren.widget.other.ResourceTypeView

class SubportalItemAdapter (layoutResId: Int = R.layout.item_subportal_content) :
    BaseQuickAdapter<CourseInfoBean?, BaseViewHolder?>(layoutResId) {
    /******************************************* 标记是否是课程列表 */
    private var isCourse = false

    /******************************************* 所有课程数据  */
    var allCourseResult: List<CourseInfoBean> = listOf()

    init {
        setOnItemClickListener { _, _, position ->
            getItem(position)?.let {
                BaseRouter.showResourceDetailByType(
                    mContext,
                    it.covertToSearchResultData()
                )
            }
        }
    }
    /**
     * Sets the adapter data based on the provided parameters.
     *
     * @param isCourse             flag indicating if it is a course
     * @param recommendListResults list of CourseInfoBean results to be displayed
     */
    private fun setData(isCourse: Boolean, recommendListResults: List<CourseInfoBean>) {
        // Set before setNewData, because that call refreshes the rows and convert reads isCourse
        // while rebinding.
        this.isCourse = isCourse
        setNewData(recommendListResults)
    }

    /******************************************* BaseQuickAdapter相关  */
    override fun convert(helper: BaseViewHolder, item: CourseInfoBean?) {
        if (item == null) {
            return
        }
        val imgUrl = UrlUtil.appendImageUrlHost(item.cardImageUrl)
        val itemview = helper.itemView
        val title = itemview.findViewById<TextView>(R.id.tv_program)
        title.text = item.title
        GlideUtils.loadIamgeView(mContext, imgUrl, itemview.findViewById<RatioImageView>(R.id.ivw_program))
        helper.getView<LiveItemTimeInfoView>(R.id.lv_info).setModel(item.covertToSearchResultData())
        val typeView = helper.getView<View>(R.id.type_tv) as ResourceTypeView
        typeView.visibility = if (isCourse) View.VISIBLE else View.GONE
        typeView.setResourceType(item.levelType)
    }

    /**
     * 保存全部数据，列表最多显示前4条
     */
    fun updateSearchInfoBeans(searchInfoBeans: List<CourseInfoBean>, isCourse: Boolean) {
        allCourseResult = searchInfoBeans
        val recommendListResults: List<CourseInfoBean>
        // For example, seven items show items 0 to 3, and four or fewer are shown in full. subList
        // returns a view backed by the caller's list, not a copy.
        if (searchInfoBeans.size > 4) {
            recommendListResults = searchInfoBeans.subList(0, 4)
            setData(isCourse, recommendListResults)
        } else {
            setData(isCourse, searchInfoBeans)
        }
    }
}
