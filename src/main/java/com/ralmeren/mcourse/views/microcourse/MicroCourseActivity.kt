/*
 * Hosts one micro course: a fixed-size player container at the top shows a cover image, a video,
 * or a PDF/HTML/problem page, and a three-tab pager below holds course info, the courseware
 * directory and assessments. The presenter loads the course and reports back through the
 * IMicroCourse callbacks, which set the title, cover, collect state and default tab. The directory
 * fragment then reports each chosen item to onDirItemSelected, which swaps the player fragment.
 * mCurrentFragment is the shared state behind back handling, orientation layout, title toggling
 * and background colour, so it must change whenever the container content is replaced. The audio
 * player hands its position back through onActivityResult so video can resume.
 */
package com.ralmeren.mcourse.views.microcourse

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Color
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.video_block_set
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.library.db.business.AudioRecordBiz
import com.huawei.common.library.db.business.VideoRecordBiz
import com.huawei.common.library.listener.CommonOrientationManager
import com.huawei.common.library.videoplayer.contract.FullScreenView
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.contract.IVideoCompleteContract
import com.huawei.common.library.videoplayer.contract.IVideoManagerContract
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.utils.setSystemNavigationGone
import com.huawei.common.utils.setSystemNavigationVisible
import com.huawei.common.utils.setSystemStatusBarGone
import com.huawei.common.utils.setSystemStatusBarVisible
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.SimpleObserver
import com.huawei.common.utils.statusbar.NotchCompat
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.menu.PopWindowMenuRightMore
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LevelType
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.introduce.fragment.CourseAssessFragment
import com.ralmeren.mcourse.views.introduce.fragment.CourseHomeInfoFragment
import com.ralmeren.mcourse.views.microcourse.contract.IMicroCourse
import com.ralmeren.mcourse.views.microcourse.contract.IMicroPlayControl
import com.ralmeren.mcourse.views.microcourse.contract.ITitleViewToggle
import com.ralmeren.mcourse.views.microcourse.contract.OnDirSelectCallback
import com.ralmeren.mcourse.views.microcourse.contract.PlayWithLastStudy
import com.ralmeren.mcourse.views.microcourse.fragment.MicroCourseDirFragment
import com.ralmeren.mcourse.views.microcourse.fragment.MicroImagePlayerFragment
import com.ralmeren.mcourse.views.microcourse.fragment.MicroPdfHtmlPlayerFragment
import com.ralmeren.mcourse.views.microcourse.fragment.MicroVideoFragment
import com.ralmeren.mcourse.views.microcourse.presenter.MicroCoursePresenter
import com.ralmeren.mcourse.views.microcourse.viewmodel.AudioListViewModel
import com.ralmeren.mcourse.views.microcourse.viewmodel.CourseComponentsViewModel
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.module.db.bissiness.LastStudyDBBiz
import com.ralmeren.module.viewmodel.ClassResultModel
import com.ralmeren.utils.other.ShareUtils
import com.wuhenzhizao.titlebar.utils.ScreenUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_micro_course.*

