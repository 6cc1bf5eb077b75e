/*
 * Builds a course resource list of three tappable rows (notebook, handouts and announcements),
 * added in code to the root LinearLayout and routed with the course id from the arguments. The
 * notebook row also shows a note count fetched from CourseAPI and is hidden if that request fails.
 * An RxBus note-count event only sets a flag, so the next onResume refetches the count once. All
 * subscriptions share one CompositeDisposable, which is cleared with the view and disposed with
 * the fragment.
 */
package com.ralmeren.mcourse.views.dashboard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.huawei.common.utils.EmptyHelper
import com.ralmeren.base.BaseFragment
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.disposables.CompositeDisposable

class ResourcesFragment : BaseFragment() {

    /**
     * Read from the "edxCourseId" argument; it stays null when the fragment has no arguments.
     */
    private var courseId: String? = null
    private var parent: LinearLayout? = null
    /**
     * Set by the RxBus note-count event and consumed by onResume, so several events while away
     * cause a single reload.
     */
    private var refreshOnResume: Boolean = false
    private val mCompositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        initData()
        return inflater.inflate(R.layout.fragment_resources, container, false)
    }

    private fun initData() {
        if (arguments != null) {
            courseId = arguments!!.getString("edxCourseId")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inflater = LayoutInflater.from(activity)
        parent = view.findViewById(R.id.root)

        // Rows are appended in order, so the notebook row is child 0 of parent; getNoteCount finds
        // it by that index, and adding a row before it would put the count on the wrong row.
        val textbook = createViewHolder(inflater, parent)
        textbook.titleView?.setText(R.string.note_book)
        textbook.subtitleView?.visibility = View.GONE
        textbook.rowView?.setOnClickListener {
            CourseRouter.showNoteManager(activity, courseId)
        }

        val handouts = createViewHolder(inflater, parent)
        handouts.titleView?.setText(R.string.handouts_title)
        handouts.subtitleView?.setText(R.string.handouts_subtitle)
        handouts.rowView?.setOnClickListener {
            // Handout and announcement taps do nothing while courseId is null or empty; the
            // notebook tap passes courseId through without this check.
            if (EmptyHelper.isNotEmpty(courseId)) {
                CourseRouter.showHandouts(activity, courseId)
            }
        }

        val anouncement = createViewHolder(inflater, parent)
        anouncement.titleView?.setText(R.string.announcement_title)
        anouncement.subtitleView?.setText(R.string.announcement_subtitle)
        anouncement.rowView?.setOnClickListener {
            if (EmptyHelper.isNotEmpty(courseId)) {
                EventTrack.course("course_mooc_tab_announcement")
                CourseRouter.showCourseAnnouncement(activity, courseId)
            }
        }

        // 获取笔记条数
        getNoteCount(parent)
        observeRxBusEvent()
    }

    private fun createViewHolder(inflater: LayoutInflater, parent: LinearLayout?): ViewHolder {
        val tab = ViewHolder()
        tab.rowView = inflater.inflate(R.layout.row_course_dashboard_list, parent, false)
        tab.titleView = tab.rowView?.findViewById(R.id.row_title)
        tab.subtitleView = tab.rowView?.findViewById(R.id.row_subtitle)
        parent?.addView(tab.rowView)
        return tab
    }

    override fun onResume() {
        super.onResume()
        if (refreshOnResume) {
            getNoteCount(parent)
            refreshOnResume = false
        }
    }


    /**
     * On success the notebook row is made visible and its tv_end label gets note_count formatted
     * with the count (a count of 3 fills in 3), or is emptied when the count is zero or less; on
     * error the row is hidden.
     */
    private fun getNoteCount(parent: LinearLayout?) {
        mCompositeDisposable.add(
                CourseAPI.getInstance()
                        .getCourseNote(courseId, 1)
                        .subscribe({
                            parent?.getChildAt(0)?.visibility = View.VISIBLE
                            val textView = parent?.getChildAt(0)?.findViewById<TextView>(R.id.tv_end)
                            if (it.count > 0) {
                                textView?.text = String.format(getString(R.string.note_count), it.count)
                            } else {
                                textView?.text = ""
                            }
                        }, {
                            parent?.getChildAt(0)?.visibility = View.GONE
                        }))
    }


    private fun observeRxBusEvent() {
        mCompositeDisposable.add(RxBus.getInstance().toObserverable()
                .subscribe {
                    // Other bus events are ignored, and this one only marks a refresh for the next
                    // onResume instead of fetching at once.
                    if (it.code == ActionType.RXBUS_UPDATE_NOTE_COUNT) {
                        refreshOnResume = true
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing disposes the note request and the RxBus subscription but keeps the container
        // usable, so a recreated view can subscribe again in onViewCreated.
        mCompositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose, the container disposes anything added to it later instead of keeping it.
        mCompositeDisposable.dispose()
        mCompositeDisposable.clear()
    }


    private class ViewHolder {
        internal var rowView: View? = null
        internal var subtitleView: TextView? = null
        internal var titleView: TextView? = null
    }

    companion object {
        fun newInstance(courseId: String?, courseName: String?, courseCover: String?): ResourcesFragment {
            val fragment = ResourcesFragment()
            val bundle = Bundle()
            // Only "edxCourseId" is read back by initData; the name and cover are not read in this
            // class.
            bundle.putString("edxCourseId", courseId)
            bundle.putString("course_name", courseName)
            bundle.putString("course_cover", courseCover)
            fragment.arguments = bundle
            return fragment
        }
    }
}
