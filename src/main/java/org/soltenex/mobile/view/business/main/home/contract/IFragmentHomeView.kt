/*
 * The home page view receives each section's data through its own callback, so sections can fill
 * in any order. Only the program section has a failure callback that carries the error. Most list
 * parameters are nullable, so implementations handle null as well as empty lists.
 */
package org.soltenex.mobile.view.business.main.home.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.model.data.course.SearchResultData
import org.soltenex.mobile.model.data.banner.HomeTopBannerModel
import org.soltenex.mobile.model.data.course.paging.PageBean
import org.soltenex.mobile.model.data.others.LiveItem
import org.soltenex.mobile.model.data.others.Playback
import org.soltenex.mobile.model.data.subportal.SubportalList

/**
 * The home ("discover") page: each section is filled by its own callback.
 */
interface IFragmentHomeView : BaseContract.IView {

    /**
     * The banner list is the only list parameter declared non-null.
     */
    fun getHomeBannerSuccess(bannerModelList: List<HomeTopBannerModel>)

    fun refreshSubportalSuccess(subportalLists: List<SubportalList>?)

    fun refreshProgramSuccess(programList: List<SearchResultData.SearchResult>?)

    fun refreshProgramListFailed(error: Throwable)

    fun refreshLiveListSuccess(liveItems: MutableList<LiveItem>?)

    fun refreshPlaybackList(playbackItems: MutableList<Playback>?)

    fun refreshHotCourseList(hotCourses: List<SearchResultData.SearchResult>?)

    fun refreshNewCourseList(newCourses: List<SearchResultData.SearchResult>?)

    fun refreshLearningCourseSuccess(pageBeans: List<PageBean>?)

    fun setUnreadMessageNumber(number: Int)

    fun onLogout()
}
