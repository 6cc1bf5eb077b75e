/*
 * Hosts a three-page discussion screen for one subportal and lets the user filter it by a parent
 * and child topic chosen from a popup. The presenter is set up from the intent extras and loads
 * the topic list, and it reports back through the showLoading, showEmpty, showError and showData
 * callbacks. The chosen topics are kept in parentTopic and childTopic. Every change is published
 * through TopicIdViewModel and the first tab's label, and it is also used to build the add-post
 * bundle. The pager must be attached before the tabs get their custom views.
 */
package com.huawei.common.business.discussion.subportal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.business.discussion.activity.AddPostActivity
import com.huawei.common.business.discussion.model.CommonTopic
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.subportal.model.TopicIdViewModel
import com.huawei.common.business.discussion.subportal.post.SubportalDiscussionPostFragment
import com.huawei.common.business.discussion.subportal.reply.SubportalDiscussionReplyFragment
import com.huawei.common.business.discussion.subportal.topic.SubportalDiscussionTopicFragment
import com.huawei.common.utils.CommonRouter
import com.huawei.common.widget.discussion.CommonTopicFilterPopupWindow
import com.huawei.common.widget.load.SimpleStateView
import kotlinx.android.synthetic.main.activity_subportal_discussion_page.*

class SubportalDiscussionPageActivity : AllBaseActivity(), TabLayout.OnTabSelectedListener,
    SubportalDiscussionPageContract.View, SimpleStateView.OnRetryClickListener,
    CommonTopicFilterPopupWindow.OnTopicChooseListener {

    // Current filter selection. It is reset by showData and changed by updateTopic and
    // onTopicChose, and the popup reads it when shown.
    private var parentTopic: CommonTopic? = null
    private var childTopic: CommonTopic? = null
    private var topicFilterPopupWindow: CommonTopicFilterPopupWindow? = null
    // The last list given to showData. updateTopic searches it, and the popup receives it when it
    // is created.
    private var topics: List<CommonTopic>? = null
    private val presenter: SubportalDiscussionPagePresenter by lazy {
        SubportalDiscussionPagePresenter(this)
    }

    override fun getContext(): Context {
        return this
    }

    // Scoped to this activity through ViewModelProvider, so the instance survives configuration
    // changes.
    private val topicIdViewModel: TopicIdViewModel by lazy {
        ViewModelProvider(this).get(TopicIdViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subportal_discussion_page)
        // Must run before initPager, which reads discussionId and subportalId from the presenter.
        presenter.init(intent.extras)
        state_view.setOnRetryListener(this)
        top_bar.leftImageButton.setOnClickListener {
            finish()
        }
        // setupWithViewPager rebuilds the tabs from the adapter, so initTab must come after it or
        // its custom views would be discarded.
        initPager()
        initTab()
        // Starts the first load; the outcome arrives through the View callbacks.
        presenter.retry()
        fab.setOnClickListener {
            // A null bundle means the button does nothing.
            val bundle = presenter.getAddPostBundle(parentTopic, childTopic)
            if (bundle != null) {
                val intent = Intent(this, AddPostActivity::class.java)
                intent.putExtras(bundle)
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(intent, 0)
            }
        }
    }

    private fun initTab() {
        // Only tab 0 shows the drop-down arrow, because it opens the topic filter.
        var tabItem = tab_layout.getTabAt(0)
        if (tabItem != null) {
            val v = View.inflate(this, R.layout.layout_drop_tab, null)
            v.findViewById<TextView>(R.id.text).text = getString(R.string.discussion_topic)
            v.findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
            tabItem.customView = v

        }
        tabItem = tab_layout.getTabAt(1)
        if (tabItem != null) {
            val v = View.inflate(this, R.layout.layout_drop_tab, null)
            v.findViewById<TextView>(R.id.text).text = getString(R.string.my_discussion)
            tabItem.customView = v
        }
        tabItem = tab_layout.getTabAt(2)
        if (tabItem != null) {
            val v = View.inflate(this, R.layout.layout_drop_tab, null)
            v.findViewById<TextView>(R.id.text).text = getString(R.string.myreplay_discussion)
            tabItem.customView = v
        }
        tab_layout.addOnTabSelectedListener(this)
        // The listener fires only on later changes, so the initial colours are applied by hand.
        onTabSelectChanged(tab_layout.getTabAt(0))
    }

    private fun initPager() {
        val discussionId = presenter.discussionId
        val subportalId = presenter.subportalId
        // The "android:switcher:<pager id>:<position>" tags are the ones FragmentPagerAdapter
        // gives its fragments. Reusing restored instances after recreation keeps this list
        // pointing at the fragments actually on screen, so later getItem calls (addThread,
        // topicId) reach live fragments.
        val fragments = arrayListOf<Fragment>(
            supportFragmentManager.findFragmentByTag("android:switcher:${view_pager.id}:0")
                ?: SubportalDiscussionTopicFragment.newInstance(subportalId, discussionId),
            supportFragmentManager.findFragmentByTag("android:switcher:${view_pager.id}:1")
                ?: SubportalDiscussionPostFragment.newInstance(subportalId, discussionId),
            supportFragmentManager.findFragmentByTag("android:switcher:${view_pager.id}:2")
                ?: SubportalDiscussionReplyFragment.newInstance(subportalId, discussionId)
        )
        // With this behavior, only the visible page is moved to the resumed state.
        val pagerAdapter =
            object : FragmentPagerAdapter(
                supportFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }
            }
        view_pager.adapter = pagerAdapter
        // A limit of 2 keeps all three pages alive, so off-screen fragments can still receive
        // threads and topic ids.
        view_pager.offscreenPageLimit = fragments.size - 1
        tab_layout.setupWithViewPager(view_pager)
    }

    // Publishes the child's queryId and relabels tab 0. When both queryIds match, for example both
    // null after an empty list, the parent title is used; a null title falls back to the default
    // string.
    private fun updateTopicViewModel() {
        topicIdViewModel.setModel(childTopic?.queryId)
        val name = if (childTopic?.queryId == parentTopic?.queryId) {
            parentTopic?.title
        } else {
            childTopic?.title
        }

        val tabItem = tab_layout.getTabAt(0)
        if (tabItem != null) {
            val v = tabItem.customView
            if (v != null) {
                val tv = v.findViewById<TextView>(R.id.text)
                if (tv != null) {
                    tv.text = name ?: getString(R.string.discussion_topic)
                }
            }
        }
    }

    private fun getCustomTabView(): View {
        return View.inflate(this, R.layout.layout_drop_tab, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter after the activity is torn down.
        presenter.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_CREATE_POST_SUCCESS for request 0 is handled.
        if (requestCode == 0 && resultCode == CommonRouter.RESULT_CREATE_POST_SUCCESS) {
            val thread = data?.getSerializableExtra("discussion_thread")
            val topicId = data?.getStringExtra("topic_id")
            // Both a DiscussionThread and a non-empty topic id are required; otherwise the result
            // is ignored.
            if (thread is DiscussionThread && !topicId.isNullOrEmpty()) {
                val adapter = view_pager.adapter
                // getItem returns entries from the pager's own list, so these are the displayed
                // instances.
                if (adapter is FragmentPagerAdapter) {
                    (adapter.getItem(0) as? SubportalDiscussionTopicFragment)?.addThread(thread)
                    val postFragment = adapter.getItem(1) as? SubportalDiscussionPostFragment
                    // The second page receives the new thread only once it reports isLoaded.
                    if (postFragment?.isLoaded == true) {
                        postFragment.addThread(thread)
                    }
                }
                // Switches to the second page after a successful post.
                view_pager.currentItem = 1
            }
        }
    }

    // Picking tab 0 for the first time only recolours it; tapping it again while it is selected
    // opens the filter.
    override fun onTabReselected(tab: TabLayout.Tab?) {
        if (tab == tab_layout.getTabAt(0)) {
            initTopicFilterWindow()
            topicFilterPopupWindow?.show(parentTopic, childTopic)
            onMenuOpened()
        }
    }

    // The popup is created once. Later topic lists reach it through showData.
    private fun initTopicFilterWindow() {
        if (topicFilterPopupWindow == null) {
            topicFilterPopupWindow = CommonTopicFilterPopupWindow(this, tab_layout)
            topicFilterPopupWindow?.setTopics(topics)
            topicFilterPopupWindow?.onTopicChooseListener = this
            topicFilterPopupWindow?.setOnDismissListener {
                onMenuClosed()
            }
        }
    }

    // Does nothing if topics have not loaded yet or no topic has that id. Otherwise it selects
    // that topic and its first child, or null if it has no children.
    fun updateTopic(topicId: String) {
        val topic = topics?.firstOrNull {
            it.id == topicId
        }
        if (topic != null) {
            parentTopic = topic
            childTopic = parentTopic?.children?.firstOrNull()
            updateTopicViewModel()
            initTopicFilterWindow()
            topicFilterPopupWindow?.setSelectedTopic(topic)
        }
    }

    // Both callbacks share one handler, so the old tab is recoloured as unselected and the new one
    // as selected.
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        onTabSelectChanged(tab)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        onTabSelectChanged(tab)
    }

    override fun showLoading() {
        state_view.showLoading()
    }

    override fun showEmpty() {
        state_view.showEmpty()
    }

    override fun showError(e: Throwable) {
        state_view.showError()
    }

    // Each load resets the selection to the first topic and its first child, discarding any
    // earlier choice. It then passes the child's queryId to the second and third pages.
    override fun showData(topics: List<CommonTopic>?) {
        state_view.showNormal()
        this.topics = topics
        topicFilterPopupWindow?.setTopics(topics)
        parentTopic = topics?.firstOrNull()
        childTopic = parentTopic?.children?.firstOrNull()
        updateTopicViewModel()
        val adapter = view_pager.adapter
        if (adapter is FragmentPagerAdapter) {
            (adapter.getItem(1) as? SubportalDiscussionPostFragment)?.topicId = childTopic?.queryId
            (adapter.getItem(2) as? SubportalDiscussionReplyFragment)?.setTopicId(childTopic?.queryId)
        }
    }

    // Tabs without a custom view are skipped. The arrow image changes only on tab 0, red when
    // selected and black otherwise.
    override fun onTabSelectChanged(tab: TabLayout.Tab?) {
        val v = tab?.customView
        if (v != null) {
            val color = ContextCompat.getColor(
                this,
                if (tab.isSelected) R.color.edx_brand_primary_base else R.color.edx_font_primary
            )
            v.findViewById<TextView>(R.id.text).setTextColor(color)
            if (tab == tab_layout.getTabAt(0)) {
                v.findViewById<ImageView>(R.id.arrow).setImageResource(
                    if (tab.isSelected) R.drawable.ic_arrow_drop_down_red else R.drawable.ic_arrow_drop_down_black
                )
            }
        }
    }

    // Rotates the arrow to 180 degrees while the popup is open; onMenuClosed returns it to 0 when
    // the popup is dismissed.
    override fun onMenuOpened() {
        tab_layout.getTabAt(0)?.customView?.findViewById<ImageView>(R.id.arrow)?.animate()?.rotation(180f)
    }

    override fun onMenuClosed() {
        tab_layout.getTabAt(0)?.customView?.findViewById<ImageView>(R.id.arrow)?.animate()?.rotation(0f)
    }

    // Dismissing the popup here also triggers onMenuClosed through the dismiss listener set in
    // initTopicFilterWindow.
    override fun onTopicChose(parentTopic: CommonTopic?, childTopic: CommonTopic?) {
        this.parentTopic = parentTopic
        this.childTopic = childTopic
        topicFilterPopupWindow?.dismiss()
        updateTopicViewModel()
    }

    // Reloads whatever state the view is in.
    override fun onTryClicked(state: SimpleStateView.State) {
        presenter.retry()
    }

}