class MicroCourseActivity : BaseMvpActivity<MicroCoursePresenter>(), IMicroCourse,
    OnDirSelectCallback, PlayWithLastStudy, IMicroPlayControl, ITitleViewToggle, IOrientContract,
    IVideoCompleteContract, IVideoManagerContract {

    // The ratio divides an Int by a Float, so it evaluates to 0.5625 rather than 0 and gives the
    // player container a 16:9 shape.
    companion object {
        // 固定preview 的 image view 大小
        private const val FRAGMENT_CONTAINER_RATION = 9 / 16f
        private const val TAG = "MicroCourseActivity"
    }

    // 保存选择的的课件id
    private var currentBlockId: String? = null
    // The same instance is placed in the pager, registered as the selection callback, and queried
    // later for the first, last, next and previous items.
    private val mDirectoryFragment by lazy {
        MicroCourseDirFragment.newInstance()
    }

    // Scoped to this activity, so anything that requests ClassResultModel from this activity's
    // ViewModelProvider gets the instance filled in setCourseInfo.
    private val classResultModel: ClassResultModel by lazy {
        ViewModelProvider(this).get(ClassResultModel::class.java)
    }

    // Set by a player fragment through setIsPortraitFullScreen. setActivityPortrait reads it to
    // choose between full height and the 16:9 height.
    private var isPortraitFullScreen = false
    // Stays null until the first video or PDF/HTML item opens. onResume and onPause toggle it only
    // once it exists.
    private var orientationManager: CommonOrientationManager? = null
    // Computed once in fixScreenSize from the start-up width and reused on each return to
    // portrait.
    private var fragmentHeight = 0
    // Holds whatever fills fragment_container. Each changeTo method assigns it before calling
    // setRootViewTopPaddingBackColor, which reads it.
    private var mCurrentFragment: Fragment? = null
    // Filled by the delayed notch check and reused on every configuration change. It stays 0 until
    // that check runs.
    private var notchHeight: Int = 0
    // 右上角弹出菜单：收藏、分享、下载
    private val menuPopWindow by lazy {
        // Built only on first access, after construction, so menuListener (also lazy and declared
        // further down) is available when it is attached here.
        val menuPopWindow = PopWindowMenuRightMore(this)
        menuPopWindow.setMenuListener(menuListener)
        return@lazy menuPopWindow
    }

    //区分刘海屏
    private var hasNotchInScree: Boolean = false

    // The course's audio queue. It is passed whole to the audio player, and its emptiness decides
    // whether the audio icon can appear.
    private var mCourseAudioList: List<MediaSessionCompat.QueueItem> = arrayListOf()
    // Used in onActivityResult to map a music id returned by the audio player back to a courseware
    // block.
    private var mCourseComponents = listOf<CourseComponent>()

    override fun initPresenter(): MicroCoursePresenter = MicroCoursePresenter()

    override fun getLayoutResID(): Int {
        return R.layout.activity_micro_course
    }

    // The player area is sized before any player fragment is added. The notch check is only
    // scheduled here and runs later.
    override fun initViews() {
        fixScreenSize()
        initViewPager()
        initViewModel()

        compatNotchScreen()
    }

    // The container takes the full screen width and width × 0.5625 as its height; for example,
    // 1440 px wide gives 810 px high.
    private fun fixScreenSize() {
        //固定视频playView大小
        val widthPixels = resources.displayMetrics.widthPixels
        fragmentHeight = (widthPixels * FRAGMENT_CONTAINER_RATION).toInt()
        findViewById<FrameLayout>(R.id.fragment_container).layoutParams.width = widthPixels
        findViewById<FrameLayout>(R.id.fragment_container).layoutParams.height = fragmentHeight
    }

    // Both observers follow this activity's lifecycle. The audio observer can only show the icon;
    // an empty list leaves it as it was.
    private fun initViewModel() {
        ViewModelProvider(this)
            .get(CourseComponentsViewModel::class.java)
            .componets
            .observe(this, Observer {
                mCourseComponents = it
            })

        ViewModelProvider(this)
            .get(AudioListViewModel::class.java)
            .audioList
            .observe(this, Observer { medialist ->
                mCourseAudioList = medialist
                showAudioIcon()
            })

    }

    // The offscreen limit equals the adapter's page count, so no tab fragment is dropped when the
    // user swipes away. Tab titles come from R.array.tab_course in the same order as the fragment
    // list, which puts the directory at index 1.
    private fun initViewPager() {
        val tabs = resources.getStringArray(R.array.tab_course).toList()
        mDirectoryFragment.setOnDirSelectCallback(this)
        val fragments = arrayListOf<Fragment>(
            CourseHomeInfoFragment.newInstance(LevelType.TYPE_MICRO), mDirectoryFragment,
            CourseAssessFragment.newInstance()
        )
        val simpleFragmentAdapter = SimpleFragmentAdapter(supportFragmentManager, fragments, tabs)

        view_pager.adapter = simpleFragmentAdapter
        val offscreenPageLimit = simpleFragmentAdapter.count
        view_pager.offscreenPageLimit = offscreenPageLimit
        tab_layout.tabMode = TabLayout.MODE_FIXED
        tab_layout.setupWithViewPager(view_pager)
    }

    // The menu opens only while the title bar is visible, so taps on a hidden bar do nothing. The
    // back arrow goes through onBackPressed so full-screen fragments can intercept it.
    override fun initListeners() {
        title_view.rightCustomView?.apply {
            findViewById<ImageView>(R.id.iv_audio)?.setOnClickListener {
                turnToAudioPlayer()
            }
            findViewById<ImageView>(R.id.iv_menu)?.setOnClickListener {
                if (title_view.visibility == View.VISIBLE) {
                    openMenu(it)
                }
            }
        }
        title_view.leftImageButton?.setOnClickListener {
            onBackPressed()
        }
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                EventTrack.microTabClick(position)
            }
        })
    }

    // While a video is showing, the first audio item whose media id contains the current block id
    // (ignoring case) becomes the start item, and it receives the video's current position so
    // audio continues where video stopped. With no video, or no match, defaultId stays -1 and is
    // passed unchanged.
    private fun turnToAudioPlayer() {
        EventTrack.course("course_micro_audio")
        var defaultId = -1L
        if (mCurrentFragment is MicroVideoFragment) {
            // 找到当前课件对应的音频，保存视频播放进度
            val item = mCourseAudioList.find { it.description.mediaId?.contains(currentBlockId ?: "", true) ?: false }
            item?.run {
                defaultId = item.queueId
                val currentPosition = (mCurrentFragment as MicroVideoFragment).videoPosition
                AudioRecordBiz.saveLastPlayPosition(
                    this@MicroCourseActivity, mPresenter.getEdxCourseId(), item.description.mediaId,
                    currentPosition
                )
            }
            CRouter.goToMusicPlayForVideo(
                this@MicroCourseActivity, mCourseAudioList, mPresenter.getEdxCourseId(), mPresenter.edxCourseName,
                mPresenter.cover, defaultId.toInt(), "micro"
            )
        } else {
            CRouter.goToMusicPlayForVideo(
                this@MicroCourseActivity, mCourseAudioList, mPresenter.getEdxCourseId(),
                mPresenter.edxCourseName, mPresenter.cover, defaultId.toInt(), "micro"
            )
        }
    }

    // Skips the call when the popup is already open.
    private fun openMenu(view: View) {
        if (!menuPopWindow.isShowing) {
            menuPopWindow.showAsDropDown(view)
        }
    }

    // Also called from setTitleStatus so the popup does not stay open while the bar hides.
    fun closeMenu() {
        menuPopWindow.dismiss()
    }

    // Forces portrait before opening the share panel. The shared text is the formatted course name
    // followed by the micro share URL.
    fun toShare() {
        EventTrack.course("course_micro_share")
        orientationManager?.setForcePortrait()
        val shareMicroUrl = ShareUtils.getShareMicroUrl(mPresenter.getEdxCourseId())
        val shareContent = resources.getString(R.string.v2_edx_share_content, mPresenter.edxCourseName) + shareMicroUrl
        CourseRouter.startSharePanel(this, mPresenter.edxCourseName, shareContent)
    }

    // Does nothing while the course detail is null. With a detail but no app-level cached course
    // data for classId, it only shows a toast, because the download screen is opened only once
    // that data exists.
    fun toDownload() {
        EventTrack.course("course_micro_download")
        val courseDetail = mPresenter.courseDetail
        courseDetail?.let {
            val courseData = CEdxCourseCache.getCourseDataFromAppLevelCache(mPresenter.classId)
            if (courseData == null) {
                //目录未加载出来
                ToastUtils.toastCenterShort(this, getString(R.string.wait_loading))
                // 目录没加载出来，不能走下载
            } else {
                CourseRouter.showCourseDownload(
                    this, mPresenter.classId, courseDetail.name, mPresenter.cover,
                    "micro"
                )
            }
        }
    }

    // The outcome arrives through the addCollect and cancelCollect callbacks below.
    fun toCollect() {
        EventTrack.course("course_micro_collect")
        mPresenter.collectOrCancel()
    }

    // Visitors go to login with a share URL built from the edxCourseId extra, and this activity
    // closes.
    override fun showVisitorView() {
        val shareMicroUrl =
            ShareUtils.getShareMicroUrl(ShareUtils.getMicroClassId(intent.getStringExtra("edxCourseId")))
        BaseRouter.showLoginActivityWithVisitor(this, shareMicroUrl)
        finish()
    }

    // The cover becomes the initial player content, under the presenter's course name.
    override fun setCover(cover: String) {
        changeToImage(cover, mPresenter.edxCourseName)
    }

    // An empty name leaves the current title text unchanged.
    override fun setCourseName(name: String) {
        if (EmptyHelper.isNotEmpty(name)) {
            val centerTextView = title_view.centerTextView
            centerTextView.text = name
        }
    }

    // Stores the course as last studied for the presenter's user, with the micro level type.
    override fun insertStudyRecord(cover: String, courseDetail: ClassDetail) {
        LastStudyDBBiz.insertStudyRecord(
            courseDetail.course_id, courseDetail.name, cover, mPresenter.userName,
            LevelType.TYPE_MICRO
        )
    }

    // Publishes the detail to the shared ViewModel first, then moves the pager to the tab index
    // the presenter picks.
    override fun setCourseInfo(courseDetail: ClassDetail) {
        classResultModel.setModel(courseDetail)
        view_pager.currentItem = mPresenter.defaultTabIndex()
    }

    override fun showEmpty() {
        state_view.showEmpty()
    }

    // The empty state stays behind the dialog. The dialog's positive button closes the activity.
    override fun showOffline() {
        val message = resources.getString(R.string.edx_course_offline_tip)
        showEmpty()
        //课程下线
        val dialog = CenterDialogFragment.newInstance(message, null, null, null, false, true)
        dialog.setPositiveClick(View.OnClickListener { finish() })
        dialog.show(supportFragmentManager, "offlineDialog")
    }

    // 1.0 selects the opaque white bar with dark icons while loading; showCompleted passes 0 for
    // the transparent bar over the cover.
    override fun showLoading() {
        updateToolbarState(1.0f)
        state_view.showLoading()
    }

    override fun showCompleted() {
        updateToolbarState(0f)
        state_view.showNormal()
    }

    override fun showError(throwable: Throwable) {
        state_view.showError()
    }

    // Only the cover fragment receives this. A non-null component takes the last-course path, and
    // null takes the first-course path.
    override fun refreshLastCourseInfoHeaderView(courseComponent: CourseComponent?) {
        if (courseComponent != null) {
            val fragment = mCurrentFragment
            if (fragment is MicroImagePlayerFragment) {
                fragment.refreshLastCourseInfoHeaderView(courseComponent)
            }
        } else {
            val fragment = mCurrentFragment
            if (fragment is MicroImagePlayerFragment) {
                fragment.refreshFirstCourseInfoHeaderView()
            }
        }
    }

    // Mirrors the collect state into the popup menu.
    override fun refreshCollectStatus(isCollect: Boolean) {
        menuPopWindow.setCollectState(isCollect)
    }

    override fun addCollectSuccess() {
        refreshCollectStatus(true)
        ToastUtils.toastShort(this, resources.getString(R.string.add_collect_success))
    }

    // On either failure, the menu state is set back to the opposite of the attempted change, so it
    // shows the state from before the tap.
    override fun addCollectFailed() {
        refreshCollectStatus(false)
        ToastUtils.toastShort(this, resources.getString(R.string.add_collect_fail))
    }

    override fun cancelCollectSuccess() {
        refreshCollectStatus(false)

    }

    override fun cancelCollectFailed() {
        refreshCollectStatus(true)
    }

    // Shows the audio icon (only if audio exists) and makes sure orientation tracking exists. It
    // then replaces the container with a fragment built from the presenter's bundle. Both
    // callbacks are set before commit, and mCurrentFragment is updated before the background
    // colour is chosen.
    override fun changToPlayVideo(courseComponent: CourseComponent) {
        showAudioIcon()
        enableOrienration()
        val bundle = mPresenter.buildVideoBundle(courseComponent)
        val fragment = MicroVideoFragment.newInstance(bundle)
        fragment.microPlayControl = this
        fragment.titleViewToggle = this
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
        beginTransaction.replace(R.id.fragment_container, fragment)
        beginTransaction.commit()
        mCurrentFragment = fragment
        setTopbarTitleWithCourseWare(courseComponent.displayName)
        setRootViewTopPaddingBackColor()
    }

    // enableOrienration runs before setOrientManager, so the fragment receives a non-null manager.
    // showTitleView(false) ends up calling showAudioIcon, so the later hideAudioIcon keeps the
    // audio icon hidden for non-video items.
    private fun changeToPlayPdfOrHtml(courseComponent: CourseComponent) {
        hideAudioIcon()
        enableOrienration()
        val fragment = MicroPdfHtmlPlayerFragment.newInstance(courseComponent, true)
        fragment.setMicroPlayControl(this)
        fragment.setOrientManager(orientationManager)
        fragment.setTitleViewToggle(this)
        mCurrentFragment = fragment
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
        beginTransaction.replace(R.id.fragment_container, fragment)
        beginTransaction.commit()
        setTopbarTitleWithCourseWare(courseComponent.displayName)
        showTitleView(false)
        hideAudioIcon()
        setRootViewTopPaddingBackColor()
    }

    // Uses no slide animation and does not enable orientation tracking. updateUIForOrientation
    // ignores this fragment.
    private fun changeToImage(cover: String, courseName: String) {
        val fragment = MicroImagePlayerFragment.newInstance(cover, courseName)
        mCurrentFragment = fragment
        fragment.setPlayWithLastStudy(this)
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.fragment_container, fragment)
        beginTransaction.commit()
        setRootViewTopPaddingBackColor()
    }

    // The video flag is taken before switching, so going from a video to a PDF releases all
    // players, while going from video to video does not. Unsupported types leave the player
    // untouched but still overwrite currentBlockId.
    override fun onDirItemSelected(courseComponent: CourseComponent, isFirst: Boolean, isLast: Boolean) {
        currentBlockId = courseComponent.blockId
        val exitVideoFragment = mCurrentFragment is MicroVideoFragment
        when {
            video_block_set.contains(courseComponent.type) && courseComponent.data is VideoData
            -> {
                //video.
                changToPlayVideo(courseComponent)
                (mCurrentFragment as MicroVideoFragment).setVideoControlStatus(isFirst, isLast)
            }
            // PDF, HTML and problem items all open in the same PDF/HTML fragment.
            courseComponent.type == BlockType.PDF -> {
                changeToPlayPdfOrHtml(courseComponent)
            }
            courseComponent.type == BlockType.HTML || courseComponent.type == BlockType.PROBLEM -> {
                changeToPlayPdfOrHtml(courseComponent)
            }
            else -> {
            }

        }
        if (exitVideoFragment && mCurrentFragment !is MicroVideoFragment) {
            ExoVideoManager.getInstance().releaseAllVideos()
        }
    }

    // A FullScreenView fragment gets the first say. Only when it returns true does the activity
    // run the default back behaviour.
    override fun onBackPressed() {
        val fragment = mCurrentFragment
        if (fragment is FullScreenView) {
            val onBackPressed = fragment.onBackPressed()
            if (onBackPressed) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    // Orientation sensing runs only while the activity is in the foreground.
    override fun onResume() {
        super.onResume()
        orientationManager?.enable()
    }

    // Paired with onResume so the listener stops while paused.
    override fun onPause() {
        super.onPause()
        orientationManager?.disable()
    }

    // Re-applies the layout for the new orientation, then applies notch padding with the stored
    // values.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateUIForOrientation(newConfig.orientation)
        //如果是刘海屏,修复跟topbar的间距
        compatTopBarViewInNotchScreen(hasNotchInScree, notchHeight)
    }

    // Forwards a completed block to the directory fragment.
    override fun postCompletionInstantly(blockId: String?) {
        mDirectoryFragment.postCompletionInstantly(blockId)
    }

    // In full screen, the whole bar and mask become visible before the right menu and audio icon
    // are restored. Otherwise the bar itself is kept and only the parts other than the back arrow
    // are shown.
    override fun showTitleView(inFullScreen: Boolean) {
        if (inFullScreen) {
            title_view.visibility = View.VISIBLE
            viewMask.visibility = View.VISIBLE
            resetTitleViewVisible()
        } else {
            showTopViewIgnoreBackArrow()
        }
    }

    override fun hideTitleView(inFullScreen: Boolean) {
        if (inFullScreen) {
            title_view.visibility = View.GONE
            viewMask.visibility = View.GONE
        } else {
            hideTopViewLeaveBackArrow()
        }
    }

    // A container resolves to its first leaf, and an empty container plays nothing. Null does
    // nothing at all; otherwise the pager moves to the directory tab at index 1.
    override fun playLastCourse(courseComponent: CourseComponent?) {
        if (courseComponent != null) {
            if (courseComponent.isContainer) {
                val leafs = courseComponent.childLeafs
                if (EmptyHelper.isNotEmpty(leafs)) {
                    getMDirectoryFragment().playLastCourseWare(leafs[0])
                }
            } else {
                getMDirectoryFragment().playLastCourseWare(courseComponent)
            }

            if (view_pager.currentItem != 1) {
                view_pager.currentItem = 1
            }
        }
    }

    // The pager moves to the directory tab even when there is no first item and only the toast is
    // shown.
    override fun playFirstCourse() {
        if (getMDirectoryFragment().getFirstCourseComponent() == null) {
            ToastUtils.toastShort(this, resources.getString(R.string.no_course_data))
        } else {
            getMDirectoryFragment().playFirstCourseComponent()
        }
        if (view_pager.currentItem != 1) {
            view_pager.currentItem = 1
        }
    }

    // Acts only while a video is showing. Landscape is judged from pixel sizes: 2340×1080 counts
    // as landscape, so the whole bar is shown or hidden, while 1080×2340 toggles only the title
    // and right-side views.
    override fun setTitleStatus(status: Int) { //播放视频后手动设置控制topBar显示隐藏
        if (mCurrentFragment is MicroVideoFragment) {
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val landscape = dm.widthPixels > dm.heightPixels
            if (status == View.VISIBLE) {
                showTitleView(landscape)
            } else {
                hideTitleView(landscape)
            }
            closeMenu()
        }
    }

    // Any next component counts, whatever its type. hasNextResource and playNextResource below
    // just delegate here.
    override fun hasNextVideo(): Boolean = getMDirectoryFragment().getNextCourseComponent() != null

    override fun playNextVideo() {
        getMDirectoryFragment().playNextCourseComponent()
    }

    override fun hasNextResource(): Boolean {
        return hasNextVideo()
    }

    override fun playNextResource() {
        playNextVideo()
    }

    // Asks the directory fragment for the previous component, whatever its type.
    override fun hasPrevResource(): Boolean {
        return getMDirectoryFragment().getPrevCourseComponent() != null
    }

    override fun playPrevResource() {
        getMDirectoryFragment().playPrevCourseComponent()
    }

    // Always reports a fixed orientation.
    override fun isFixedOrientation(): Boolean {
        return true
    }

    override fun isPortraitFullScreen(): Boolean {
        return isPortraitFullScreen
    }

    override fun setIsPortraitFullScreen(portraitFullScreen: Boolean) {
        isPortraitFullScreen = portraitFullScreen
    }

    // Re-enables swipe-back and hides the title text, capped at 3/5 of the screen width (1080 px
    // gives 648). The container height is full screen in portrait full screen, otherwise
    // fragmentHeight. requestLayout is needed because the layout params were changed in place.
    private fun setActivityPortrait() {
        setSwipeBackEnabled(true)
        title_view.centerTextView?.apply {
            visibility = View.INVISIBLE
        }
        title_view.centerTextView?.apply {
            val displayWidth: Int = ScreenUtils.getScreenPixelSize(this@MicroCourseActivity)[0]
            maxWidth = (displayWidth * 3 / 5.0).toInt()
        }
        title_view.showStatusBar(true)

        findViewById<FrameLayout>(R.id.fragment_container).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        if (isPortraitFullScreen) {
            findViewById<FrameLayout>(R.id.fragment_container).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            findViewById<FrameLayout>(R.id.fragment_container).layoutParams.height = fragmentHeight
        }
        findViewById<FrameLayout>(R.id.fragment_container).requestLayout()
        findViewById<FrameLayout>(R.id.fragment_container).invalidate()
        findViewById<FrameLayout>(R.id.fragment_container).requestFocus()
        setSystemStatusBarVisible()
        setSystemNavigationVisible()
    }

    // Disables swipe-back, shows the title, lets the container fill the screen, and hides the
    // status and navigation bars.
    private fun setActivityLandscape() {
        setSwipeBackEnabled(false)
        title_view.centerTextView?.apply {
            visibility = View.VISIBLE
        }
        title_view.centerTextView?.apply {
            val displayWidth: Int = ScreenUtils.getScreenPixelSize(this@MicroCourseActivity)[0]
            maxWidth = (displayWidth * 3 / 5.0).toInt()
        }
        title_view.showStatusBar(false)

        findViewById<FrameLayout>(R.id.fragment_container).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        findViewById<FrameLayout>(R.id.fragment_container).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        findViewById<FrameLayout>(R.id.fragment_container).requestLayout()
        findViewById<FrameLayout>(R.id.fragment_container).invalidate()
        findViewById<FrameLayout>(R.id.fragment_container).requestFocus()
        setSystemStatusBarGone()
        setSystemNavigationGone()
    }

    // Only video and PDF/HTML fragments react; the cover keeps its layout. Any orientation other
    // than landscape is handled as portrait.
    override fun updateUIForOrientation(orientation: Int) {
        val fragment = mCurrentFragment
        if (fragment is MicroVideoFragment) {
            if (orientation == ORIENTATION_LANDSCAPE) {
                setActivityLandscape()
            } else {
                setActivityPortrait()
            }
        }
            // 微课rich text 支持全屏
        else if (fragment is MicroPdfHtmlPlayerFragment) {
            if (orientation == ORIENTATION_LANDSCAPE) {
                setActivityLandscape()
            } else {
                setActivityPortrait()
            }
        }
    }

    // Also shows the mask that sits with the title.
    private fun setTopbarTitleWithCourseWare(courseName: String) {
        title_view.centerTextView.text = courseName
        viewMask.visibility = View.VISIBLE
        setTopbarTitleCenterVisibility()
    }

    // Runs only while the bar is visible. Portrait keeps the title text invisible but still taking
    // space, and landscape shows it.
    private fun setTopbarTitleCenterVisibility() {
        if (title_view.visibility == View.VISIBLE) {
            if (resources.configuration.orientation == ORIENTATION_PORTRAIT.toInt()) {
                title_view.centerTextView.visibility = View.INVISIBLE
            } else {
                title_view.centerTextView.visibility = View.VISIBLE
            }
        }
    }

    // Creates the manager once. Every later call returns early, and the PDF/HTML fragment relies
    // on that instance.
    private fun enableOrienration() {
        if (getOrientationManager() != null) {
            return
        }

        orientationManager = CommonOrientationManager(this)
        orientationManager?.enable()
    }

    override fun getOrientationManager(): CommonOrientationManager? {
        return orientationManager
    }

    // Never hides the icon; an empty list simply leaves it unchanged.
    private fun showAudioIcon() {
        if (mCourseAudioList.isNotEmpty()) {
            title_view.rightCustomView?.apply {
                findViewById<ImageView>(R.id.iv_audio)?.setVisibility(
                    View.VISIBLE
                )
            }
        }
    }

    // Used for non-video content and whenever the top view is collapsed.
    private fun hideAudioIcon() {
        title_view.rightCustomView?.apply {
            findViewById<ImageView>(R.id.iv_audio)?.setVisibility(
                View.GONE
            )
        }
    }

    // Only the video-to-audio request answered with the audio-to-video result code counts. The
    // returned music id is matched to the first component whose blockId it contains. A missing id
    // or no match only resets the title bar.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CourseRouter.REQUST_CODE_VIDEO_TO_AUDIO && resultCode == CommonRouter.RESULT_CODE_AUDIO_TO_VIDEO) {
            resetTitleViewVisible()
            data?.extras?.getString("music_id")?.let {
                mCourseComponents.find { component -> it.contains(component.blockId) }?.run {
                    resumePlayFromAudio(it, this.blockId, this)
                }
            }
        }

    }

    // Reads the stored audio position asynchronously. If the same block is still selected, the
    // video seeks there. Otherwise the position is saved as that block's video record, and
    // playLastCourse selects it through the directory so it can start from there.
    private fun resumePlayFromAudio(mediaId: String, blockId: String, courseComponent: CourseComponent) {
        AudioRecordBiz.rxGetLastPlayPosition(applicationContext, mediaId)
            .subscribe(object : SimpleObserver<Number>() {
                override fun onNext(position: Number) {
                    if (TextUtils.equals(currentBlockId, blockId)) {
                        (mCurrentFragment as MicroVideoFragment).startSeekLastPosition(position.toLong())
                    } else {
                        VideoRecordBiz.saveLastPlayPosition(
                            applicationContext, mPresenter.getEdxCourseId(), blockId, position.toLong(),
                            mPresenter.userName
                        )
                        playLastCourse(courseComponent)
                    }

                }
            })
    }

    // Values above 0.5 give the white bar with dark back, menu and title and a light status bar.
    // Values at or below 0.5 give a transparent bar with white title and light icons, with the
    // title text hidden.
    private fun updateToolbarState(percentage: Float) {
        val makeColorVisible = percentage > .5f
        val toolbar = title_view
        toolbar?.let {
            it.leftImageButton.setImageResource(
                if (makeColorVisible) {
                    R.drawable.ico_nav_back
                } else {
                    R.drawable.icon_hea_back
                }
            )
            it.rightCustomView?.apply {
                findViewById<ImageView>(R.id.iv_menu)?.setImageResource(
                    if (makeColorVisible) {
                        R.drawable.icon_nav_menu
                    } else {
                        R.drawable.icon_hea_more
                    }
                )
            }
            val titleColor =
                if (makeColorVisible) R.color.nav_bar_title_color else R.color.white
            it.centerTextView?.setTextColor(ContextCompat.getColor(this, titleColor))
            it.centerTextView?.visibility = if (makeColorVisible) View.VISIBLE else View.INVISIBLE
            StatusBarCompat.setLightStatusBar(window, makeColorVisible)
            val toolBarBg = if (makeColorVisible) R.color.white else R.color.transparent
            it.setBackgroundColor(ContextCompat.getColor(this, toolBarBg))
        }
    }

    // Closes the popup before acting, and ignores ids other than collect, share and download.
    private val menuListener by lazy {
        View.OnClickListener { v ->
            val id = v.id
            closeMenu()
            when {
                id == R.id.collect
                -> toCollect()
                id == R.id.share
                -> toShare()
                id == R.id.download
                -> toDownload()
                else -> {
                }
            }
        }
    }

    // Runs 100 ms later on the root view's queue, so until then the notch fields read false and 0.
    // It then stores the notch values, pads the root view, and enables notch handling on the
    // window.
    private fun compatNotchScreen() {
        findViewById<LinearLayout>(R.id.lly_root_view).postDelayed({
            hasNotchInScree = NotchCompat.getDevicesNotchStatus(this@MicroCourseActivity)
            notchHeight = NotchCompat.getDevicesNotchHeight(this@MicroCourseActivity)
            compatTopBarViewInNotchScreen(hasNotchInScree, notchHeight)
            NotchCompat.enableCompatNotch(hasNotchInScree, window)
        }, 100)
    }

    /**
     * 兼容刘海屏,如果布局顶部存在留白，考虑到美观问题，尝试主动去掉
     */
    private fun compatTopBarViewInNotchScreen(hasNotch: Boolean, notchHeight: Int) {
        // With a notch, portrait pads the root view's top by notchHeight and landscape removes all
        // padding. Without a notch, the padding is left untouched.
        Log.i(
            TAG, "[compatTopBarViewInNotchScreen]"
                    + "hasNotch:" + hasNotch
                    + ",orientation:" + resources.configuration.orientation
                    + ",notchHeight:" + notchHeight
        )
        if (hasNotch) {
            if (resources.configuration.orientation == ORIENTATION_PORTRAIT) {
                findViewById<LinearLayout>(R.id.lly_root_view).setPadding(0, notchHeight, 0, 0)
            } else {
                findViewById<LinearLayout>(R.id.lly_root_view).setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * 隐藏除返回箭头外的View
     */
    private fun hideTopViewLeaveBackArrow() {
        // Does nothing while the bar is hidden. The back arrow always stays.
        if (title_view.visibility == View.VISIBLE) {
            title_view.centerTextView.visibility = View.INVISIBLE
            title_view.rightCustomView.visibility = View.INVISIBLE
            hideAudioIcon()
        }
    }

    /**
     * 除返回箭头外显示其余view
     */
    private fun showTopViewIgnoreBackArrow() {
        // When the bar is hidden, it only becomes visible, and its parts keep whatever visibility
        // they had.
        if (title_view.visibility == View.VISIBLE) {
            setTopbarTitleCenterVisibility()
            title_view.rightCustomView.visibility = View.VISIBLE
            showAudioIcon()
        } else {
            title_view.visibility = View.VISIBLE
        }
    }

    /**
     * title栏可见时，恢复右侧菜单及音频图标的显示
     */
    private fun resetTitleViewVisible() {
        // Does nothing while the bar is hidden.
        if (title_view.visibility == View.VISIBLE) {
            title_view.rightCustomView.visibility = View.VISIBLE
            showAudioIcon()
        }
    }

    /**
     * 视频和封面页使用黑色背景，其余使用白色背景
     */
    private fun setRootViewTopPaddingBackColor() {
        if (mCurrentFragment is MicroVideoFragment || mCurrentFragment is MicroImagePlayerFragment) {
            findViewById<LinearLayout>(R.id.lly_root_view).setBackgroundColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(R.id.lly_root_view).setBackgroundColor(Color.WHITE)
        }
    }

    // Releases every video held by ExoVideoManager once the activity is gone.
    override fun onDestroy() {
        super.onDestroy()
        ExoVideoManager.getInstance().releaseAllVideos()
    }

    // Sends the enroll event with the class id, the share URL built from class id and source, and
    // the source.
    fun postEnrollEvent() {
        val shareMicroUrl = ShareUtils.getShareMicroUrl(mPresenter.classId, mPresenter.source)
        EventTrack.enroll(mPresenter.classId ?: "", shareMicroUrl, mPresenter.source)
    }

    // Kotlin callers use getMDirectoryFragment(); the annotation changes only its JVM method name,
    // to directoryFragment.
    @JvmName("directoryFragment")
    private fun getMDirectoryFragment(): MicroCourseDirFragment {
        return mDirectoryFragment
    }
}
