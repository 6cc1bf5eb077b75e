/*
 * Shows search results in four tabs, one EdxSearchResultFragment per tab, and lets the user run a
 * new search from the title bar. onCreate inflates the layout and then fills in the tabs, the
 * keyword and the click handlers, in that order. Tapping the search field or the right button
 * opens EdxSearchHomeActivity for a result, passing along the current text. When that screen
 * returns a keyword, onActivityResult pushes it to all four fragments and to the title field.
 * Because the fragments are the same lazily created instances the pager holds, the new keyword
 * reaches the pages on screen.
 */
package org.soltenex.mobile.view.business.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.huawei.common.utils.EmptyHelper
import com.ralmeren.base.BaseAppActivity
import kotlinx.android.synthetic.main.activity_edx_search_result.*
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.search.fragment.EdxSearchResultFragment

class EdxSearchResultActivity : BaseAppActivity() {
    companion object {
        private const val SEARCH_REQUEST_CODE = 1
    }

    /**
     * Each fragment is created on first use from the launching intent's extras, or an empty Bundle
     * if there are none, plus its tab position. Reusing the same instance here and in
     * onActivityResult keeps keyword updates on the fragments the pager shows.
     */
    private val allResultFragment: EdxSearchResultFragment by lazy { EdxSearchResultFragment.newInstance(intent.extras ?: Bundle(), 0) }
    private val courseResultFragment: EdxSearchResultFragment by lazy { EdxSearchResultFragment.newInstance(intent.extras ?: Bundle(), 1) }
    private val examResultFragment: EdxSearchResultFragment by lazy { EdxSearchResultFragment.newInstance(intent.extras ?: Bundle(), 2) }
    private val liveResultFragment: EdxSearchResultFragment by lazy { EdxSearchResultFragment.newInstance(intent.extras ?: Bundle(), 3) }

    fun getAnchorView(): View {
        return titleView.bottomLine
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the title bar and pager views come from
        // it.
        setContentView(R.layout.activity_edx_search_result)
        initView()
        initData()
        initListeners()
    }
    private fun initView() {
        titleView.centerSearchEditText?.hint = getString(R.string.edx_search_hint)
        titleView.centerSearchRightImageView?.visibility = View.GONE
        initViewPager()
    }
    private fun initViewPager() {
        val fragments = java.util.ArrayList<EdxSearchResultFragment>()
        fragments.add(allResultFragment)
        fragments.add(courseResultFragment)
        fragments.add(examResultFragment)
        fragments.add(liveResultFragment)
        // The adapter pairs fragments and titles by position, so this array's order has to match
        // the four fragments added above.
        val title = resources.getStringArray(R.array.tab_catagory).toList()
        val adapter=SimpleFragmentAdapter(supportFragmentManager,fragments,title)
        containerView.adapter=adapter
        tabLayout.setupWithViewPager(containerView)
         // Keeps every other page alive, so switching tabs does not destroy fragments. For
         // example, four titles give a limit of 3.
         containerView.offscreenPageLimit = title.size - 1
        // The caller can open a given tab by index. A missing extra, 0 or a negative value leaves
        // the first tab selected.
        val searchIndex = intent.getIntExtra("search_type_index", 0)
        if (searchIndex > 0) {
            containerView.currentItem=searchIndex
        }
    }

    fun initData() {
        val key = intent.getStringExtra("search_keyword")
        // The field is filled only when the passed keyword is not empty.
        if (EmptyHelper.isNotEmpty(key)) {
            titleView.centerSearchEditText.setText(key)
        }
    }

    fun initListeners() {
        titleView.leftImageButton.setOnClickListener {
            finish()
        }
        titleView.rightImageButton.setOnClickListener {
            goToSearchHome(SEARCH_REQUEST_CODE)
        }
        // Tapping the field opens the search home screen instead of editing the text in place.
        titleView.centerSearchEditText.setOnClickListener {
            goToSearchHome(SEARCH_REQUEST_CODE)
        }
    }

    private fun setKeyWord(keyWord: String?) {
        titleView.centerSearchEditText.setText(keyWord)
    }

    /**
     * Sends the current field text so the search home screen can start from it. The request code
     * is also sent as an extra, alongside being used for the result.
     */
    private fun goToSearchHome(requestCode: Int) {
        val intent = Intent(this, EdxSearchHomeActivity::class.java)
        intent.putExtra("edx_result_search_request_code", requestCode)
        intent.putExtra("search_keyword", titleView.centerSearchEditText.text.toString())
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and a non-null data intent are checked before the returned keyword
        // is applied everywhere.
        if (requestCode == SEARCH_REQUEST_CODE && data != null) {
            val keyWord = data.getStringExtra("search_keyword")
            allResultFragment.setKeyWord(keyWord)
            courseResultFragment.setKeyWord(keyWord)
            examResultFragment.setKeyWord(keyWord)
            liveResultFragment.setKeyWord(keyWord)
            setKeyWord(keyWord)
        }
    }
}
