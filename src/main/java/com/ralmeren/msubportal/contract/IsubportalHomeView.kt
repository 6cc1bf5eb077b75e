/*
 * View contract for the subportal home screen, extending the shared MVP view interface. A
 * presenter reports index page data, recommended courses, home tab data and load progress (begin,
 * complete, failed) through it. It also asks the view to open a course list or a discussion post.
 */
package com.ralmeren.msubportal.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.msubportal.model.CourseInfoBean
import com.ralmeren.msubportal.model.SubportalHomeTabPageData
import com.ralmeren.msubportal.model.SubportalMainPageData
import com.ralmeren.msubportal.model.SubportalTabPageBean

interface IsubportalHomeView : BaseContract.IView {
    fun loadPageIndexDatafinish(subportalIndexPage: SubportalMainPageData)

    fun loadRecommendCourseSuccess(courseInfoBeans: List<CourseInfoBean>)

    fun showSubportalCourses(tabPageBean: SubportalTabPageBean?, subportalId: String?, mIds: ArrayList<String>?)

    fun showSubportalDiscussion(subportalId: String?, discussionid: String?, postid: String?)

    fun loadHomeTabSuccess(subportalHomeTabPageData: SubportalHomeTabPageData?)

    fun beginLoad()

    fun loadComplete()

    fun loadFailed(throwable: Throwable)
}
