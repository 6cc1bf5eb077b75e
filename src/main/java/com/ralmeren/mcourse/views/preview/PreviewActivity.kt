/*
 * Shows a course preview screen that displays one course block at a time in a fragment container,
 * chosen from an outline in a bottom sheet or in a popup opened from the video title bar. The
 * presenter supplies the outline through setDirectory and the starting block through
 * playFirstBlock. Both outline paths store the chosen index in the presenter's playingPosition and
 * go through setFragmentWithBlock, which picks a fragment by block type and swaps it in. Rotation
 * is allowed only while a video fragment is shown, and landscape hides the title bar and bottom
 * sheet. The bottom sheet's expanded state is kept as a boolean tag on the title text view.
 */
package com.ralmeren.mcourse.views.preview

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.DiscussionBlockModel
import com.huawei.common.base.model.course.ExamBlockModel
import com.huawei.common.base.model.course.IBlock
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.video_block_set
import com.huawei.common.business.discussion.fragment.DiscussionThreadFragment
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.listener.ICtlVisibleListener
import com.huawei.common.library.videoplayer.listener.IVideoTitleListener
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.setSystemNavigationGone
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.preview.adapter.PreviewOutlineAdapter
import com.ralmeren.mcourse.views.preview.contract.IDirectoryClick
import com.ralmeren.mcourse.views.preview.contract.IPreviewView
import com.ralmeren.mcourse.views.preview.fragment.VideoPreviewFragment
import com.ralmeren.mcourse.views.preview.model.PreviewItem
import com.ralmeren.mcourse.views.preview.presenter.PreviewPresenter
import com.ralmeren.mcourse.views.preview.widget.PreviewOutlinePopupWindow
import com.ralmeren.mcourse.views.unit.CourseSgaFragment
import com.ralmeren.mcourse.views.unit.CourseUnitEmptyFragment
import com.ralmeren.mcourse.views.unit.CourseUnitTimeExamFragment
import com.ralmeren.mcourse.views.unit.CourseWebViewFragment
import kotlinx.android.synthetic.main.activity_preview.*

class PreviewActivity : BaseMvpActivity<PreviewPresenter>(), IPreviewView, IOrientContract {

    // The fragment most recently put in the container. It is assigned before the transaction
    // commits, and orientation, back handling, directory height and mask visibility all read it.
    private var currentFragment: Fragment? = null

    // Created on first use, so initRightMenu is normally what builds it. Dismissing it hides the
    // system navigation again.
    private val previewOutlinePopup: PreviewOutlinePopupWindow by lazy {
        PreviewOutlinePopupWindow(this).apply {
            setOnDismissListener {
                this@PreviewActivity.setSystemNavigationGone()
            }
            itemClickListener = (object : IDirectoryClick{
                override fun onItemClick(position: Int, courseComponent: CourseComponent) {
                    // This path updates only the presenter's index. The bottom-sheet adapter's
                    // selection catches up the next time the sheet expands, through
                    // setBottomSheetDirectoryPosition.
                    if (position != mPresenter.playingPosition) {
                        mPresenter.playingPosition = position
                        setFragmentWithBlock(courseComponent)
                    }
                    // Runs even when the same item is tapped, so a repeat tap only closes the
                    // sheet without rebuilding the fragment.
                    collapseBottomSheet()
                }
            })
        }
    }

    // Starts empty; setDirectory fills it once the presenter has the outline.
    private val previewOutlineAdapter: PreviewOutlineAdapter by lazy {
        PreviewOutlineAdapter(ArrayList())
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_preview
    }

    override fun initPresenter(): PreviewPresenter {
        return PreviewPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenCaptureEnable(false)
    }

    override fun onPause() {
        super.onPause()
        // Keeps the outline popup from staying open while the screen is not in the foreground.
        closeRightDirectoryMenu()
    }

