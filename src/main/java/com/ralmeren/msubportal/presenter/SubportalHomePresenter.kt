/*
 * Drives a subportal home screen: initData reads the subportal id and a tab link from the bundle,
 * parses the link into a tab name, a course id list and a post id, then requests the home page.
 * When the page arrives, goToSubPortalTabPage uses the parsed tab name to open a matching tab, the
 * view is told the page loaded, and the first index-type tab is fetched and cached in
 * subportalHomeTabPageData. The other methods build search requests for recommended items and
 * start list screens. Parsing must run before loadHomeData, since the tab jump reads the fields
 * that parsing sets.
 */
package com.ralmeren.msubportal.presenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseApplication
import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.activity.MoreCourseActivity
import com.ralmeren.msubportal.api.SubportalApi
import com.ralmeren.msubportal.contract.IsubportalHomeView
import com.ralmeren.msubportal.contract.RecommendDataSource
import com.ralmeren.msubportal.model.CourseInfoBean
import com.ralmeren.msubportal.model.RecommendedBean
import com.ralmeren.msubportal.model.SubpagesContentBean
import com.ralmeren.msubportal.model.SubportalHomeTabPageData
import com.ralmeren.msubportal.model.SubportalMainPageData
import com.ralmeren.msubportal.util.SubportalRouter
import com.ralmeren.utils.other.ShareUtils

import io.reactivex.functions.Consumer

class SubportalHomePresenter : BaseRxPresenter<IsubportalHomeView>() {

    private val subportalApi: SubportalApi by lazy {
        SubportalApi.getInstance()
    }
    var subportalId: String? = null
    /**
     * Holds the tab id from the link as text; goToSubPortalTabPage compares it with each tab's
     * numeric id turned into a string.
     */
    private var mTabName: String? = null
    /**
     * Course ids taken from the "index=" part of the link and passed on when a courses tab is
     * opened.
     */
    private var mIds: ArrayList<String>? = null
    var subportalHomeTabPageData: SubportalHomeTabPageData? = null
    private var mPostId: String? = null


    /**
     * With a null bundle nothing is parsed, loaded or tracked.
     */
    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            subportalId = bundle.getString("subportal_id")
            // The empty default makes parseSubPortalTabLink do nothing when no link is passed.
            parseSubPortalTabLink(bundle.getString("subportal_url", ""))
            loadHomeData()

