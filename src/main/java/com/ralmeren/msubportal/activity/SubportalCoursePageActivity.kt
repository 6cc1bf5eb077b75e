/*
 * Shows a sub-portal's course catalogue as tabs: a first tab listing every course, then one tab
 * per visible catalogue. The presenter loads the data and drives this view through beginLoad,
 * initPageInfo, loadCourseListFinish and loadCourseListFail, which switch the state view between
 * loading, content and error, and retrying asks the presenter to load again. Once the tabs exist,
 * the first entry of the presenter's mIds, if present, is read as a tab index to preselect.
 */
package com.ralmeren.msubportal.activity

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.huawei.common.utils.EmptyHelper
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.contract.ISubportalCoursePageView
import com.ralmeren.msubportal.fragment.SubportalCourseGroupFragment
import com.ralmeren.msubportal.fragment.SubportalCourseListFragment
import com.ralmeren.msubportal.model.CourseInfoBean
import com.ralmeren.msubportal.model.CoursesListsBean
import com.ralmeren.msubportal.model.SubportalTabPageBean
import com.ralmeren.msubportal.presenter.SubportalCoursePagePresenter
import kotlinx.android.synthetic.main.activity_subportal_all_course.*

/**
 * 子门户  所有课程页面
 */

class SubportalCoursePageActivity : BaseMvpActivity<SubportalCoursePagePresenter>(),
        ISubportalCoursePageView {
    
    override fun initViews() {
    }
    
    override fun getLayoutResID(): Int {
        return R.layout.activity_subportal_all_course
    }

    override fun initListeners() {
        state_view.setOnRetryListener {
            mPresenter.loadPageData()
        }
        this.titleView.leftImageButton.setOnClickListener { onBackPressed() }
    }

    override fun initPresenter(): SubportalCoursePagePresenter {
        return SubportalCoursePagePresenter()
    }

    override fun initPageInfo(subportalTabPageBean: SubportalTabPageBean?) {
        // A missing page bean or title leaves the title empty.
        this.titleView.centerTextView.text = subportalTabPageBean?.title ?: ""
    }

    override fun loadCourseListFinish(coursesListsBeanList: MutableList<CoursesListsBean>) {
        // 显示正常
        state_view.showNormal()
        // Filters in place so the pager and getAllCourses both use the trimmed list; for example
        // entries [A, null, hidden B, C] become [A, C].
        val iterator = coursesListsBeanList.iterator()
        while (iterator.hasNext()) {
            val value = iterator.next().value
            if (value == null){
                iterator.remove()
            }else if (value.hidden){
                // 过滤隐藏的Tab
                iterator.remove()
            }
        }

        // 设置 ViewPager
        this.view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
            override fun getItem(position: Int): Fragment {
                // Position 0 is the extra all-courses tab, so catalogue tabs are shifted by one:
                // position 2 reads coursesListsBeanList[1]. The !! holds because null values were
                // removed above.
                return if (position == 0){
                    // 所有课程
                    SubportalCourseListFragment.newInstance(getAllCourses(coursesListsBeanList))
                }else{
                    // 指定 Fragment
                    val catalogBean = coursesListsBeanList[position -1].value!!
                    SubportalCourseGroupFragment.newInstance(catalogBean)
                }
            }

            override fun getCount(): Int {
                // One page more than the catalogues: two visible catalogues give three tabs.
                return coursesListsBeanList.size + 1
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return if (position == 0){
                    // 所有课程
                    getString(R.string.v2_all)
                }else{
                    // 指定 Fragment
                    val catalogBean = coursesListsBeanList[position -1].value!!
                    catalogBean.catalogNameZh
                }
            }
        }

        // setupWithViewPager builds the tabs from getCount and getPageTitle, so it has to come
        // after the adapter is set.
        this.tab_layout.setupWithViewPager(this.view_pager)
        this.tab_layout.visibility = View.VISIBLE // 重新显示出来
        // 处理外部的跳转 需要 课程目录的 index
        val mIds = mPresenter.mIds
        if (mIds != null && mIds.size > 0){
            // The first id must be a numeric string; anything else throws NumberFormatException.
            val comIndex = Integer.parseInt(mIds[0] as String)
            // The index counts the all-courses tab, so 0 selects it and 1 the first catalogue; an
            // index not below tabCount is ignored.
            if (this.tab_layout.tabCount > comIndex){
                // 说明是有效的 获取到指定 tab 然后 选中它
                this.tab_layout.postDelayed({
                    this.tab_layout.getTabAt(comIndex)?.select()
                },100)
            }
        }
    }

    override fun loadCourseListFail(e: Throwable) {
        // The state view's retry listener set in initListeners reloads from here.
        state_view.showError()
    }

    override fun beginLoad() {
        state_view.showLoading()
    }

    /**
     * 汇总所有目录下的课程，子目录有课程时优先使用子目录的课程
     * @param [coursesListsBeanList]
     * @return List<CourseInfoBean>
     */
    fun  getAllCourses( coursesListsBeanList:List<CoursesListsBean>):List<CourseInfoBean>{
        // For each non-null catalogue, courses gathered from all its subcatalogues replace the
        // catalogue's own courses, which are used only when the subcatalogues yield none. Example:
        // X with own [a] and subcatalogues holding [b] and [c] gives [b, c]; Y with empty
        // subcatalogues and own [d] gives [d]; the result is [b, c, d], with duplicates kept.
        val result = ArrayList<CourseInfoBean>()
        for (value in coursesListsBeanList) {
            if (value.value ==null){
                // 不存在则跳过
               continue
            }
            val subTempCourse = ArrayList<CourseInfoBean>()
            if (EmptyHelper.isNotEmpty(value.value!!.subcatalog)){
                for (subcatalogBean in value.value!!.subcatalog) {
                    // Null subcatalogue entries and entries whose value is null are skipped.
                    if (subcatalogBean?.value != null){
                        if (EmptyHelper.isNotEmpty(subcatalogBean.value!!.courseInfoBeans)){
                            subTempCourse.addAll(subcatalogBean.value!!.courseInfoBeans)
                        }
                    }
                }
            }
            // 如果子列表内有  则使用子列表的数据
            if (EmptyHelper.isNotEmpty(subTempCourse)){
                result.addAll(subTempCourse)
            }else{
                // 否则使用本目录的课程
                if (EmptyHelper.isNotEmpty(value.value!!.courseInfoBeans)){
                    result.addAll(value.value!!.courseInfoBeans)
                }
            }
        }
        return result
    }
}
