/*
 * Shows the threads of a single discussion topic under a collapsing header. onCreate must run
 * initData before initViews, because initViews reads the topic and course ids that initData copies
 * from the intent. initViews fills the header from TopicCache and the course's cached components,
 * then adds a DiscussionThreadFragment flagged as single-topic. initListeners wires the back
 * button and the position link, which opens the matched component's parent unit. It also registers
 * the app bar offset listener, which keeps shifting that fragment as the header collapses.
 */
package com.huawei.common.business.discussion.activity

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.google.android.material.appbar.AppBarLayout
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.DiscussionBlockModel
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.business.discussion.fragment.DiscussionThreadFragment
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.cache.TopicCache
import kotlinx.android.synthetic.main.activity_single_topic.*
import kotlin.math.abs

class SingleTopicActivity : AllBaseActivity(), AppBarLayout.OnOffsetChangedListener {

    private var topicId: String? = null
    private var courseId: String? = null
    private var currentComponent: CourseComponent? = null
    private var mFragment: DiscussionThreadFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_topic)
        initData()
        initViews()
        initListeners()
    }

    private fun initViews() {
        val topicName = TopicCache.getTopicName(topicId ?: "")
        // The topic id "course" hides the position link; every other topic keeps it visible.
        if (this.topicId == "course") tv_position.visibility = View.GONE
        tv_topic.text = topicName
        // This sets currentComponent, which the position link uses; if no component matches,
        // currentComponent stays null and the link does nothing.
        getComponentByTopicId()
        val bundle = bundleOf(Pair("edxCourseId", courseId), Pair("topic_id", topicId), Pair("single_topic", true))
        mFragment = DiscussionThreadFragment.newInstance(bundle)
        mFragment?.run {
            supportFragmentManager.beginTransaction().add(R.id.frame_root, this).commit()
        }
    }

    private fun initData() {
        topicId = intent.getStringExtra("topic_id")
        courseId = intent.getStringExtra("edxCourseId")
    }

    private fun initListeners() {
        title_View.leftImageButton.setOnClickListener {
            finish()
        }

        tv_position.setOnClickListener {
            val parent = currentComponent?.parent
            parent?.run {
                CommonRouter.showCourseUnitDetail(this@SingleTopicActivity, courseId, this.id)
            }
        }

        appbar_layout.addOnOffsetChangedListener(this)

    }

    /**
     * Takes the first cached component that is a DiscussionBlockModel with this topic id and shows
     * its display name; a null cache leaves the header and currentComponent untouched.
     */
    private fun getComponentByTopicId() {
        CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
                ?.find { component: CourseComponent? ->
                    component is DiscussionBlockModel && component.data.topicId == topicId
                }?.apply {
                    currentComponent = this
                    topic_des.text = displayName
                }
    }

    // Moves the thread list along with the collapsing app bar
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val totalHeight = appBarLayout?.height?.toFloat() ?: 0f
        val scrollPercent = abs(verticalOffset / totalHeight)
        // The result equals |verticalOffset| - height: with height 200, offset 0 (expanded) gives
        // -200, offset -50 gives (0.25 - 1) * 200 = -150, and offset -200 (collapsed) gives 0.
        mFragment?.offsetY = (scrollPercent - 1) * totalHeight
    }
}
