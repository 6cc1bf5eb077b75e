/*
 * Hosts a course's video playback screen. A presenter built on this activity drives it through the
 * VideoHomeContract.IView callbacks, which swap the playing block into the video container, fill
 * the outline list and the popup menu, and show loading, error or empty states. User actions go
 * back to that same presenter: block taps in the outline fragment or popup, audio, download, retry
 * and back. onCreate resolves the view model before views, listeners and the presenter's initData
 * run, because showPlayingBlock pushes each chosen block into that view model. Rotation reshapes
 * the video container between a full-screen landscape layout and a 16:9 portrait slot under the
 * title bar.
 */
package com.huawei.common.business.dashboard.videohome

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.business.dashboard.video.CourseDetailVideoFragment
import com.huawei.common.business.dashboard.video.model.PlayingVideoVM
import com.huawei.common.business.dashboard.videohome.fragment.UnSupportBlockFragment
import com.huawei.common.business.dashboard.videohome.fragment.VideoHomeFragment
import com.huawei.common.business.dashboard.videohome.widget.VideoHomeMenuPopupWindow
import com.huawei.common.library.listener.CommonOrientationManager
import com.huawei.common.library.videoplayer.contract.FullScreenView
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.contract.IVideoCompleteContract
import com.huawei.common.library.videoplayer.listener.IVideoTitleListener
import com.huawei.common.library.videoplayer.listener.NavigationCallback
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.NetworkError
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.setSystemNavigationGone
import com.huawei.common.utils.setSystemNavigationVisible
import com.huawei.common.utils.setSystemStatusAboveWindowVisible
import com.huawei.common.utils.setSystemStatusBarGone
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.load.SimpleStateView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * 视频主页
 */