            val shareSubportalUrl = ShareUtils.getShareSubportalUrl(subportalId)
            EventTrack.visit(shareSubportalUrl)
        }
    }

    /**
     * 解析子平台tab Link
     */
    fun parseSubPortalTabLink(link: String?) {
        // Example: "x?tab_name=12&index=3-4-&post_id=9" yields tab name "12", ids ["3","4"] (the
        // trailing empty piece is dropped) and post id "9".
        if (link != null && link.isNotEmpty()) {
            val split = link.split("&")
            for (s in split) {
                // Uses contains with a ".*" regex, so text before "tab_name=" in the same piece,
                // such as a URL path, is removed too.
                if (s.contains("tab_name=")) {
                    mTabName = s.replace(".*tab_name=".toRegex(), "")
                } else if (s.startsWith("index=")) {
                    val ids = s.replace("index=".toRegex(), "")
                    val courseIds = ids.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    mIds = ArrayList(courseIds.toList())
                } else if (s.startsWith("post_id=")) {
                    mPostId = s.replace("post_id=".toRegex(), "")
                }
            }
        }
    }


    fun loadHomeData() {
        // The view enters its loading state before the request; each outcome below ends it with
        // loadComplete or loadFailed.
        mView.beginLoad()
        addDisposableObserver(subportalApi.getSubportalHomePage(subportalId)
            .subscribe({ subportalMainPageData ->
                if (subportalMainPageData.subpages_content != null) {
                    // The tab jump is tried before the view gets the page data.
                    goToSubPortalTabPage(subportalMainPageData.subpages_content)
                    mView.loadPageIndexDatafinish(subportalMainPageData)
                    mView.loadComplete()
                    loadSubportalIndexData(subportalMainPageData)
                } else {
                    // A page without subpages_content is reported as a failure with an empty
                    // exception.
                    mView.loadFailed(Exception())
                }

            }, { throwable ->
                mView.loadFailed(throwable)
            })
        )
    }

    private fun loadSubportalIndexData(subportalHomePageData: SubportalMainPageData) {
        // Only the first index-type tab found in the map's iteration order is loaded.
        for (o in subportalHomePageData.subpages_content.keys) {
            val portalTabPageBean = subportalHomePageData.subpages_content[o]
            if (portalTabPageBean != null && "tab.IndexTabPage" == portalTabPageBean.tabpage_type) {
                loadSubportalIndexData(portalTabPageBean.id)
                break
            }
        }
    }


    private fun loadSubportalIndexData(id: Int) {
        addDisposableObserver(subportalApi.getSubportalHomeTab(id)
            .subscribe({ subportalHomeTabPageData ->
                this.subportalHomeTabPageData = subportalHomeTabPageData
                mView.loadHomeTabSuccess(this.subportalHomeTabPageData)
            }, { throwable ->
                mView.loadFailed(throwable)
            }))
    }


    fun getCourseInfoByIds(
        recommendedBean: RecommendedBean,
        isCourse: Boolean,
        dataSource: RecommendDataSource
    ) {

        val courseInfoList: MutableList<String> = ArrayList()

        // Each item becomes "course:<key>" or "program:<uuid>" by isCourse, unless aggregation_key
        // is set, which is used as it stands; for example key "abc" with isCourse gives
        // "course:abc".
        recommendedBean.value.courseInfoBeans.forEach {
            if (it.aggregation_key.isNullOrEmpty()) {
                var key: String
                key = if (isCourse) {
                    "course:${it.key}"
                } else {
                    "program:${it.uuid}"
                }
                courseInfoList.add(key)
            } else {
                courseInfoList.add(it.aggregation_key)
            }
        }
        addDisposableObserver(subportalApi.getSearchResults(courseInfoList)
            .subscribe(object : Consumer<List<CourseInfoBean>> {
                override fun accept(infos: List<CourseInfoBean>) {
                    // Results go to the data source with the same isCourse flag, while errors go
                    // to the view.
                    dataSource.updateSearchInfoBeans(infos, isCourse)
                }

            }, Consumer<Throwable> { throwable ->
                mView.loadFailed(throwable)
            }))
    }


    fun goToMoreCourse(
        courseInfoBeans: List<CourseInfoBean>,
        itemName: String,
        mContext: Context
    ) {
        val intent = Intent(mContext, MoreCourseActivity::class.java)
        // The list travels as a JSON string under "course_list".
        intent.putExtra("course_list", JSON.toJSONString(courseInfoBeans))
        intent.putExtra("item_name", itemName)
        mContext.startActivity(intent)
    }

    fun goToProgramList(
        courseInfoBeans: List<CourseInfoBean>,
        mContext: Context
    ) {
        // Only uuid, title and card image url are copied into each search result.
        val searchResults = mutableListOf<SearchResultData.SearchResult>()
        courseInfoBeans.forEach { courseInfoBean ->
            val searchResult = SearchResultData.SearchResult()
            searchResult.uuid = courseInfoBean.uuid
            searchResult.title = courseInfoBean.title
            searchResult.card_image_url = courseInfoBean.cardImageUrl
            searchResults.add(searchResult)
        }
        SubportalRouter.showProgramList(mContext, JSON.toJSONString(searchResults))
    }


    fun goToSubPortalTabPage(subpagesContentBean: SubpagesContentBean?) {

        // With no tab name in the link, or no tabs, the home page stays as it is.
        if(mTabName.isNullOrEmpty() || subpagesContentBean == null) {
            return
        }

        for (entry in subpagesContentBean.entries) {
            val portalTabPageBean = entry.value
            portalTabPageBean?.let {
                val id = it.id.toString()
                // For example a tab with id 12 matches a tab name of "12".
                if (TextUtils.equals(id, mTabName)) {
                    val tabpageType = portalTabPageBean.tabpage_type
                    if ("tab.DiscussionTabPage" == tabpageType) {
                        mView.showSubportalDiscussion(subportalId, id, mPostId)
                    } else if ("tab.CoursesTabPage" == tabpageType) {
                        mView.showSubportalCourses(
                            portalTabPageBean,
                            subportalId,
                            mIds
                        )
                    } else if ("tab.IndexTabPage" == tabpageType) {
                        // The index tab is the home page itself, so only a log line is written.
                        Log.i("tiaoshi", "子平台首页")
                    } else {
                        // Any other tab type only shows a short toast.
                        ToastUtils.toastShort(BaseApplication.getApplication() as Context?, R.string.edx_course_pc)
                    }
                    // Stops after the first matching tab.
                    return
                }
            }
        }
    }
}
