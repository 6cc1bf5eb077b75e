/*
 * Shows a course's video chapters and blocks as an expandable list with pinned chapter headers,
 * and acts as the view for CourseDetailVideoPresenter. The presenter pushes items, empty or error
 * states, download flags and last-study targets through the contract callbacks. The fragment
 * passes update requests back to the presenter and releases it when the view is destroyed. A
 * PlayingVideoVM scoped to the hosting activity carries the playing component: block clicks write
 * to it, and when inVideoHomePage is true its updates go to the adapter and trigger a scroll.
 * Retry after an error goes to onDataRequestListener instead of the presenter.
 */
package com.huawei.common.business.dashboard.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.R
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.business.dashboard.OnDataRequestListener
import com.huawei.common.business.dashboard.video.model.PlayingVideoVM
import com.huawei.common.business.dashboard.video.model.VideoBlock
import com.huawei.common.business.dashboard.video.model.VideoChapter
import com.huawei.common.widget.pinned.OnPinnedViewClickListener
import com.huawei.common.widget.pinned.PinnedDecoration
import kotlinx.android.synthetic.main.fragment_course_detail_video.*

class CourseDetailVideoFragment : Fragment(), CourseDetailVideoContract.View {

    // Read from the "edxCourseId" argument, and passed to the router when no block click callback
    // is set.
    private var courseId: String? = null
    private var playingVideoVM: PlayingVideoVM? = null

    // Every assignment, true or false, also clears the presenter's shouldFetchLastStudy flag, and
    // builds the presenter if it does not exist yet.
    var inVideoHomePage: Boolean = false
        set(value) {
            field = value
            presenter.shouldFetchLastStudy = false
        }

    // When null, block clicks fall back to the router, as shown in setListeners.
    var onVideoBlockClickListener: ((component: CourseComponent?) -> Unit)? = null

    private val adapter: VideoCategoryAdapter by lazy { VideoCategoryAdapter(arrayListOf()) }
    // Built lazily with this fragment as its view, so the first access from the setter, a callback
    // or onDestroyView creates it.
    private val presenter: CourseDetailVideoPresenter by lazy { CourseDetailVideoPresenter(this) }

    // Invoked on retry after an error, and the fragment does not reload through the presenter
    // itself.
    var onDataRequestListener: OnDataRequestListener? = null

    companion object {

        @JvmStatic
        fun newInstance(classId: String?) =
            CourseDetailVideoFragment().apply {
                // Stored under the key that onCreate and updateProgress read back.
                arguments = bundleOf("edxCourseId" to classId)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        courseId = arguments?.getString("edxCourseId")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_detail_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViewModel()

        // Loading stays visible until the presenter calls showData, showEmpty or showError.
        state_view.showLoading()
        state_view.setOnRetryListener {
            state_view.showLoading()
            onDataRequestListener?.onDataRequest()
        }

        video_recycler_view.setAdapter(adapter)
        video_recycler_view.addItemDecoration(PinnedDecoration())

        setListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tied to the view, not the fragment: the lazy presenter instance is kept and reused if a
        // new view is created.
        presenter.release()
    }

    private fun setUpViewModel() {
        // Without an activity, playingVideoVM stays null, so block clicks publish nothing and no
        // playing updates are observed.
        activity?.let { mActivity ->
            playingVideoVM = ViewModelProvider(mActivity).get(PlayingVideoVM::class.java)
            // The observer follows the view lifecycle and shares PlayingVideoVM with other
            // fragments of that activity. Updates are ignored outside the video home page.
            playingVideoVM?.getModel()?.observe(viewLifecycleOwner, Observer { component ->
                if (inVideoHomePage) {
                    adapter.playingVideoComponent = component
                    scrollToPlayingCourseComponent()
                }
            })
        }
    }

    private fun setListeners() {
        // Tapping a chapter row toggles it, and block rows are handled by the child click listener
        // below.
        adapter.setOnItemClickListener { _, _, position ->
            when (val item = adapter.getItem(position)) {
                is VideoChapter -> {
                    if (item.isExpanded) {
                        adapter.collapse(position)
                    } else {
                        adapter.expand(position)
                    }
                }

                else -> {
                    // do nothing
                }
            }
        }

        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.video_block_root -> {
                    when (val item = adapter.getItem(position)) {
                        is VideoBlock -> {
                            // The clicked component goes to the activity-scoped model before the
                            // click is handed on.
                            playingVideoVM?.setModel(item.component)
                            // invoke returns Unit when a callback is set, so the router runs only
                            // when onVideoBlockClickListener is null.
                            onVideoBlockClickListener?.invoke(item.component)
                                ?: CRouter.showMVideoHome(view.context, courseId, item.component?.id)
                        }

                        else -> {
                            // do nothing
                        }

                    }

                }
            }
        }

