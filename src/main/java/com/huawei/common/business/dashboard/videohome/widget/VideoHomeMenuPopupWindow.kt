/*
 * Shows a popup outline of a course's video blocks through a VideoCategoryAdapter and reports
 * which block the user picks. The playing component is kept in the adapter and set from two
 * places: the activity-scoped PlayingVideoVM LiveData, and item taps, which also call
 * onVideoBlockClickListener and dismiss the popup. getSelectedPosition then finds that component
 * in the adapter data by id.
 */
package com.huawei.common.business.dashboard.videohome.widget

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.business.dashboard.video.VideoCategoryAdapter
import com.huawei.common.business.dashboard.video.model.PlayingVideoVM
import com.huawei.common.business.dashboard.video.model.VideoBlockPopup

class VideoHomeMenuPopupWindow(val context: FragmentActivity) : BaseVideoPopupWindow(context) {

    /**
     * Receives the tapped block's component; when unset, a tap only updates the adapter and
     * dismisses.
     */
    var onVideoBlockClickListener: ((CourseComponent?) -> Unit)? = null
    private val outlineAdapter: VideoCategoryAdapter by lazy {
        VideoCategoryAdapter(ArrayList())
    }

    init {
        setAdapter(outlineAdapter)
        setListener()
        setUpViewModel()
    }

    private fun setUpViewModel() {
        // Scoping the provider to the activity shares one PlayingVideoVM with other users in that
        // activity.
        val viewModel = ViewModelProvider(context).get(PlayingVideoVM::class.java)
        viewModel.getModel().observe(context, Observer<CourseComponent?> { courseComponent ->
            outlineAdapter.playingVideoComponent = courseComponent
        })
    }

    private fun setListener() {
        outlineAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position)
            if (item is VideoBlockPopup) {
                outlineAdapter.playingVideoComponent = item.component
                onVideoBlockClickListener?.invoke(item.component)
            }
            // The popup is dismissed on every tap, including items that are not video blocks.
            dismiss()
        }

    }

    override fun getSelectedPosition(): Int {
        outlineAdapter.data.forEachIndexed { index, multiItemEntity ->
            val select = if (multiItemEntity is VideoBlockPopup) {
                // The first block whose id equals the playing id wins; -1 is returned when none
                // matches.
                multiItemEntity.component?.id == outlineAdapter.playingVideoComponent?.id
            } else {
                false
            }
            if (select) {
                return index
            }
        }
        return -1
    }

    fun setVideoList(videoComponents: List<CourseComponent>?) {
        val videoBlockList = ArrayList<MultiItemEntity>()
        videoComponents?.forEach {
            videoBlockList.add(VideoBlockPopup(it))
        }
        // A null or empty list keeps the previous data instead of clearing the adapter.
        if (videoBlockList.isNotEmpty()) {
            outlineAdapter.setNewData(videoBlockList)
        }
    }
}
