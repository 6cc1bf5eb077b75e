/*
 * Lists discussion topics and returns the one the user picks to the calling screen. onCreate
 * registers the presenter as a lifecycle observer and gives it the intent extras; the presenter
 * reports back through showLoading, showError and showCompleted, which drive the state view, and
 * through updateData, which fills the adapter with top-level topics. Tapping a topic whose
 * identifier is "course" returns it at once; any other topic opens a bottom sheet listing its
 * children, and a pick there returns that child. Every result travels in the "discussion_topic"
 * extra with RESULT_OK.
 */
package com.huawei.common.business.discussion.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.business.discussion.adapter.DiscussionTopicAdapter
import com.huawei.common.business.discussion.contract.DiscussionTopicContract
import com.huawei.common.business.discussion.model.DiscussionTopicDepth
import com.huawei.common.business.discussion.presenter.DiscussionTopicPresenter
import com.huawei.common.widget.discussion.TopicSelectBottomSheet
import com.huawei.common.widget.load.SimpleStateView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * 课程讨论选择讨论topic的Activity
 *
 */
class CourseDiscussionTopicActivity : AllBaseActivity(), DiscussionTopicContract.View {

    /**
     * Lazy, so the adapter is first created when onCreate attaches it to the list.
     */
    private val mAdapter by lazy { DiscussionTopicAdapter() }

    /**
     * Built lazily with this activity as its View; first touched when it is added as a lifecycle
     * observer.
     */
    private val presenter: DiscussionTopicPresenter by lazy { DiscussionTopicPresenter(this) }

    /**
     * Stays null until the first tap on a topic other than "course", then is kept and reused.
     */
    private var mTopicSelectBottomSheet: TopicSelectBottomSheet? = null

    override fun showLoading() {
        findViewById<SimpleStateView>(R.id.state_view).showLoading()
    }

    /**
     * The Throwable is not inspected; every error shows the same error state.
     */
    override fun showError(e: Throwable) {
        findViewById<SimpleStateView>(R.id.state_view).showError()
    }

    override fun showCompleted() {
        findViewById<SimpleStateView>(R.id.state_view).showNormal()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_recyclerview)
        lifecycle.addObserver(presenter)
        // intent.extras is null when the caller passed no extras.
        presenter.initData(intent.extras)
        //HeaderView start
        val titleBar = findViewById<CommonTitleBar>(R.id.titleView)
        titleBar.centerTextView.text = getString(R.string.discussion_topic)
        //HeaderView end
        findViewById<RecyclerView>(R.id.single_recyclerview).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.single_recyclerview).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.single_recyclerview).adapter = mAdapter
        initListeners()
    }

    /**
     * 初始化监听事件
     */
    private fun initListeners() {
        findViewById<CommonTitleBar>(R.id.titleView).leftImageButton.setOnClickListener { finish() }

        // Items that are not DiscussionTopicDepth, or that have no discussionTopic, are ignored.
        mAdapter.setOnItemClickListener { _, _, position ->
            (mAdapter.getItem(position) as? DiscussionTopicDepth)?.let { topic ->
                topic.discussionTopic?.let { discussionTopic ->
                    if ("course" == discussionTopic.identifier) {
                        // The "course" topic is returned directly without opening the sheet.
                        finishWithResult(topic)//返回
                    } else {
                        // The sheet is created once; later taps reuse it and only replace its
                        // topic list.
                        if (mTopicSelectBottomSheet == null) {
                            initTopicSelectBottomSheet()
                        }
                        // The tapped topic's children are wrapped as depth entries by
                        // createFromDiscussionTopics before being handed to the sheet.
                        mTopicSelectBottomSheet?.setTopicList(
                            DiscussionTopicDepth.createFromDiscussionTopics(discussionTopic.children)
                        )
                        mTopicSelectBottomSheet?.show(
                            supportFragmentManager,
                            "TopicSelectBottomSheet"
                        )
                    }
                }
            }
        }
    }

    /**
     * 初始化 TopicSelectBottomSheet
     */
    private fun initTopicSelectBottomSheet() {
        mTopicSelectBottomSheet = TopicSelectBottomSheet()
        // A pick in the sheet ends this activity too, so a child reaches the caller the same way
        // as a direct pick.
        mTopicSelectBottomSheet?.setOnItemClickListener { depth ->
            finishWithResult(depth)
        }
    }

    /**
     * 选择后，返回上一个页面，并带上结果
     */
    private fun finishWithResult(item: DiscussionTopicDepth) {
        val intent = Intent()
        intent.putExtra("discussion_topic", item)
        // The chosen topic is sent in the "discussion_topic" extra with RESULT_OK.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun updateData(topics: List<DiscussionTopicDepth>?) {
        // The caller's "selected_topic_id" extra, null if absent, is given to the adapter on every
        // update.
        mAdapter.selectedTopicId = intent.getStringExtra("selected_topic_id")
        // Only depth-0 entries become rows, e.g. entries at depths 0, 1, 0 give two rows; lower
        // levels are reached through a topic's children in the bottom sheet, and a null list
        // passes null to setNewData.
        mAdapter.setNewData(topics?.filter { it.depth == 0 })
    }
}