        // A tap on the pinned chapter header toggles that chapter the same way a row tap does,
        // using the header's adapter position.
        video_recycler_view.pinnedViewClickListener = object : OnPinnedViewClickListener {
            override fun onPinnedViewClick(adapterPosition: Int) {
                when (val item = adapter.getItem(adapterPosition)) {
                    is VideoChapter -> {
                        if (item.isExpanded) {
                            adapter.collapse(adapterPosition)
                        } else {
                            adapter.expand(adapterPosition)
                        }
                    }

                    else -> {
                        // do nothing
                    }
                }
            }
        }
    }

    override fun showData(multiItems: MutableList<out MultiItemEntity>?) {
        state_view.showNormal()
        // expandAll right after setNewData opens every chapter, so block rows exist before any
        // scroll.
        adapter.setNewData(multiItems)
        adapter.expandAll()

        if (inVideoHomePage) {
            scrollToPlayingCourseComponent()
        }
    }

    override fun showEmpty() {
        state_view.showEmpty()
    }

    override fun showError(e: Throwable) {
        state_view.showError()
    }

    override fun updateComplected() {
        adapter.notifyDataSetChanged()
    }

    override fun setDownloadStates(states: MutableMap<String, Boolean>) {
        // Copied, so later changes to the caller's map do not reach the adapter.
        adapter.states = states.toMutableMap()
    }

    // Works in two passes because expanding a chapter inserts its children and shifts the
    // positions of later rows; block positions are read only after the expansion.
    override fun scrollToLastStudy(chapterId: String?, verticalId: String?, videoId: String?) {
        // If several collapsed chapters match, the last one wins, and -1 means none needs
        // expanding.
        var chapterPosition = -1
        adapter.data.forEachIndexed { index, multiItemEntity ->
            when (val item = multiItemEntity) {
                is VideoChapter -> {
                    // item type 0: chapter
                    if (item.itemType == VideoCategoryAdapter.TYPE_CHAPTER && item.component?.id == chapterId && !item.isExpanded) {
                        chapterPosition = index
                    }
                }
            }
        }
        if (chapterPosition != -1) {
            adapter.expand(chapterPosition)
        }
        adapter.data.forEachIndexed { index, multiItemEntity ->
            when (val item = multiItemEntity) {
                is VideoBlock -> {
                    // item type 3: video block
                    if (item.itemType == VideoCategoryAdapter.TYPE_BLOCK && item.component?.blockId == videoId) {
                        val layoutManager = video_recycler_view?.layoutManager

                        val scrollFlag = if (layoutManager is LinearLayoutManager) {
                            val firstPos = layoutManager.findFirstCompletelyVisibleItemPosition()
                            val lastPos = layoutManager.findLastCompletelyVisibleItemPosition()
                            // A scroll happens only when the block sits at or beyond the edge of
                            // the fully visible range. With rows 2 to 8 fully visible, index 5
                            // stays put while 2, 8 or 12 scroll. If no row is fully visible, both
                            // positions are -1 and every match scrolls.
                            index <= firstPos || index >= lastPos
                        } else {
                            // Other layout managers never scroll.
                            false
                        }

                        if (scrollFlag) {
                            video_recycler_view?.smoothScrollPositionIgnorePinnedView(index)
                        }
                    }
                }
            }
        }
    }

    override fun updateDownloadState(resourceId: String?, isDownloaded: Boolean) {
        adapter.updateDownloadState(resourceId, isDownloaded)
    }

    override fun update(courseId: String?) {
        presenter.getVideoComponents(courseId)
    }

    // On the video home page only the rows are redrawn. Elsewhere the course id is read again from
    // arguments and the presenter is asked for the last studied component.
    fun updateProgress() {
        adapter.notifyDataSetChanged()
        if (inVideoHomePage) {
            return
        }
        courseId = arguments?.getString("edxCourseId")
        presenter.getLastStudyComponent(courseId)
    }

    fun scrollToPlayingCourseComponent() {
        if (!inVideoHomePage) {
            return
        }
        // Nothing happens until the shared model has delivered a playing component to the adapter.
        var component: CourseComponent? = adapter.playingVideoComponent
        component?.let { it ->
            var currentComponent: CourseComponent? = it.parent
            // For block, vertical, sequential, chapter, course, the loop starts at vertical, steps
            // to sequential (sequentialId), then chapter (chapterId), then course, and stops.
            var sequentialId: String? = null
            var chapterId: String? = null
            // the direct parent is skipped; ancestors are checked up to the course
            while (currentComponent != null && currentComponent.type != BlockType.COURSE) {
                // Advancing before the checks means the starting node is never tested, while the
                // course node is reached but matches neither case.
                currentComponent = currentComponent.parent
                if (currentComponent?.isSequential == true) {
                    sequentialId = currentComponent.id
                    continue
                }
                if (currentComponent?.isChapter == true) {
                    chapterId = currentComponent.id
                }
            }
            // The sequential id fills the verticalId slot, and the playing block's blockId selects
            // the row.
            scrollToLastStudy(chapterId, sequentialId, it.blockId)
        }
    }
}
