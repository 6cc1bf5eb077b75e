/*
 * Shows one course group as a pager of course lists with a matching row of pill-shaped tabs. A
 * ValueBeanX passed through newInstance is read back in onCreate, and its subcatalog list decides
 * the pages: page 0 gathers the courses of every subcatalog, and each later page shows one
 * subcatalog. onViewCreated builds the pager adapter, then one tab per page with a custom
 * TextView. It then wires a page listener and a tab listener, so selecting either one moves the
 * other and restyles the tab text and outline. getCourseListByPosition supplies the list for each
 * page as the pager creates it.
 */
package com.ralmeren.msubportal.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.huawei.common.utils.EmptyHelper
import com.ralmeren.base.BaseFragment
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.adapter.SubportalCourseListAdapter
import com.ralmeren.msubportal.model.CourseInfoBean
import com.ralmeren.msubportal.model.SubcatalogBean
import com.ralmeren.msubportal.model.ValueBeanX

class SubportalCourseGroupFragment : BaseFragment() {

    /**
     * Group data read from the arguments; it is null when there were no arguments or the key held
     * nothing.
     */
    private var mValueBeanX: ValueBeanX? = null
    /**
     * Subcatalogs of mValueBeanX; null or empty means the group is shown as a single page or as
     * none.
     */
    private var mSubcatalogBeanList: List<SubcatalogBean>? = null

    private var rootView: View? = null//内部公用的布局

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The nullable cast accepts a missing value, which leaves both mValueBeanX and the
            // subcatalog list null.
            mValueBeanX = arguments!!.getSerializable(EXTRA_COURSE_GROUP_DATA) as ValueBeanX?
            mValueBeanX?.let {
                mSubcatalogBeanList = it.subcatalog
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated once and returned again while the view lives.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_subportal_course_group, container, false)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cached view here makes onCreateView inflate a new layout when the fragment
        // comes back from the back stack.
        rootView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears tabs left from an earlier view before the loop below adds one tab per page.
        requireView().findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()

        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = object : PagerAdapter() {

            // With subcatalogs there is one page for each subcatalog plus the leading all page, so
            // 3 subcatalogs give 4 pages. Without subcatalogs, one page appears only if the group
            // itself has courses.
            override fun getCount(): Int {
                if (EmptyHelper.isEmpty(mSubcatalogBeanList)) {
                    return if (mValueBeanX != null && EmptyHelper.isNotEmpty(mValueBeanX?.courseInfoBeans)) 1 else 0
                }
                return mSubcatalogBeanList!!.size + 1//全部
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Each page is a fresh RecyclerView built in code. It is added to the container
                // and returned as the key that isViewFromObject compares by identity.
                val recyclerView = RecyclerView(mContext)
                recyclerView.layoutManager = LinearLayoutManager(mContext)
                recyclerView.addItemDecoration(
                    DividerItemDecoration(
                        mContext,
                        DividerItemDecoration.VERTICAL
                    )
                )
                recyclerView.adapter = SubportalCourseListAdapter(getCourseListByPosition(position))
                container.addView(recyclerView)
                return recyclerView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Page 0 uses the all string and page n takes the Chinese catalog name of
                // subcatalog n-1. With no subcatalogs the tab count is at most 1, so only position
                // 0 is asked for and the list is never indexed.
                return if (position == 0) getString(R.string.v2_all) else mSubcatalogBeanList!![position - 1].value.catalog_name_zh
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }
        }

