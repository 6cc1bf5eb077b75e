/*
 * Search screen with four LearningListFragment pages (course, spoc, exam, program), each shown in
 * a ViewPager with tabs and created in search mode. Typing shows or hides a clear icon. The
 * keyboard search action hides the keyboard and passes the trimmed text to every page through
 * setSearchKeyWord. Tab titles gain a count whenever the activity-scoped NumberViewModel emits a
 * NumberBean, and the tab is chosen by its type string. The page order in initViews, the tab
 * indexes in the observer and the order of tab_learning_search_type must all match.
 */
package org.soltenex.mobile.view.business.main.myenrolling.activity

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.huawei.common.base.mvp.BaseContract
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.library.listener.TextWatcherWrapper
import com.huawei.common.utils.StringUtils
import com.huawei.common.utils.other.PublicUtil
import com.ralmeren.base.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_my_course_search.*
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.main.myenrolling.fragment.LearningListFragment
import org.soltenex.mobile.view.business.main.myenrolling.model.NumberBean
import org.soltenex.mobile.view.business.main.myenrolling.model.NumberViewModel

class MyLearningSearchActivity : BaseMvpActivity<BaseRxPresenter<BaseContract.IView>>() {

  /**
   * Pages in tab order; doSearch walks this same list, so every page receives the keyword.
   */
  private val mFragmentList = ArrayList<LearningListFragment>()

  override fun initPresenter(): BaseRxPresenter<BaseContract.IView> {
    return BaseRxPresenter()
  }

  override fun getLayoutResID(): Int {
    return R.layout.activity_my_course_search
  }

  override fun initViews() {
    // A null status and true create a search page; the 0..3 order here is what the observer relies
    // on when it writes counts to getTabAt(0..3).
    mFragmentList.add(LearningListFragment.newInstance("type_course", null, true))
    mFragmentList.add(LearningListFragment.newInstance("type_spoc", null, true))
    mFragmentList.add(LearningListFragment.newInstance("type_exam", null, true))
    mFragmentList.add(LearningListFragment.newInstance("type_program", null, true))
    // The adapter pairs titles with mFragmentList by position, so this array needs four entries in
    // the same order.
    var tabList = resources.getStringArray(R.array.tab_learning_search_type).toList()
    containerView.adapter = SimpleFragmentAdapter(supportFragmentManager, mFragmentList, tabList)
    // The limit equals the page count, which keeps every page alive while another tab is shown.
    containerView.offscreenPageLimit = tabList.size
    tabLayout.setupWithViewPager(containerView)
  }

  override fun initListeners() {
    super.initListeners()
    // The ViewModel is scoped to this activity, so any fragment that requests it with this
    // activity shares the same instance.
    val viewModel = ViewModelProvider(this).get(NumberViewModel::class.java)
    viewModel.model.observe(this, Observer<NumberBean> {
      // Any type other than these four strings leaves the tabs unchanged.
      if (it.type == "type_course") {
        tabLayout.getTabAt(0)?.text = StringUtils.getTabTitle(this, R.string.course, it.num)
      } else if (it.type == "type_spoc") {
        tabLayout.getTabAt(1)?.text = StringUtils.getTabTitle(this, R.string.spoc, it.num)
      } else if (it.type == "type_exam") {
        tabLayout.getTabAt(2)?.text = StringUtils.getTabTitle(this, R.string.exam, it.num)
      } else if (it.type == "type_program") {
        tabLayout.getTabAt(3)?.text = StringUtils.getTabTitle(this, R.string.program, it.num)
      }
    })

    titleRight.setOnClickListener {
      PublicUtil.hidenSoftInput(this, it)
      finish()
    }
    // Only the IME search action runs a search; returning false leaves the editor's default
    // handling in place.
    enter_edit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
      override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          PublicUtil.hidenSoftInput(this@MyLearningSearchActivity, v)
          doSearch()
        }
        return false
      }
    })

    enter_edit.addTextChangedListener(object : TextWatcherWrapper() {
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        img_delete.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
      }
    })

    img_delete.setOnClickListener {
      // Clearing does not search again, so pages keep their last keyword until the next search
      // action.
      enter_edit.setText("")
      img_delete.visibility = View.GONE
    }
  }

  private fun getKeyWord(): String {
    // For example, "  java " becomes "java"; blank input yields an empty keyword.
    return enter_edit.text.toString().trim()
  }

  private fun doSearch() {
    for (fragment in mFragmentList) {
      fragment.setSearchKeyWord(getKeyWord())
    }
  }
}