    override fun initListeners() {
        super.initListeners()
        // Keeps the adapter's highlight and the presenter's index in step before swapping the
        // fragment. Tapping the row that is already selected does nothing but collapse.
        previewOutlineAdapter.setOnItemClickListener { adapter, view, position ->
            if (position != previewOutlineAdapter.selectedPosition) {
                previewOutlineAdapter.selectedPosition = position
                mPresenter.playingPosition = position
                val item = adapter.getItem(position) as PreviewItem
                val courseComponent = item.courseComponent
                setFragmentWithBlock(courseComponent)
            }
            collapseBottomSheet()
        }
        title_view.leftImageButton.setOnClickListener {
            onBackPressed()
        }
        // The header row, its title text and its arrow all toggle the same sheet.
        llt_bottom_title.setOnClickListener {
            toggleBottomSheet()
        }
        tvw_preview_title.setOnClickListener {
            toggleBottomSheet()
        }
        img_arrow.setOnClickListener {
            toggleBottomSheet()
        }
        // The mask covers the content while the sheet is open over a non-video fragment, and
        // tapping it closes the sheet.
        view_mark_back.setOnClickListener {
            collapseBottomSheet()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Below API 26 the orientation is taken from the display size
        val isHorizontal = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            dm.widthPixels > dm.heightPixels
        } else {
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        // Landscape hides the title bar and bottom sheet. Portrait restores them and closes the
        // outline popup.
        if (isHorizontal) {
            setTitleAndBottomStatus(View.GONE)
        } else {
            setTitleAndBottomStatus(View.VISIBLE)
        }
    }

    override fun initBottomSheet() {
        rlt_bottom.visibility = View.VISIBLE
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = previewOutlineAdapter
    }

    override fun initRightMenu() {
        // Without a course id the popup is left unconfigured.
        val courseId: String? = mPresenter.courseId
        courseId?.let {
            previewOutlinePopup.setCourseId(it)
        }
    }

    // Wraps each component as a LIST-type row. With 12 components the header reads the preview
    // title followed by "(12)".
    override fun setDirectory(mCourseComponents: List<CourseComponent>) {
        val list = ArrayList<MultiItemEntity>()
        mCourseComponents.forEach{
            val previewItem = PreviewItem(PreviewOutlineAdapter.LIST, it)
            list.add(previewItem)
        }
        previewOutlineAdapter.setNewData(list)
        setBottomCount(mCourseComponents.size)
    }

    override fun playFirstBlock(courseComponent: CourseComponent) {
        setFragmentWithBlock(courseComponent)
    }

    private fun setTitleAndBottomStatus(status: Int) {
        title_view.visibility = status
        setBottomSheetVisibility(status == View.VISIBLE)
        // A light status bar is used only when the title bar is visible.
        StatusBarCompat.setLightStatusBar(window, status == View.VISIBLE)
        if (status == View.VISIBLE) {
            closeRightDirectoryMenu()
        }
    }

    private fun setTopTitle(title: String) {
        title_view.centerTextView.text = title
    }

    // Expanding rotates the arrow to 180 degrees and records true in the tag that the no-argument
    // toggle reads. It then sizes the list, shows or hides the mask and syncs the selected row, in
    // that order. Collapsing hides the list and the mask.
    private fun toggleBottomSheet(toExpand: Boolean) {
        if (toExpand) {
            img_arrow.animate().rotation(180f)
            tvw_preview_title.setTag(R.id.tag_first, true)
        } else {
            img_arrow.animate().rotation(0f)
            tvw_preview_title.setTag(R.id.tag_first, false)
        }
        recycler_view.visibility = if (!toExpand) View.GONE else View.VISIBLE
        if (toExpand) {
            setDirectoryHeight()
            setBottomMaskVisibility()
            setBottomSheetDirectoryPosition()
        } else {
            view_mark_back.visibility = View.GONE
        }
    }

    private fun toggleBottomSheet() {
        // Before the first toggle the tag is unset, so it counts as collapsed and the first tap
        // expands.
        val get = tvw_preview_title.getTag(R.id.tag_first)
        toggleBottomSheet(!(get as Boolean? ?: false))
    }

    fun collapseBottomSheet() {
        toggleBottomSheet(false)
    }

    private fun setBottomSheetVisibility(show: Boolean) {
        rlt_bottom.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setBottomSheetDirectoryPosition() {
        previewOutlineAdapter.selectedPosition = mPresenter.playingPosition
    }

    // Half the screen by default. Under a video the list fills the space below the player and
    // headers: screen 2000, video 600, title 150, header 100 gives 1150.
    private fun setDirectoryHeight() {
        val screenHeight = resources.displayMetrics.heightPixels
        var dynamicHeight = screenHeight / 2
        val fragment = currentFragment
        if (fragment is VideoPreviewFragment) {
            dynamicHeight = screenHeight -
                    fragment.getVideoHeight() -
                    title_view.height -
                    tvw_preview_title.height
        }
        recycler_view.layoutParams.height = dynamicHeight
    }

    private fun setBottomCount(count: Int) {
        tvw_preview_title.text = getString(R.string.preview_title) + "($count)"
    }

    private fun setBottomMaskVisibility() {
        if (currentFragment is VideoPreviewFragment) {
            view_mark_back.visibility = View.GONE
        } else {
            view_mark_back.visibility = View.VISIBLE
        }
    }

    // The video branch comes first and requires both a type in video_block_set and VideoData data.
    // Any type not matched below gets an empty placeholder fragment.
    fun setFragmentWithBlock(courseComponent: CourseComponent) {
        // Captured before attaching, because attachFragmentToContainer overwrites currentFragment.
        val isCurrentVideo = currentFragment is VideoPreviewFragment
        val fragment: Fragment = when {
            video_block_set.contains(courseComponent.type) && courseComponent.data is VideoData -> {
                // buildVideoBundle casts the block to VideoBlockModel, so a matching component
                // must be that class.
                VideoPreviewFragment.newInstance(buildVideoBundle(courseComponent as IBlock)).apply {
                    buildTitleViewClick(videoTitleClickListener)
                    ctlVisibleListener = mediaControllerCallBack
                }
            }
            courseComponent.type == BlockType.DISCUSSION -> {
                DiscussionThreadFragment.newInstance((buildDiscussionBundle(courseComponent as IBlock)))
            }
            courseComponent.type == BlockType.TIME_EXAM -> {
                CourseUnitTimeExamFragment.newInstance(courseComponent)
            }
            courseComponent.type == BlockType.EDX_SGA -> {
                CourseSgaFragment.newInstance(courseComponent)
            }
            courseComponent.type == BlockType.PDF || courseComponent.type == BlockType.HTML ||
                    courseComponent.type == BlockType.PROBLEM || courseComponent.type == BlockType.POLL -> {
                CourseWebViewFragment.newInstance(courseComponent)
            }
            courseComponent.type == BlockType.EXAM -> {
                getExamFragment(courseComponent)
            }
            else -> {
                CourseUnitEmptyFragment.newInstance()
            }
        }
        val displayName = courseComponent.displayName
        // A missing display name clears the title.
        setTopTitle(displayName ?: "")
        attachFragmentToContainer(fragment)
        // Video players are released only when moving from a video to a non-video fragment.
        // Video-to-video switches skip this.
        if (isCurrentVideo && currentFragment !is VideoPreviewFragment) {
            ExoVideoManager.getInstance().releaseAllVideos()
        }
    }

    // The exam fragment is obtained through an ARouter path, with the exam id passed as
    // "examCourseId". The component must be an ExamBlockModel.
    private fun getExamFragment(unit: CourseComponent): Fragment{
        val examId = (unit as ExamBlockModel).data.examId
        return ARouter.getInstance().build("/exam/CourseUnitExamFragment")
                .withString("examCourseId", examId)
                .navigation() as Fragment
    }

    // replace drops the previous fragment. commitAllowingStateLoss lets the swap go through even
    // after state has been saved, at the risk of losing it on restore.
    private fun attachFragmentToContainer(fragment: Fragment) {
        currentFragment = fragment
        val beginTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.setCustomAnimations(R.anim.slide_right_in,
                R.anim.slide_left_out)
        beginTransaction.replace(R.id.fragment_container, fragment)
        beginTransaction.commitAllowingStateLoss()
        setOrientationStatus()
    }

    // Video fragments let the orientation manager follow rotation. Any other fragment is forced to
    // portrait first and then the manager is disabled, so it stays portrait.
    private fun setOrientationStatus() {
        currentFragment?.also {
            if (it is VideoPreviewFragment) {
                orientationManager?.enable()
            } else {
                orientationManager?.setForcePortrait()
                orientationManager?.disable()
            }
        }
    }

    // Title bar of the video player: the right button opens the outline popup, the left acts as
    // back, and plain clicks are ignored.
    private val videoTitleClickListener = object : IVideoTitleListener {
        override fun onRightBtnClick(v: View?) {
            openRightDirectoryMenu()
        }

        override fun onLeftBtnClick(v: View?) {
            onBackPressed()
        }

        override fun onClick(v: View?) {
        }
    }

    // Both branches set the same source and URL; the video id is added only when it is non-empty.
    private fun buildVideoBundle(block: IBlock): Bundle {
        val videoBlockModel = block as VideoBlockModel
        val videoData = videoBlockModel.data
        val args = Bundle()
        args.putString("videoCourseId", videoBlockModel.courseId)
        args.putString("videoRecourseId", videoBlockModel.blockId)
        args.putString("videoTitle", videoBlockModel.displayName)
        if (EmptyHelper.isNotEmpty(videoData.videoId)) {
            args.putString("source", "httpScource")
            args.putString("videoID", videoData.videoId)
            args.putString("videourl", videoData.videoUrl)
        } else {
            args.putString("source", "httpScource")
            args.putString("videourl", videoData.videoUrl)
        }

        return args
    }

    // Marks the discussion as opened from a course unit and passes its topic id.
    private fun buildDiscussionBundle(block: IBlock): Bundle {
        val discussionBlockModel = block as DiscussionBlockModel
        val args = Bundle()
        args.putString("edxCourseId", block.courseId)
        args.putString("topic_id", discussionBlockModel.data.topicId)
        args.putBoolean("is_course_unit", true)
        return args
    }

    // Hiding the player controls also dismisses the outline popup; showing them does nothing.
    private val mediaControllerCallBack = object : ICtlVisibleListener {
        override fun onShow() {

        }

        override fun onHidden() {
            previewOutlinePopup.dismiss()
        }
    }

    // Highlights the block now playing, then shows the popup at the end edge of the fragment
    // container.
    private fun openRightDirectoryMenu() {
        previewOutlinePopup.apply {
            setSelectPosition(mPresenter.playingPosition)
            showAtLocation(fragment_container, Gravity.END, 0, 0)
        }
    }

    private fun closeRightDirectoryMenu() {
        if (previewOutlinePopup.isShowing) {
            previewOutlinePopup.dismiss()
        }
    }

    // A video fragment handles back first, and the activity only goes back when it returns true.
    // Otherwise the press is consumed.
    override fun onBackPressed() {
        val fragment = currentFragment
        if (fragment is VideoPreviewFragment) {
            if (fragment.onBackPressed()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases players regardless of which fragment was last shown.
        ExoVideoManager.getInstance().releaseAllVideos()
    }
}