        requireView().findViewById<ViewPager>(R.id.view_pager)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // Keeps the tab row in step when the user swipes; the tab selection then fires
                // onTabSelected, which sets currentItem to the page already shown.
                override fun onPageSelected(position: Int) {
                    val tab = requireView().findViewById<TabLayout>(R.id.tab_layout)
                        .getTabAt(position)
                    tab?.select()
                }
            })

        // Tab i drives pager page i, so this count follows getCount's subcatalog-plus-"all" rule.
        // With no subcatalogs the tab count is taken from the pager's own count.
        val tabCount = if (EmptyHelper.isEmpty(mSubcatalogBeanList)) {
            viewPager.adapter?.count ?: 0
        } else {
            mSubcatalogBeanList!!.size + 1 //得带上全部
        }

        for (i in 0 until tabCount) {
            val textView = TextView(context)
            textView.textSize = 13f

            // 5dp and 10dp are converted to pixels for the current screen density and give the
            // vertical and horizontal padding.
            val padding: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5f,
                mContext.resources.displayMetrics
            ).toInt()
            val padding2: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                mContext.resources.displayMetrics
            ).toInt()
            textView.setPadding(padding2, padding, padding2, padding)

            textView.gravity = Gravity.CENTER

            textView.text = requireView().findViewById<ViewPager>(R.id.view_pager).adapter?.getPageTitle(i)
            // Tab 0 starts selected, so it gets the selected colours here. The tab listener is
            // added after this loop, so it is not called for this first selection.
            if (i == 0) {
                textView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.edx_brand_primary_base
                    )
                )
                textView.setBackgroundResource(R.drawable.bg_round_corner_white_bg_blue_stroke)
            } else {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.x8A8A8A))
                textView.setBackgroundResource(R.drawable.bg_round_corner_white_bg_gray_stroke)
            }

            // The second argument selects only the first tab as it is added.
            requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(
                requireView().findViewById<TabLayout>(R.id.tab_layout).newTab()
                    .setCustomView(textView), i == 0
            )
        }

        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Restyles the chosen tab's text and outline as selected, then turns the pager to the
            // same index.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) {
                    return
                }
                val textView = tab.customView
                textView?.let {
                    if (it is TextView) {
                        it.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.edx_blue
                            )
                        )
                        it.setBackgroundResource(R.drawable.bg_round_corner_white_bg_blue_stroke)

                    }
                }
                requireView().findViewById<ViewPager>(R.id.view_pager).apply {
                    currentItem = tab.position
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            // Returns the tab to the grey text and outline used for tabs that are not selected.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab == null || tab.customView == null) {
                    return
                }
                val textView = tab.customView as TextView
                textView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.x8A8A8A
                    )
                )
                textView.setBackgroundResource(R.drawable.bg_round_corner_white_bg_gray_stroke)
            }

        })

    }

    /**
     * Builds the list shown on one page. Page 0 joins the courses of every subcatalog in order, so
     * subcatalogs with 2 and 3 courses give 5. If that sum is empty, page 0 falls back to the
     * group's own course list. Page n takes the courses of subcatalog n-1, and an index outside
     * the list gives an empty list.
     */
    private fun getCourseListByPosition(position: Int): MutableList<CourseInfoBean> {
        val courseInfoBeanList = mutableListOf<CourseInfoBean>()
        if (position == 0) {
            //全部
            val courseInfoBeanList2 = mutableListOf<CourseInfoBean>()
            for (i in 0 until (mSubcatalogBeanList?.size ?: 0)) {
                val valueBeanX = mSubcatalogBeanList!![i].value
                if (valueBeanX != null) {
                    if (EmptyHelper.isNotEmpty(valueBeanX.courseInfoBeans)) {
                        courseInfoBeanList2.addAll(valueBeanX.courseInfoBeans)
                    }
                }
            }
            if (EmptyHelper.isNotEmpty(courseInfoBeanList2)) {
                courseInfoBeanList.addAll(courseInfoBeanList2)
            } else {
                // Reached when no subcatalog holds courses; this covers the single page that
                // getCount returns for a group without subcatalogs.
                if (mValueBeanX != null) {
                    courseInfoBeanList.addAll(mValueBeanX!!.courseInfoBeans)
                }
            }
        } else {
            //根据数据类型获取
            if (position - 1 >= 0 && position - 1 < mSubcatalogBeanList!!.size) {
                val valueBeanX = mSubcatalogBeanList!![position - 1].value
                if (valueBeanX != null) {
                    if (EmptyHelper.isNotEmpty(valueBeanX.courseInfoBeans)) {
                        courseInfoBeanList.addAll(valueBeanX.courseInfoBeans)
                    }
                }
            }
        }
        return courseInfoBeanList

    }

    companion object {
        private const val EXTRA_COURSE_GROUP_DATA = "course_data"
        /**
         * Stores the group under the arguments key so that onCreate can read it back, including
         * after the fragment is recreated.
         */
        fun newInstance(valueBeanX: ValueBeanX): SubportalCourseGroupFragment {
            return SubportalCourseGroupFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_COURSE_GROUP_DATA, valueBeanX)
                }
            }
        }
    }


}
