/*
 * Two-level topic filter dropdown with a left list of depth-0 chapter topics and a right list of
 * the chosen chapter's children, headed by a synthetic "all posts" entry. Tapping a chapter only
 * refills the section list. Tapping a section commits the choice, reports a topic to the listener
 * and dismisses. getContentView creates both adapters and must run before setTopicData, show and
 * the setters, which dereference them with !!.
 */
package com.huawei.common.widget.dropdown

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.base.R
import com.huawei.common.business.discussion.adapter.CourseDiscussionTopicsAdapter
import com.huawei.common.business.discussion.model.DiscussionTopic
import com.huawei.common.business.discussion.model.DiscussionTopicDepth
import com.huawei.common.utils.EmptyHelper

class DiscussionTopicFilterPopupWindow(
    activity: Activity, anchor: View,
    private val mOnTopicSelectListener: OnDiscussionTopicSelectListener?
) : DropDownPopupWindow(activity, anchor) {

    private var mContentView: View? = null
    private var mChapterTopicAdapter: CourseDiscussionTopicsAdapter? = null
    private var mSectionTopicAdapter: CourseDiscussionTopicsAdapter? = null

    /**
     * Reads the current selection straight from the adapter. It is null before getContentView has
     * created the adapters.
     */
    val selectChapterDepth: DiscussionTopicDepth?
        get() = mChapterTopicAdapter?.getSelectedTopic()

    val selectSectionDepth: DiscussionTopicDepth?
        get() = mSectionTopicAdapter?.getSelectedTopic()

    interface OnDiscussionTopicSelectListener {
        fun onTopicSelected(topic: DiscussionTopic?)
    }

    override fun getContentView(container: ViewGroup?): View? {
        mContentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_discussion_filter_topic, container, false)

        mContentView?.findViewById<RecyclerView>(R.id.rcl_chapter_list)?.layoutManager = LinearLayoutManager(mActivity)
        mContentView?.findViewById<RecyclerView>(R.id.rcl_section_list)?.layoutManager = LinearLayoutManager(mActivity)

        // Chapter rows always show their arrow, while section rows use the plain adapter.
        mChapterTopicAdapter = object : CourseDiscussionTopicsAdapter(mActivity, false) {
            override fun onBindViewHolder(holder: DiscussionTopicViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                holder.ivArrow.visibility = View.VISIBLE
            }
        }
        mSectionTopicAdapter = CourseDiscussionTopicsAdapter(mActivity, true)

        mContentView?.findViewById<RecyclerView>(R.id.rcl_chapter_list)?.adapter = mChapterTopicAdapter
        mContentView?.findViewById<RecyclerView>(R.id.rcl_section_list)?.adapter = mSectionTopicAdapter

        mContentView?.findViewById<Group>(R.id.ll_section_topic_container)?.visibility = View.VISIBLE
        mChapterTopicAdapter?.setOnItemClickListener(object : CourseDiscussionTopicsAdapter.OnItemClickListener {
            override fun onItemClick(topicDepth: DiscussionTopicDepth) {
                // Re-shows the section group if the expand button hid it, then replaces its rows
                // with this chapter's children. Nothing is reported to the listener at this step.
                val hasVisibleSubTopic =
                    mContentView?.findViewById<Group>(R.id.ll_section_topic_container)?.visibility == View.VISIBLE
                if (!hasVisibleSubTopic) {
                    mContentView?.findViewById<Group>(R.id.ll_section_topic_container)?.visibility = View.VISIBLE
                }
                mSectionTopicAdapter?.setDataList(getDiscussionTopicChildren(topicDepth.discussionTopic))
            }
        })

        mSectionTopicAdapter?.setOnItemClickListener(object : CourseDiscussionTopicsAdapter.OnItemClickListener {
            override fun onItemClick(topicDepth: DiscussionTopicDepth) {
                // Runs before the listener so that getSelectedTopic below reflects the committed
                // chapter.
                mChapterTopicAdapter?.confirmSelectedTopic()
                if (mOnTopicSelectListener != null) {
                    // An empty, "ALL_TOPICS" or "course" identifier stands for no specific
                    // section. For example, a chapter whose identifier is "ALL_TOPICS" gives its
                    // "all posts" row that same identifier. Tapping that row takes the else
                    // branch, which reports the selected chapter topic, or the first chapter when
                    // none is selected.
                    if (!EmptyHelper.isEmpty(topicDepth.discussionTopic.identifier)
                        && "ALL_TOPICS" != topicDepth.discussionTopic.identifier
                        && "course" != topicDepth.discussionTopic.identifier
                    ) {
                        mOnTopicSelectListener.onTopicSelected(topicDepth.discussionTopic)
                    } else {
                        // "all posts" entry: report the selected (or first) chapter topic instead
                        mOnTopicSelectListener.onTopicSelected(if (mChapterTopicAdapter?.getSelectedTopic() == null) mChapterTopicAdapter?.getDataAt(
                                0
                            )?.discussionTopic else mChapterTopicAdapter?.getSelectedTopic()?.discussionTopic)
                    }
                }
                // Rebinds the chapter rows after the commit, before the popup closes.
                mChapterTopicAdapter!!.notifyDataSetChanged()
                dismiss()
            }
        })

        // Collapses the section list. A later chapter tap or show() makes it visible again.
        mContentView?.findViewById<ImageButton>(R.id.btn_expand)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                mContentView?.findViewById<Group>(R.id.ll_section_topic_container)?.visibility = View.GONE
            }
        })

        return mContentView
    }

    override fun show() {
        mContentView?.findViewById<Group>(R.id.ll_section_topic_container)?.visibility = View.VISIBLE
        // Re-applies the current chapter selection before it is read below.
        mChapterTopicAdapter!!.setSelectedTopic(mChapterTopicAdapter!!.getSelectedTopic())
        // With no chapter chosen yet, the first chapter is selected and used. This requires a
        // non-empty chapter list, because getDataAt(0) is dereferenced with !!.
        val topic =
            if (mChapterTopicAdapter!!.getSelectedTopic() == null) {
                mChapterTopicAdapter?.setSelectedTopic(mChapterTopicAdapter?.getDataAt(0))
                mChapterTopicAdapter!!.getDataAt(0)!!.discussionTopic
            } else {
                mChapterTopicAdapter!!.getSelectedTopic().getDiscussionTopic()
            }
        // The section list is rebuilt before super.show(), so it matches the chapter in effect
        // each time the popup opens.
        mSectionTopicAdapter!!.setDataList(getDiscussionTopicChildren(topic))
        super.show()
    }

    fun setSelectedChapterTopic(topicDepth: DiscussionTopicDepth?) {
        mChapterTopicAdapter!!.setSelectedTopic(topicDepth)
    }

    fun setSelectedSectionTopic(topicDepth: DiscussionTopicDepth?) {
        mSectionTopicAdapter!!.setSelectedTopic(topicDepth)
    }

    /**
     * Keeps only depth-0 entries as chapters, in input order, and preloads the first chapter's
     * children. A null list counts as empty, and at least one depth-0 topic is needed because
     * index 0 is read directly.
     */
    fun setTopicData(topicList: List<DiscussionTopicDepth>?) {
        val chapterTopicDepthList = ArrayList<DiscussionTopicDepth>()
        topicList?.forEach {
            if (it.depth == 0) {
                chapterTopicDepthList.add(it)
            }
        }
        mChapterTopicAdapter!!.setDataList(chapterTopicDepthList)
        mSectionTopicAdapter!!.setDataList(getDiscussionTopicChildren(chapterTopicDepthList[0].discussionTopic))
    }

    /**
     * Returns the parent's children as depth entries, with an "all posts" row at index 0. That row
     * copies the parent's identifier and thread list URL but takes its name from resources, so
     * selecting it filters by the parent itself. The identifier check in the section click handler
     * decides whether that topic or the chapter is reported.
     */
    private fun getDiscussionTopicChildren(parent: DiscussionTopic): List<DiscussionTopicDepth> {
        // get sub topics and add an "all posts" item for the current topic to the first
        val sections = DiscussionTopicDepth.createFromDiscussionTopics(parent.getChildren())
        val allTopicsItem = DiscussionTopic()
        allTopicsItem.identifier = parent.getIdentifier()
        allTopicsItem.name = mActivity.getString(R.string.discussion_topic_all_posts)
        allTopicsItem.threadListUrl = parent.getThreadListUrl()
        sections.add(0, DiscussionTopicDepth(allTopicsItem, 0, false))
        return sections
    }
}
