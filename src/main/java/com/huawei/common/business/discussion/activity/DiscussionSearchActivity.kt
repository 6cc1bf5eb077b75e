/*
 * Hosts a discussion search: a search box on top and a DiscussionSearchFragment below that
 * receives the queries. initViews pre-fills the box from the "search_query" extra and adds the
 * fragment with the intent extras as its arguments; initListeners then wires the back, clear and
 * search buttons and the Enter key. The clear button is visible only while the box holds text.
 * Both the search button and Enter go through doSearch, which forwards the query to the fragment
 * only when it holds more than whitespace.
 */
package com.huawei.common.business.discussion.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton

import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.business.discussion.fragment.DiscussionSearchFragment
import com.huawei.common.library.listener.TextWatcherWrapper
import com.huawei.common.utils.other.PublicUtil

/**
 * 讨论搜索的Activity
 *
 */
class DiscussionSearchActivity : AllBaseActivity() {

    /**
     * Kept so doSearch can push queries into the fragment added in initViews.
     */
    private var mSearchFragment: DiscussionSearchFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_discussion_posts_search)
        initViews()
        initListeners()
    }

    /**
     * 初始化layout,搜索等
     */
    private fun initViews() {
        // An absent extra yields null, which the EditText shows as empty text.
        val searchQuery = intent.getStringExtra("search_query")
        findViewById<View>(R.id.include_discussion_search).findViewById<EditText>(R.id.discussion_search_edit).setText(searchQuery)
        mSearchFragment = DiscussionSearchFragment()
        mSearchFragment?.arguments = intent.extras
        // Adds the fragment to fragment_container_rl; the !! relies on the instance created just
        // above.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container_rl, mSearchFragment!!).commit()
        mSearchFragment?.arguments = intent.extras
    }

    /**
     * 初始化事件监听
     */
    private fun initListeners() {
        findViewById<View>(R.id.include_discussion_search).findViewById<ImageButton>(R.id.search_clear_img_btn)
            .setOnClickListener {
                // Emptying the box also fires the text watcher below, which hides this clear
                // button.
                findViewById<View>(R.id.include_discussion_search).findViewById<EditText>(R.id.discussion_search_edit)
                    .setText("")
                // The keyboard is closed after clearing so the results area is not covered.
                PublicUtil.hideSoftInput(this)
            }

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<ImageButton>(R.id.btn_search).setOnClickListener {
            doSearch()
        }

        findViewById<View>(R.id.include_discussion_search).findViewById<EditText>(R.id.discussion_search_edit)
            .addTextChangedListener(object : TextWatcherWrapper() {

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    super.onTextChanged(s, start, before, count)
                    // Any non-empty text, even only spaces, shows the clear button; empty text
                    // hides it.
                    if (s.isNotEmpty()) {
                        findViewById<View>(R.id.include_discussion_search).findViewById<ImageButton>(R.id.search_clear_img_btn).setVisibility(
                            View.VISIBLE
                        )
                    } else {
                        findViewById<View>(R.id.include_discussion_search).findViewById<ImageButton>(R.id.search_clear_img_btn).setVisibility(
                            View.GONE
                        )
                    }
                }
            })

        findViewById<View>(R.id.include_discussion_search).findViewById<EditText>(R.id.discussion_search_edit)
            .setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    // Enter is acted on and consumed only on ACTION_DOWN; its ACTION_UP and all
                    // other keys return false, so the EditText handles them normally.
                    if (KeyEvent.KEYCODE_ENTER == keyCode) {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            doSearch()
                            return true
                        }
                    }
                    return false
                }
            })
    }

    /**
     * 搜索
     */
    private fun doSearch() {
        if (findViewById<View>(R.id.include_discussion_search).findViewById<EditText>(R.id.discussion_search_edit).text.length > 0) {
            val content =
                findViewById<View>(R.id.include_discussion_search).findViewById<EditText>(R.id.discussion_search_edit).text.toString()
            // trim with it <= ' ' drops spaces and control characters at both ends, e.g. "   "
            // fails the check below while " abc " passes.
            val trimStr = content.trim { it <= ' ' }
            if (trimStr.length > 0) {
                PublicUtil.hideSoftInput(this)
                // The untrimmed content is forwarded, so " abc " reaches the fragment with its
                // spaces.
                mSearchFragment?.setInputString(content)
            }
        }
    }
}
