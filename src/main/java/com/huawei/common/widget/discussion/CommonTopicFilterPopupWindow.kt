/*
 * A drop-down popup lets the user pick a chapter topic and then one of its section topics from two
 * lists. Building the content view creates both filter adapters, and each reports picks back to
 * this window. A chapter pick loads that chapter's children into the section list and shows the
 * section group. A section pick passes the chapter adapter's current selection and the section to
 * the registered listener. Adapters and the stored view are null until getContentView runs, so
 * earlier calls change nothing.
 */
package com.huawei.common.widget.discussion

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.R
import com.huawei.common.business.discussion.adapter.DiscussionTopicFilterAdapter
import com.huawei.common.business.discussion.model.CommonTopic
import com.huawei.common.widget.dropdown.DropDownPopupWindow

class CommonTopicFilterPopupWindow(activity: Activity, anchor: View) : DropDownPopupWindow(activity, anchor),
    DiscussionTopicFilterAdapter.OnTopicSelectListener {

    private var mContentView: View? = null
    private var chapterAdapter: DiscussionTopicFilterAdapter? = null
    private var sectionAdapter: DiscussionTopicFilterAdapter? = null
    var onTopicChooseListener: OnTopicChooseListener? = null


    /**
     * Focusable and outside-touchable, so the popup takes key input and receives touches outside
     * its bounds.
     */
    init {
        isFocusable = true
        isOutsideTouchable = true
    }

    override fun getContentView(container: ViewGroup?): View {
        val mView = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_discussion_filter_topic,
                container,
                false
        )

        mView.apply {
            findViewById<RecyclerView>(R.id.rcl_chapter_list).apply {
                // The false flag marks the chapter list; it returns as isSection in
                // onTopicSelected.
                chapterAdapter = DiscussionTopicFilterAdapter(mActivity, false).apply {
                    onTopicSelectListener = this@CommonTopicFilterPopupWindow
                }
                adapter = chapterAdapter
            }
            findViewById<RecyclerView>(R.id.rcl_section_list).apply {
                sectionAdapter = DiscussionTopicFilterAdapter(mActivity, true).apply {
                    onTopicSelectListener = this@CommonTopicFilterPopupWindow
                }
                adapter = sectionAdapter
            }
            // 在整个内容视图中查找节列表容器，而不是在按钮内部查找
            findViewById<ImageButton>(R.id.btn_expand).setOnClickListener {
                findViewById<Group>(R.id.ll_section_topic_container).apply {
                    visibility = View.GONE
                }
            }
            // The group starts visible on every inflation; the button only hides it, and a chapter
            // pick shows it again.
            findViewById<Group>(R.id.ll_section_topic_container).apply {
                visibility = View.VISIBLE
            }
        }
        // Kept so onTopicSelected and show can toggle the section group later.
        mContentView = mView
        return mView
    }

    override fun onTopicSelected(isSection: Boolean, topic: CommonTopic) {
        if (!isSection) {
            //选择章，展开节
            sectionAdapter?.topics = topic.children
            mContentView?.findViewById<Group>(R.id.ll_section_topic_container)?.apply {
                visibility = View.VISIBLE
            }
        } else {
            //选择节，回调
            onTopicChooseListener?.onTopicChose(chapterAdapter?.selectedTopic, topic)
        }
    }

    /**
     * For example, parent A with child A2 highlights A, lists A's children with A2 selected, then
     * opens the popup.
     */
    fun show(parentTopic: CommonTopic?, childTopic: CommonTopic?) {
        mContentView?.findViewById<Group>(R.id.ll_section_topic_container)?.apply {
            visibility = View.VISIBLE
        }
        chapterAdapter?.selectedTopic = parentTopic
        sectionAdapter?.selectedTopic = childTopic
        sectionAdapter?.topics = parentTopic?.children
        show()
    }

    /**
     * Replaces only the chapter list; the section list changes on a chapter pick or in show.
     */
    fun setTopics(list: List<CommonTopic>?) {
        chapterAdapter?.topics = list
    }

    fun setSelectedTopic(topic: CommonTopic) {
        chapterAdapter?.selectedTopic = topic
    }

    /**
     * parentTopic is null when no chapter is selected in the chapter adapter.
     */
    interface OnTopicChooseListener {
        fun onTopicChose(parentTopic: CommonTopic?, childTopic: CommonTopic?)
    }
}
