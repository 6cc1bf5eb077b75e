/*
 * Shows one learning type as a row of status tabs, and each tab is a LearningListFragment for that
 * type and one status. newInstance stores the type as an argument, which onViewCreated reads
 * before it builds the pager and observes the activity-scoped NumberViewModel. A count whose type
 * matches this fragment rewrites the title of a tab whose index is fixed per type and status. The
 * setTabNumber* indexes must follow the page order built in initViewPager. The tab strip also gets
 * middle dividers, a custom indicator and per-tab margins.
 */
package org.soltenex.mobile.view.business.main.myenrolling.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.huawei.common.utils.StringUtils
import com.ralmeren.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_course_status.*
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.main.myenrolling.model.NumberBean
import org.soltenex.mobile.view.business.main.myenrolling.model.NumberViewModel

class LearningStatusFragment : BaseFragment() {

  /**
   * This stays null until onViewCreated and is non-null after that.
   */
  var type: String? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

    return inflater.inflate(R.layout.fragment_course_status, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // If there are no arguments, the fragment falls back to type_course.
    type = arguments?.getString("COURSELIST_TYPE") ?: "type_course"
    initViewPager()

    // The ViewModel comes from the activity, so the activity and sibling fragments share it.
    // Observing with viewLifecycleOwner removes the observer once this view is destroyed.
    activity?.let {
      val viewModel = ViewModelProvider(it).get(NumberViewModel::class.java)
      viewModel.model.observe(viewLifecycleOwner, Observer<NumberBean> { courseBean ->
         setTabNumber(courseBean)
      })
    }
  }

  private fun initViewPager() {
    val fragmentList = ArrayList<LearningListFragment>()
    var tabList = resources.getStringArray(R.array.tab_course_learning_status).toList()
    if (type == null)
      type = "type_course"
    type?.let {
      // Page order per type: exam is all, completed, learning; spoc is all, learning, not_start,
      // completed; any other type is all, learning, completed. The matching title array must list
      // the same order.
      when (it) {
        "type_exam" -> {
          tabList = resources.getStringArray(R.array.tab_exam_learning_status).toList()
          fragmentList.add(LearningListFragment.newInstance(type!!, "type_all", false))
          fragmentList.add(LearningListFragment.newInstance(type!!, "type_completed", false))
          fragmentList.add(LearningListFragment.newInstance(type!!, "type_learning", false))
        }
        "type_spoc" -> {
          tabList = resources.getStringArray(R.array.tab_spoc_learning_status).toList()
          fragmentList.add(LearningListFragment.newInstance(type!!, "type_all", false))
          fragmentList.add(LearningListFragment.newInstance(type!!, "type_learning", false))
          fragmentList.add(LearningListFragment.newInstance(type!!, "type_not_start", false))
          fragmentList.add(LearningListFragment.newInstance(type!!, "type_completed", false))
        }
        else -> {
          fragmentList.add(LearningListFragment.newInstance(type!!, "type_all", false))
          fragmentList.add(LearningListFragment.newInstance(type!!, "type_learning", false))
          fragmentList.add(LearningListFragment.newInstance(type!!, "type_completed", false))
        }
      }
    }
    // Pages are nested in this fragment, so they are managed by childFragmentManager.
    containerView.adapter = SimpleFragmentAdapter(childFragmentManager, fragmentList, tabList)
    containerView.offscreenPageLimit = tabList.size
    tabLayout.setupWithViewPager(containerView)
    addVerticalDivider()
  }

  private fun addVerticalDivider() {
    // The cast relies on the first child of TabLayout being the LinearLayout that holds the tab
    // views.
    val linearLayout = tabLayout.getChildAt(0) as LinearLayout
    linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
    linearLayout.dividerDrawable = ContextCompat.getDrawable(mContext, R.drawable.shape_study_item_tab_divider)
    // This padding shortens each divider at its top and bottom.
    linearLayout.dividerPadding = resources.getDimensionPixelSize(R.dimen.dp_18)
    tabLayout.setSelectedTabIndicator(ContextCompat.getDrawable(mContext, R.drawable.shape_tab_blue_rectangle))
    setTabItemMargin(linearLayout)
  }

