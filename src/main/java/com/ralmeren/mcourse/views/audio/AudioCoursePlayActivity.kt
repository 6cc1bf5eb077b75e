/*
 * Audio playback screen for a course, built on BaseAudioPlayActivity, which runs the player and
 * list while this subclass supplies the presenter, views and tracks. The cover image fills both a
 * blurred collapsing header and a circular image. Tracks come from the app-level course cache, and
 * list taps pass the queue id and media id to the presenter.
 */
package com.ralmeren.mcourse.views.audio

import android.view.View
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.library.audio.activity.BaseAudioPlayActivity
import com.huawei.common.widget.other.CircleImageView
import com.ralmeren.mcourse.R
import com.ralmeren.utils.common.GlideUtils
import java.util.EnumSet

class AudioCoursePlayActivity : BaseAudioPlayActivity<AudioCoursePlayPresenter>() {

    private var collpaseLayout: CollapsingToolbarLayout? = null
    private var courseCover: CircleImageView? = null

    /**
     * Taps on positions for which the adapter returns no item are ignored.
     */
    override fun onItemClick(position: Int, view: View?) {
        adapter.getItem(position)?.let {
            mPresenter?.clickItem(it.queueId, it.description?.mediaId)
        }
    }

    override fun initPresenter(): AudioCoursePlayPresenter {
        return AudioCoursePlayPresenter(this, this)
    }

    override fun setCourseCover(cover: String?) {
        GlideUtils.setBlurBackground(this, cover, collpaseLayout)
        GlideUtils.loadImage(this, cover, courseCover)
    }

    override fun initViews() {
        super.initViews()
        collpaseLayout = findViewById(R.id.collapsing_layout)
        courseCover = findViewById(R.id.cover)
        // The queue id comes from the launching intent's "new_queue_id" extra and is null when the
        // extra is absent.
        val newQueueId = intent.getStringExtra("new_queue_id")
        getScreenCapture(newQueueId)
    }

    /**
     * A null course id or a course missing from the cache yields an empty list; only FLOWPLAYER
     * and VIDEOJS leaves are collected.
     */
    override fun getAudioComponents(courseId: String?): List<CourseComponent> {
        val components = ArrayList<CourseComponent>()
        courseId?.let {
            val courseComponent = CEdxCourseCache.getCourseDataFromAppLevelCache(it)
            courseComponent?.fetchAllLeafComponents(
                components, EnumSet.of(BlockType.FLOWPLAYER, BlockType.VIDEOJS)
            )
        }
        // Keeps only VideoBlockModel entries whose audioUrl is non-empty; a block with a null or
        // "" audioUrl is dropped.
        return components.filter {
            (it as? VideoBlockModel)?.data?.audioUrl?.isNotEmpty() ?: false
        }
    }
}
