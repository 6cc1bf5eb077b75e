/*
 * Shows the course list passed to the constructor. Each row has the title, the formatted start
 * date, a level-type label on a colour from LevelTypeUtil, and the card image. A tap converts the
 * CourseInfoBean into search-result form with covertToSearchResultData, so the shared BaseRouter
 * can open the matching detail screen.
 */
package com.ralmeren.msubportal.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.constants.BaseRouter
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.model.CourseInfoBean
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.LevelTypeUtil

class SubportalCourseListAdapter (courseInfoBeans: List<CourseInfoBean>?) :
    BaseQuickAdapter<CourseInfoBean?, BaseViewHolder?>(R.layout.item_subportal_course, courseInfoBeans) {
    /**
     * Sets up the click listener action for the list item.
     * Calls showResourceDetailByType with the appropriate parameters to show more details of the selected resource.
     */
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
    /******************************************* BaseQuickAdapter相关  */
    override fun convert(helper: BaseViewHolder, item: CourseInfoBean?) {

        // A null item binds nothing, so a recycled row keeps whatever it showed before.
        if (item != null) {
            helper.setText(R.id.titleTv, item.title)
                .setText(R.id.startTv, DateUtil.DateString2formatStringedx(item.start))
            val levelTypeString = LevelTypeUtil.getLevelTypeString(mContext, item.levelType)
            val levelTypeColor = LevelTypeUtil.getLevelTypeColor(mContext, item.levelType)
            // The !! makes a null colour throw, so every levelType reaching this adapter must map
            // to a colour.
            helper.setText(R.id.type_tv, levelTypeString)
                .setBackgroundColor(R.id.type_tv, levelTypeColor!!)

            val view = helper.getView<View>(R.id.courseImv) as ImageView
            val url = getImageUrlForCourseInfoBean(item)
            GlideUtils.loadIamgeView(mContext, url, view)
        }
    }

    /**
     * A null cardImageUrl becomes "", so GlideUtils always gets a non-null string; any other value
     * is passed through unchanged.
     */
    private fun getImageUrlForCourseInfoBean(courseInfoBean: CourseInfoBean): String {
        if (courseInfoBean.cardImageUrl == null) {
            return ""
        }
        return courseInfoBean.cardImageUrl
    }
}