  @SuppressLint("PrivateResource")
  private fun setTabItemMargin(tabViewItem: LinearLayout) {
    try {
      val tabCount = tabLayout.tabCount
      if (tabCount >= 0) {
        for (i in 0..tabCount) {
          val childView = tabViewItem.getChildAt(i)
          var layoutParams = childView?.layoutParams?.let {
            it as LinearLayout.LayoutParams
          } ?: LinearLayout.LayoutParams(-1, -1)
          // Each tab view gets start and end margins from R.dimen.dp_10 and a transparent
          // background.
          layoutParams.marginStart = mContext.resources.getDimensionPixelSize(R.dimen.dp_10)
          layoutParams.marginEnd = mContext.resources.getDimensionPixelSize(R.dimen.dp_10)
          childView.layoutParams = layoutParams
          childView.background = ContextCompat.getDrawable(mContext, R.color.transparent)
        }
      }
    } catch (ignored: Exception) {
    }
  }

  private fun setTabNumber(courseBean: NumberBean) {
    // TextUtils.equals tolerates a null type. Counts for other types on the shared ViewModel are
    // dropped here.
    if (TextUtils.equals(type, courseBean.type)) {
      // Any unknown status is ignored.
      when (courseBean.status) {
        "type_completed" -> {
          setTabNumberOfCompleted(courseBean)
        }
        "type_learning" -> {
          setTabNumberOfLearning(courseBean)
        }
        "type_all" -> {
          setTabNumberOfAll(courseBean)
        }
        "type_not_start" -> {
          setTabNumberOfNotStart(courseBean)
        }
      }
    }
  }

  /**
   * "All" is tab 0 for every type.
   */
  private fun setTabNumberOfAll(courseBean: NumberBean) {
    tabLayout.getTabAt(0)?.text = StringUtils.getTabTitle(mContext, R.string.all, courseBean.num)
  }

  /**
   * For example, exam learning goes to tab 2, titled with R.string.fail; spoc goes to tab 1, and
   * other types also go to tab 1.
   */
  private fun setTabNumberOfLearning(courseBean: NumberBean) {
    when (courseBean.type) {
      "type_exam" -> {
        tabLayout.getTabAt(2)?.text = StringUtils.getTabTitle(mContext, R.string.fail, courseBean.num)
      }
      "type_spoc" -> {
        tabLayout.getTabAt(1)?.text = StringUtils.getTabTitle(mContext, R.string.class_staring, courseBean.num)
      }
      else -> {
        tabLayout.getTabAt(1)?.text = StringUtils.getTabTitle(mContext, R.string.on_going, courseBean.num)
      }
    }
  }

  /**
   * Only spoc has a not-started tab, at index 2; this status is ignored for other types.
   */
  private fun setTabNumberOfNotStart(courseBean: NumberBean) {
    when (courseBean.type) {
      "type_spoc" -> {
        tabLayout.getTabAt(2)?.text = StringUtils.getTabTitle(mContext, R.string.class_has_not_start, courseBean.num)
      }
    }
  }


  /**
   * For example, exam completed goes to tab 1 (pass), spoc to tab 3 and other types to tab 2.
   */
  private fun setTabNumberOfCompleted(courseBean: NumberBean) {
    when (courseBean.type) {
      "type_exam" -> {
        tabLayout.getTabAt(1)?.text = StringUtils.getTabTitle(mContext, R.string.pass, courseBean.num)
      }
      "type_spoc" -> {
        tabLayout.getTabAt(3)?.text = StringUtils.getTabTitle(mContext, R.string.class_has_been_ended, courseBean.num)
      }
      else -> {
        tabLayout.getTabAt(2)?.text = StringUtils.getTabTitle(mContext, R.string.completed, courseBean.num)
      }
    }
  }

  companion object {
    /**
     * The type travels under COURSELIST_TYPE in the arguments, which the framework restores on
     * recreation.
     */
    fun newInstance(type: String): LearningStatusFragment {
      val args = Bundle().apply { putString("COURSELIST_TYPE", type) }
      val fragment = LearningStatusFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