open class VideoHomeActivity : AllBaseActivity(), VideoHomeContract.IView, IOrientContract,
    IVideoTitleListener, IVideoCompleteContract {

    /**
     * Activity-scoped instance, so anything asking this activity's ViewModelProvider for
     * PlayingVideoVM gets the same object. It stays null until setUpViewModel runs, and
     * updatePlayingViewModel does nothing before then.
     */
    private var playingVideoVM: PlayingVideoVM? = null

    /**
     * Created on first access and registered as a lifecycle observer at that moment. The first
     * access is initData in onCreate, because the listener lambdas only touch it when clicked.
     * showPlayingBlock also hard-casts it to NavigationCallback.
     */
    private val videoPresenter by lazy {
         VideoHomePresenter(this).apply {
             lifecycle.addObserver(this)
         }
    }

    /**
     * Built on first use. dismissVideoMenu and onBackPressed read isShowing, which forces creation
     * even if the menu was never opened.
     */
    private val videoOutlinePopupWindow by lazy {
        VideoHomeMenuPopupWindow(this).apply {
            // Hides the system navigation bar on every dismissal, including those from back press,
            // onDestroy and rotation to portrait. In the portrait case setVideoViewPortrait runs
            // afterwards and makes the bar visible again.
            setOnDismissListener {
                this@VideoHomeActivity.setSystemNavigationGone()
            }
            // A tap on the block that is already playing is ignored, so the presenter is only
            // asked to play a different block.
            onVideoBlockClickListener = { component ->
                if (!videoPresenter.isPlayingCourseComponent(component)) {
                    videoPresenter.playingBlock(component)
                }
            }
        }
    }

    /**
     * Kept so a switch to portrait can scroll the outline to the playing block. It is null until
     * showVideoDirection runs, and the scroll is then skipped.
     */
    private var outlineFragment: CourseDetailVideoFragment? = null
    /**
     * 当前播放的Fragment
     */
    protected var playingFragment: Fragment? = null

    /**
     * Listens for rotation only between onResume and onPause. Players reach it through
     * getOrientationManager, and setScreenPortrait forces it to portrait.
     */
    private val mCommonOrientationManager: CommonOrientationManager by lazy {
        CommonOrientationManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_home)
        setUpViewModel()
        setViews()
        setListeners()
        // Runs last, since presenter callbacks such as showLoading and showPlayingBlock look up
        // views from the layout set above and write into playingVideoVM.
        videoPresenter.initData(intent?.extras)
    }

    override fun onPause() {
        super.onPause()
        mCommonOrientationManager.disable()
    }

    override fun onResume() {
        super.onResume()
        mCommonOrientationManager.enable()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Closes the popup so it is not left attached to a window that is going away.
        dismissVideoMenu()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only landscape goes full screen. Every other orientation, including undefined, takes the
        // portrait branch and also closes the menu.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVideoViewLandScape()
        } else {
            dismissVideoMenu()
            setVideoViewPortrait()
        }
    }

    private fun setVideoViewLandScape() {
        setSystemStatusBarGone()
        setSystemNavigationGone()
        val videoContainer = findViewById<FrameLayout>(R.id.video_container)
        if (videoContainer != null) {
            // The cast assumes the container's parent is a ConstraintLayout. Both layout methods
            // edit the existing params object and then reassign it, so the new constraints are
            // applied.
            val regionLayoutParams = videoContainer.layoutParams as ConstraintLayout.LayoutParams
            regionLayoutParams.apply {
                width = ConstraintLayout.LayoutParams.MATCH_PARENT
                height = ConstraintLayout.LayoutParams.MATCH_PARENT
                // Pinning top and bottom to the root while clearing topToBottom detaches the
                // container from the title bar so it fills the screen.
                topToTop = findViewById<ConstraintLayout>(R.id.parent_root).id
                bottomToBottom = findViewById<ConstraintLayout>(R.id.parent_root).id
                topToBottom = ConstraintLayout.LayoutParams.UNSET
            }
            videoContainer.layoutParams = regionLayoutParams
        }
    }

    private fun setVideoViewPortrait() {
        setSystemStatusAboveWindowVisible()
        setSystemNavigationVisible()
        val videoContainer = findViewById<FrameLayout>(R.id.video_container)
        if (videoContainer != null) {
            val regionLayoutParams = videoContainer.layoutParams as ConstraintLayout.LayoutParams
            regionLayoutParams.apply {
                // Undoes the landscape constraints: the top sits below the title bar, bottom and
                // top-to-top are cleared, and the size is 0x0 with a 16:9 ratio. If the width
                // resolves to 1080 px, the height becomes 1080 * 9 / 16 = 607.5, about 608 px.
                topToBottom = findViewById<CommonTitleBar>(R.id.title_View).id
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                topToTop = ConstraintLayout.LayoutParams.UNSET
                width = 0
                height = 0
                dimensionRatio = "16:9"
            }
            videoContainer.layoutParams = regionLayoutParams
        }
        // After the layout switches back, scrolls the outline list to the playing block again.
        outlineFragment?.scrollToPlayingCourseComponent()
    }

    private fun setUpViewModel() {
        playingVideoVM = ViewModelProvider(this).get(PlayingVideoVM::class.java)
    }

    private fun setViews() {
        findViewById<CommonTitleBar>(R.id.title_View).centerTextView.text =
            resources.getString(R.string.video_home_title)
        // For the isRalmeRen case the right title button is hidden, but INVISIBLE still keeps its
        // space in the bar.
        if (CAppProxy.isRalmeRen) {
            findViewById<CommonTitleBar>(R.id.title_View)
                .rightImageButton.visibility = View.INVISIBLE
        }
    }

    private fun setListeners() {
        findViewById<CommonTitleBar>(R.id.title_View).leftImageButton.setOnClickListener {
            onBackPressed()
        }
        findViewById<CommonTitleBar>(R.id.title_View).rightImageButton.setOnClickListener {
            showOpinionDialog()
        }
        // Retry refetches only from the error or empty state. Retry events in other states are
        // ignored.
        findViewById<SimpleStateView?>(R.id.state_view)?.setOnRetryListener { state ->
            when (state) {
                SimpleStateView.State.ERROR, SimpleStateView.State.EMPTY -> {
                    videoPresenter.fetchData()
                }
                else -> {}
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_audio -> {
                (playingFragment as? VideoHomeFragment)?.let {
                    val resId = it.getVideoResourceId()
                    val position = it.videoPosition

                    videoPresenter.toPlayAudioBlock(this, resId,position)
                }
            }
            R.id.iv_download -> {
                (playingFragment as? VideoHomeFragment)?.let {
                    val resId = it.getVideoResourceId()
                    // An empty resource id means there is nothing to download, so the presenter is
                    // not called.
                    if (resId.isNotEmpty()) {
                        videoPresenter.downloadBlock(this, resId)
                    }
                }
            }
            R.id.iv_video_menu -> {
                // The menu is anchored to the video container.
                videoOutlinePopupWindow.showAtLocation(findViewById<FrameLayout>(R.id.video_container))
            }
            else -> {/*doNothing*/}
        }
    }

    override fun onLeftBtnClick(v: View?) {
        onBackPressed()
    }

    private fun dismissVideoMenu() {
        if (videoOutlinePopupWindow.isShowing) {
            videoOutlinePopupWindow.dismiss()
        }
    }

    /**
     * Left empty. The right title button's click is wired to showOpinionDialog in setListeners
     * instead.
     */
    override fun onRightBtnClick(v: View?) {

    }

    override fun getOrientationManager(): CommonOrientationManager {
        return mCommonOrientationManager
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only REQUST_CODE_VIDEO_TO_AUDIO with RESULT_CODE_AUDIO_TO_VIDEO and non-null extras resumes
        // playback. "music_id" may be missing, and null is then passed on.
        if (requestCode == CommonRouter.REQUST_CODE_VIDEO_TO_AUDIO && resultCode == CommonRouter.RESULT_CODE_AUDIO_TO_VIDEO && data != null) {
            val bundle = data.extras
            if (bundle != null) {
                val audioId = bundle.getString("music_id")
                videoPresenter.resumeVideoPlayer(audioId)
            }
        }
    }

    override fun onBackPressed() {
        // An open menu takes the back press on its own. The press closes it and goes no further.
        if (videoOutlinePopupWindow.isShowing) {
            videoOutlinePopupWindow.dismiss()
            return
        }
        // If a FullScreenView returns false, the press is consumed and the activity stays. A true
        // result, or a fragment that is not a FullScreenView, falls through.
        if ((playingFragment as? FullScreenView)?.onBackPressed() == false) {
            return
        }
        // When the presenter allows it, the course detail page is opened before this activity
        // finishes.
        if (videoPresenter.canOpenCourseDetail()) {
            videoPresenter.openCourseDetailPage(this)
        }
        super.onBackPressed()
    }

    override fun showVideoDirection(courseId: String?) {
        // Each call builds a new outline fragment and replaces the old one in
        // video_list_container. The reference is kept for portrait scrolling.
        val outlineFragment = CourseDetailVideoFragment.newInstance(courseId).apply {
            inVideoHomePage = true
            update(courseId)
            onVideoBlockClickListener = {
                if (!videoPresenter.isPlayingCourseComponent(it)) {
                    videoPresenter.playingBlock(it)
                }
            }
        }
        // commitAllowingStateLoss lets presenter callbacks that arrive after onSaveInstanceState
        // still swap fragments. The change may then be lost if state is restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.video_list_container, outlineFragment)
            .commitAllowingStateLoss()
        this.outlineFragment = outlineFragment
    }

    override fun showUnSupportBlock() {
        // Releases every ExoVideoManager player before the fragment is replaced, so the previous
        // video stops.
        ExoVideoManager.getInstance().releaseAllVideos()
        supportFragmentManager.beginTransaction()
            .replace(R.id.video_container, UnSupportBlockFragment())
            .commitAllowingStateLoss()
    }

    override fun setVideoComponents(courseComponent: List<CourseComponent>?) {
        videoOutlinePopupWindow.setVideoList(courseComponent)
    }

    /**
     * Only a VideoBlockModel gets a player, and any other component shows the unsupported page. In
     * both cases the view model and the title are updated.
     */
    override fun showPlayingBlock(courseComponent: CourseComponent, enableAudio: Boolean?) {
        if (courseComponent is VideoBlockModel) {
            val videoBundle = CAppProxy.environment.buildVideoBundle(courseComponent)
            val fragment = VideoHomeFragment.newInstance(videoBundle)
            fragment.clickListener = this
            // Hard cast: the presenter must implement NavigationCallback, or this throws
            // ClassCastException.
            fragment.callback = videoPresenter as NavigationCallback
            // A null enableAudio is treated as false.
            fragment.enableAudio(enableAudio ?: false)
            supportFragmentManager.beginTransaction()
                .replace(R.id.video_container, fragment)
                .commitAllowingStateLoss()
            playingFragment = fragment
        } else {
            showUnSupportBlock()
        }
        updatePlayingViewModel(courseComponent)
        findViewById<CommonTitleBar>(R.id.title_View).centerTextView.text =
            courseComponent.displayName
    }

    private fun updatePlayingViewModel(courseComponent: CourseComponent) {
        playingVideoVM?.setModel(courseComponent)
    }

    override fun seekVideoPlayer(position: Long) {
        // The seek is dropped when no VideoHomeFragment is playing.
        val videoHomeFragment = playingFragment as? VideoHomeFragment
        videoHomeFragment?.startSeekLastPosition(position)
    }

    override fun postCompletionInstantly(blockId: String?) {
        videoPresenter.postCompletion(blockId)
    }

    override fun setScreenPortrait() {
        mCommonOrientationManager.setForcePortrait()
    }

    override fun showLoading() {
        findViewById<SimpleStateView>(R.id.state_view)?.showLoading()
    }

    override fun showError(throwable: Throwable?) {
        // NetworkError gets its own state. Any other throwable, including null, shows the generic
        // error.
        if (throwable is NetworkError) {
            findViewById<SimpleStateView>(R.id.state_view)?.showNetworkError()
        } else {
            findViewById<SimpleStateView>(R.id.state_view)?.showError()
        }
    }

    override fun showEmpty() {
        findViewById<SimpleStateView>(R.id.state_view)?.showEmpty()
    }

    override fun toastBeginDownload(isPause: Boolean) {
        // isPause chooses the centered Wi-Fi message over the short download-started toast.
        if (isPause) {
            ToastUtils.toastCenterShort(
                this,
                resources.getString(R.string.download_auto_after_wifi_connect)
            )
        } else {
            ToastUtils.toastShort(this, R.string.v2_download_start)
        }
    }

    override fun toastLastVideo() {
        ToastUtils.toastShort(this, R.string.is_last_courseware)
    }

    override fun checkNetWork(courseId: String?, blockId: String) {
        // On Wi-Fi the block is added to downloads at once. Otherwise a dialog asks first: the
        // positive button adds it the same way, and the negative button passes true as the extra
        // presenter argument.
        if (PublicUtil.isWifiActive(this)) {
            videoPresenter.addToDownload(courseId, blockId)
        } else {
            val title = getString(R.string.l_wifi)
            val acceptHint = getString(R.string.continue_download)
            val cancelHint = getString(R.string.wifi_only)
            val dialog = CenterDialogFragment.newInstance(
                title,
                null,
                acceptHint,
                cancelHint,
                false,
                false,
                true
            )

            dialog.setPositiveClick {
                videoPresenter.addToDownload(courseId, blockId)
            }
            dialog.setNegativeClick {
                videoPresenter.addToDownload(courseId, blockId, true)
            }

            dialog.show(supportFragmentManager, "checkNetWork")
        }
    }

    override fun queryOpinion(courseId: String) {

    }

    /**
     * This method, showPopWindow and showOpinionDialog do nothing here, and isDialogShow returns
     * false. Subclasses supply the behavior, and showOpinionDialog is what the title bar's right
     * button calls.
     */
    open fun showNoteManager(noteType: String, courseId: String?, blockId: String?, position: String) {

    }

    open fun showPopWindow(courseId: String?, blockId: String) {

    }

    open fun showOpinionDialog() {

    }

    /**
     * Returns the root ConstraintLayout, the same view the landscape layout pins the video
     * container to.
     */
    fun getParentRoot(): View {
        return findViewById<ConstraintLayout>(R.id.parent_root)
    }

    open fun isDialogShow(): Boolean {
        return false
    }
}
