/*
 * Shows a course's surveys in two tabs, to-do and done, each a SurveyListFragment inside a
 * ViewPager that is linked to a TabLayout. The presenter pushes results through the view-interface
 * methods. Each of these renames its tab with the number of lesson items and hands the list to the
 * matching fragment. The page fragments are created lazily and reuse any instance the fragment
 * manager restored, so the same object serves as the adapter's page and receives the presenter's
 * updates.
 */
package org.soltenex.mobile.view.business.spoc.survey

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.tabs.TabLayout
import com.ralmeren.base.BaseMvpActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleItemType
import org.soltenex.mobile.view.business.spoc.survey.contractor.ISurveyListActivityView
import org.soltenex.mobile.view.business.spoc.survey.fragment.SurveyListFragment
import org.soltenex.mobile.view.business.spoc.survey.presenter.SurveyListActivityPresenter

/**
 * 课程问卷列表
 */

class SurveyListActivity : BaseMvpActivity<SurveyListActivityPresenter>(), ISurveyListActivityView {
    /**
     * Index 0 is the to-do tab and index 1 is the done tab, matching the pager positions; each
     * string takes a count argument.
     */
    private val titleResIdArray: Array<Int> = arrayOf(R.string.spoc_survey_tab_todo, R.string.spoc_survey_tab_done)

    /**
     * The restored fragment is looked up first because FragmentPagerAdapter reuses its tagged
     * fragment after recreation and does not call getItem again, so a newly created instance would
     * get the data but never be shown.
     */
    private val surveyListTodo by lazy { findPagerFragment(0) ?: SurveyListFragment.newInstance(intent.extras, SurveyListFragment.STATUS_TODO) }
    private val surveyListDone by lazy { findPagerFragment(1) ?: SurveyListFragment.newInstance(intent.extras, SurveyListFragment.STATUS_DONE) }

    /**
     * Returns the page fragment that the pager restored after recreation, if any.
     */
    private fun findPagerFragment(position: Int): SurveyListFragment? {
        // Uses the tag FragmentPagerAdapter gives each page (pager id plus position); returns null
        // on a first launch or when the tagged fragment is not a SurveyListFragment.
        return supportFragmentManager.findFragmentByTag("android:switcher:${R.id.list_container}:$position") as? SurveyListFragment
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_spoc_survey_list
    }

    override fun initViews() {
        initViewPager()
    }

    override fun initListeners() {
        val titleView = findViewById<CommonTitleBar>(R.id.titleView)
        titleView.leftImageButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initPresenter(): SurveyListActivityPresenter {
        return SurveyListActivityPresenter()
    }

    /**
     * Touching both properties here creates any page fragment that does not exist yet, so both
     * tabs show the empty state.
     */
    override fun showEmptySurveyList() {
        surveyListTodo.showEmpty()
        surveyListDone.showEmpty()
    }

    override fun showTodoSurveyList(todoListSchedules: List<MultiItemEntity>) {
        // Only TYPE_SCHEDULE_LESSON entries are counted; for example, a list of 5 items holding 2
        // lessons labels the tab with 2.
        val count = todoListSchedules.filter {
            it.itemType == ScheduleItemType.TYPE_SCHEDULE_LESSON
        }.size
        findViewById<TabLayout>(R.id.tab_layout).apply {
            getTabAt(0)?.text = resources.getString(titleResIdArray[0], count)
        }
        surveyListTodo.showSchedule(todoListSchedules)
    }

    override fun showDoneSurveyList(doneListSchedules: List<MultiItemEntity>) {
        val count = doneListSchedules.filter {
            it.itemType == ScheduleItemType.TYPE_SCHEDULE_LESSON
        }.size
        findViewById<TabLayout>(R.id.tab_layout).apply {
            getTabAt(1)?.text = resources.getString(titleResIdArray[1], count)
        }
        surveyListDone.showSchedule(doneListSchedules)
    }

    /**
     * 初始化ViewPager及页面适配器
     */
    private fun initViewPager() {
        val viewPager = findViewById<ViewPager>(R.id.list_container)
        val fragmentManager = supportFragmentManager
        viewPager.adapter = ContentViewPagerAdapter(fragmentManager)
        // A limit equal to the page count keeps both pages attached, so switching tabs never
        // destroys the other fragment's view.
        viewPager.offscreenPageLimit = titleResIdArray.size
        // The tabs take their first titles from getPageTitle, so they show a count of 0 until the
        // presenter's results rename them.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
    }

    /**
     * With this behaviour only the visible page reaches the RESUMED state; the off-screen page
     * stays STARTED.
     */
    private inner class ContentViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> surveyListTodo
                1 -> surveyListDone
                else -> throw IndexOutOfBoundsException("position out size")
            }
        }

        /**
         * Tied to the title array, so positions stay within the 0 and 1 that getItem handles.
         */
        override fun getCount(): Int {
            return titleResIdArray.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return resources.getString(titleResIdArray[position], 0)
        }
    }
}
