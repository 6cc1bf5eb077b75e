/*
 * Loads one course tab of a subportal and gives the view a filtered course tree. initData reads
 * the tab bean, the subportal id and an id list from a Bundle, then calls loadPageData.
 * loadPageData needs both the tab and the id before it shows the page info and starts fetching.
 * The tab's top-level courses are turned into search keys for a second request. Its results
 * replace the course lists at the top level and the subcatalog level before loadCourseListFinish.
 * A failure in either request goes to loadCourseListFail.
 */
package com.ralmeren.msubportal.presenter

import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.base.service.ApiException
import com.huawei.common.utils.EmptyHelper
import com.ralmeren.msubportal.api.SubportalApi
import com.ralmeren.msubportal.contract.ISubportalCoursePageView
import com.ralmeren.msubportal.model.CourseInfoBean
import com.ralmeren.msubportal.model.CoursesListsBean
import com.ralmeren.msubportal.model.SubportalTabPageBean

class SubportalCoursePagePresenter : BaseRxPresenter<ISubportalCoursePageView>() {


    private var mSubPortalId: String? = null


    private var mSubportalTabPageBean: SubportalTabPageBean? = null

    /**
     * Lazy, so the API instance is obtained on the first request.
     */
    private val subportalApi: SubportalApi by lazy {
        SubportalApi.getInstance()
    }

    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            mSubportalTabPageBean = bundle.getSerializable("tab_info") as SubportalTabPageBean?
            mSubPortalId = bundle.getString("subportal_id")
            mIds = bundle.getStringArrayList("subportal_tab_group_index")
            loadPageData()
        }
    }

    var mIds: ArrayList<String>? = null

    fun loadPageData() {
        // If either value is missing, no request is made and the view gets an UnKnownException.
        if (mSubportalTabPageBean != null && !mSubPortalId.isNullOrEmpty()) {
            mView.initPageInfo(mSubportalTabPageBean!!)
            getCoursePageData()
        } else {
            mView.loadCourseListFail(ApiException.UnKnownException())
        }

    }

    private fun getCoursePageData() {
        mView.beginLoad()
        addDisposableObserver(
            subportalApi.getSubportalCourseTab(mSubportalTabPageBean?.id ?: 0)
                .subscribe({
                    // Collects only the courses directly under each list entry; subcatalog courses
                    // are left out of the search request but are still filtered against its
                    // results below.
                    val coursesLists = getAllCourses(it.coursesList)
                    updateCourseInfo(coursesLists, it.coursesList)

                }, {
                    mView.loadCourseListFail(it)
                })
        )
    }

    private fun updateCourseInfo(
        courseInfoBeans: List<CourseInfoBean>,
        coursesListsBeans: MutableList<CoursesListsBean>
    ) {
        // Builds one key per course: aggregation_key when it is non-empty, otherwise "course:"
        // plus key. For example, key "42" with an empty aggregation_key gives "course:42".
        // Duplicate keys are kept.
        val list = mutableListOf<String?>()
        courseInfoBeans.forEach { courseInfoBeans ->
            val aggregationKey = courseInfoBeans.aggregation_key
            if (aggregationKey.isNullOrEmpty()) {
                list.add("course:${courseInfoBeans.key}")
            } else {
                list.add(courseInfoBeans.aggregation_key)
            }
        }
        addDisposableObserver(subportalApi
            .getSearchResults(list)
            .subscribe({ results ->

                coursesListsBeans.forEach {

                    it.value?.let { value ->


                        value.subcatalog?.forEach {subcatalogBean->
                            subcatalogBean.value?.courseInfoBeans?.toList().apply {
                                subcatalogBean.value?.courseInfoBeans = filter(this, results).toMutableList()
                            }

                        }
                        value.courseInfoBeans?.toList().apply {
                            value.courseInfoBeans = filter(this, results).toMutableList()
                        }

                    }

                }
                // The same list instance is passed back after these in-place replacements.
                mView.loadCourseListFinish(coursesListsBeans)
            }, {
                mView.loadCourseListFail(it)
            }))

    }

    /**
     * Returns the search results whose key matches an input course, in input order, with repeated
     * equal results dropped by the LinkedHashSet. For example, inputs with keys [a, b] and results
     * [b, a, c] give the result objects for a and then b; c is dropped.
     */
    private fun filter(
        courseInfoBeans: List<CourseInfoBean>?,
        results: List<CourseInfoBean>
    ): List<CourseInfoBean> {

        val validSet = LinkedHashSet<CourseInfoBean>()
        courseInfoBeans?.forEach { courseInfoBean ->
            results.forEach { courseInfoBean2 ->
                if (courseInfoBean2.key == courseInfoBean.key) {
                    validSet.add(courseInfoBean2)
                }
            }

        }
        return validSet.toList()
    }

    /**
     * Entries with a null value or an empty course list add nothing.
     */
    private fun getAllCourses(coursesListsBeanList: List<CoursesListsBean>): List<CourseInfoBean> {
        val courseInfoBeans = mutableListOf<CourseInfoBean>()
        (coursesListsBeanList).forEach {
            it.value?.let {
                if (EmptyHelper.isNotEmpty(it.courseInfoBeans)) {
                    courseInfoBeans.addAll(it.courseInfoBeans)
                }

            }

        }
        return courseInfoBeans
    }
}
