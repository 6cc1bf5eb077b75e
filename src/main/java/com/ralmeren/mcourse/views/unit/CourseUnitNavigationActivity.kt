/*
 * Shows a course's components one per page in a ViewPager and keeps the toolbar, bottom bar and
 * screen orientation in step with the selected page. The presenter reads the intent extras and
 * calls back initAdapter and initPosition. From then on onPageSelected is the single place that
 * updates currentIndex, the title, the page counter, the prev/next buttons and the rotation lock.
 * Pages change through the prev/next buttons, the vertical menu overlay, note jumps and auto-play
 * of the next video. Toolbar actions go either to the presenter or to the fragment on the current
 * page. Downloads are built by the presenter and passed to DownloadService through a bound binder.
 */
package com.ralmeren.mcourse.views.unit

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.getIndex
import com.huawei.common.base.model.course.video_block_set
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.service.ApiException
import com.huawei.common.business.analytic.ware.EdxWareReport
import com.huawei.common.business.cache.NoteManager
import com.huawei.common.library.audio.playback.ExoPlayback
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.download.manager.DownloadService
import com.huawei.common.library.download.utils.DownloadHelper
import com.huawei.common.library.download.utils.DownloadUtil
import com.huawei.common.library.videoplayer.contract.FullScreenView
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.contract.IVideoCompleteContract
import com.huawei.common.library.videoplayer.contract.IVideoManagerContract
import com.huawei.common.library.videoplayer.fragment.UnitVideoFragment
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.menu.VerticalMenuView
import com.huawei.common.widget.other.NoScrollViewPager
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.dashboard.note.fragment.NoteManagerFragment
import com.ralmeren.mcourse.views.dashboard.note.widget.NotePopupWindow
import com.ralmeren.mcourse.views.introduce.dialog.AddEvaluationDialog
import com.ralmeren.mcourse.views.unit.adapter.CourseUnitPagerAdapter
import com.ralmeren.mcourse.views.unit.contractor.CourseUnitContract
import com.ralmeren.mcourse.views.unit.presenter.CourseUnitPresenter
import com.ralmeren.mcourse.views.unit.vertical.CourseVerticalFragment
import com.ralmeren.utils.common.GlideUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * Acts as the presenter's view and as the video-player callback target, and listens to the pager
 * and the vertical menu. Most override methods are calls made by the presenter or by page
 * fragments.
 */
class CourseUnitNavigationActivity : BaseAppActivity(),
    CourseUnitContract.View, IOrientContract, IVideoCompleteContract, IVideoManagerContract,
    ViewPager.OnPageChangeListener, VerticalMenuView.OnComponentClickListener {
    /**
     * Created on first use, then registered as a lifecycle observer in initData before any of its
     * data is read.
     */
    private val mPresenter: CourseUnitPresenter by lazy {
        CourseUnitPresenter(this)
    }
    private val mPopwindow: NotePopupWindow by lazy {
        NotePopupWindow(this)
    }
    /**
     * The title bar's centre custom view, stretched to full width on first access. The title and
     * every toolbar icon are looked up inside it, not in the activity root.
     */
    private val topBar: View by lazy {
            findViewById<CommonTitleBar>(R.id.titleView).centerCustomView.apply {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
    }
    /**
     * Stays null until the presenter calls initAdapter, so count lookups elsewhere fall back to 0
     * or -1 before then.
     */
    private var mPagerAdapter: CourseUnitPagerAdapter? = null
    /**
     * Set only in onServiceConnected. Until then addToDownload builds the downloader but has
     * nothing to start it on.
     */
    private var downloadBinder: DownloadService.DownloadBinder? = null
    /**
     * Holds the result of bindService, so onDestroy unbinds only after a successful bind, and only
     * once.
     */
    private var isServiceBound = false
    /**
     * Derived on every read from currentIndex. It is null when the index is out of range or the
     * list is empty.
     */
    private val currentComponent: CourseComponent?
        get() = mPresenter.mCourseComponents.getOrNull(currentIndex)
    private var menuView: VerticalMenuView? = null
    private var noteFragment: NoteManagerFragment? = null
    /**
     * Index into mPresenter.mCourseComponents, written by onPageSelected and initPosition.
     */
    private var currentIndex = 0
    private val connection = object : ServiceConnection {
        // A disconnect leaves downloadBinder unchanged.
        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            downloadBinder = (service as DownloadService.DownloadBinder)
        }
    }

    /**
     * True only when the menu has been created and reports itself as added to the layout.
     */
    private fun isMenuViewShowing(): Boolean {
        return menuView != null && menuView!!.isAdded()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_unit)
        // Listeners first: with a cached outline initData already sets the pager position.
        initListeners()
        initData()
        initViews()
        initDownloadService()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, because the orientation may have changed while the activity
        // was in the background.
        updateUIForOrientation()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Hides the bars in landscape, and closes the note dialog and popup that were opened under
        // the previous configuration.
        super.onConfigurationChanged(newConfig)
        updateUIForOrientation()
        noteFragment?.dismiss()
        mPopwindow.dismiss()
    }

    private fun initData() {
        // The presenter answers initData through view callbacks such as initAdapter, initPosition
        // and initTitle.
        lifecycle.addObserver(mPresenter)
        mPresenter.initData(intent.extras)
    }

    private fun initViews() {
        topBar.findViewById<ImageView>(R.id.titleLeft)?.setOnClickListener(this)
        topBar.findViewById<ImageView>(R.id.iv_comment)?.setOnClickListener(this)
        topBar.findViewById<ImageView>(R.id.iv_download)?.setOnClickListener(this)
        topBar.findViewById<ImageView>(R.id.iv_note)?.setOnClickListener(this)
    }

    private fun initDownloadService() {
        // Starting the service before binding keeps it running after onDestroy unbinds, until it
        // is stopped.
        val intent = Intent(this, DownloadService::class.java)
        startService(intent)
        isServiceBound = bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    private fun initListeners() {
        findViewById<NoScrollViewPager>(R.id.course_unit_viewpager).addOnPageChangeListener(this)
        findViewById<Button>(R.id.last_btn).setOnClickListener {
            hideMenuView()
            navigatePreviousComponent()
        }
        findViewById<Button>(R.id.next_btn).setOnClickListener {
            hideMenuView()
            navigateNextComponent()
        }
        // The menu overlay is built once and reused. Each tap refills it for the current component
        // before showing it over the root ConstraintLayout.
        findViewById<CardView>(R.id.page_btn).setOnClickListener {
            if (menuView == null) {
                menuView = VerticalMenuView(this)
                menuView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                menuView?.listener = this
            }

            menuView?.setVertical(currentComponent)

            menuView?.let {
                findViewById<ConstraintLayout>(R.id.constraint_layout).let{
                    layout -> it.show(layout)
                }
            }
        }
        // Note entries chosen in the popup move the current page to the saved position.
        mPopwindow.noteJumpListener = {
            jumpPosition(it)
        }
    }

    private fun hideMenuView() {
        menuView?.let { view ->
            if (view.isAdded()) {
                view.dismiss(findViewById<ConstraintLayout>(R.id.constraint_layout))
            }
        }
    }

    /**
     * Back first closes an open menu. Otherwise a full-screen page fragment gets the press first,
     * and when its onBackPressed returns false the press is consumed and the activity stays open.
     */
    override fun onBackPressed() {
        if (menuView != null && menuView!!.isAdded()) {
            menuView?.dismiss(findViewById<ConstraintLayout>(R.id.constraint_layout))
        } else {
            val currentFragment = mPagerAdapter?.currentFragment
            if (currentFragment is FullScreenView) {
                val handle: Boolean = currentFragment.onBackPressed()
                if (!handle) {
                    return
                }
            }
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Records a page-close event for the page being left, except for a single-item video block
        // that carries VideoData.
        val course = mPresenter.mCourseComponents.getOrNull(currentIndex)
        if (course != null && !(mPresenter.isSingleOne && video_block_set.contains(course.type) && course.data is VideoData)) {
            EdxWareReport.trackPageClose(course)
        }
        super.onDestroy()
        // Unbinding is tied to bindService having succeeded, whether or not the connection
        // callback has run yet.
        if (isServiceBound) {
            isServiceBound = false
            unbindService(connection)
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    @SuppressLint("SetTextI18n")
    override fun onPageSelected(position: Int) {
        currentIndex = position
        // Any playing videos are released on every page change unless the course is video-only.
        if (!mPresenter.isVideoOnly) {
            ExoVideoManager.getInstance().releaseAllVideos()
        }
        var item = mPresenter.mCourseComponents.getOrNull(currentIndex)
        topBar.findViewById<TextView>(R.id.title)?.text = item?.displayName
        if (item?.isVertical == true) {
            // Example: if getIndex gives 2 and the parent has 5 children, the counter reads "3 /
            // 5". With no parent the total shows 0.
            val siblingCount = item.parent?.children?.size ?: 0
            val pageText = (getIndex(item) + 1).toString() + " / " + siblingCount
            findViewById<TextView>(R.id.page_text).text = pageText
            // A vertical with exactly one leaf is replaced by that leaf, so the toolbar icons and
            // the rotation rule follow the leaf's type.
            val list = item.childLeafs
            if (!list.isNullOrEmpty() && list.size == 1) {
                item = list[0]
            }
        }
        updateViewPagerStatus(item)
        // Example: with 4 components at position 3, previous is enabled and next is disabled. At
        // position 0 of 1 both are disabled.
        val count = mPresenter.mCourseComponents.size
        findViewById<Button>(R.id.last_btn).isEnabled = position > 0
        findViewById<Button>(R.id.next_btn).isEnabled = position + 1 < count
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Null components are ignored. Only a video block with VideoData outside vertical level may
     * rotate, and entering one stops audio playback. Every other type is locked to portrait.
     */
    override fun updateViewPagerStatus(courseComponent: CourseComponent?) {
        if (courseComponent == null) {
            return
        }
        updatePdfNoteTitle(courseComponent.type == BlockType.PDF)
        if (!(video_block_set.contains(courseComponent.type) && courseComponent.data is VideoData && !mPresenter.isVerticalLevel)
        ) {
            orientationManager?.setRotationLocked(true)
            orientationManager?.setForcePortrait()
        } else {
            val orientationManager = orientationManager
            orientationManager?.setRotationLocked(false)
            ExoPlayback.getInstance().stop(true)
        }
        mPresenter.trackComponent(courseComponent)
    }

    /**
     * Acts as a toggle: a dialog that is already added is dismissed, otherwise it is shown. Its
     * submit listener is replaced on every call.
     */
    override fun showEvaluationDialog(dialog: AddEvaluationDialog?) {
        if (dialog == null) {
            return
        }
        dialog.onSubmissionListener = (
            dismissBlock@{ objectType: String, requiredContent: Float, required: Boolean ->
                if (required) {
                    mPresenter.appendEvaluation(objectType)
                } else {
                    mPresenter.postAssement(
                        objectType,
                        requiredContent
                    )
                }
            })
        if (dialog.isAdded) {
            dialog.dismiss()
        } else {
            dialog.show(supportFragmentManager, TAG)
        }
    }

    /**
     * For PDFs, the comment icon is hidden and download is shown, with notes shown only when the
     * course has notes enabled. For other types, download and notes are hidden, and comment is
     * shown unless this is a single-item view.
     */
    private fun updatePdfNoteTitle(isVisible: Boolean) {
        if (isVisible) {
            topBar.findViewById<ImageView>(R.id.iv_comment)?.visibility = View.GONE
            topBar.findViewById<ImageView>(R.id.iv_download)?.visibility = View.VISIBLE
            if (NoteManager.getInstance().isCourseNoteEnable(mPresenter.courseId ?: "")) topBar.findViewById<ImageView>(R.id.iv_note)?.visibility = View.VISIBLE
        } else {
            if(!mPresenter.isSingleOne) topBar.findViewById<ImageView>(R.id.iv_comment)?.visibility = View.VISIBLE
            topBar.findViewById<ImageView>(R.id.iv_download)?.visibility = View.GONE
            topBar.findViewById<ImageView>(R.id.iv_note)?.visibility = View.GONE
        }
    }

    fun isDialogShow(): Boolean {
        // False when no note dialog has been created yet.
        return if (noteFragment == null) false else noteFragment!!.isVisible
    }

    override fun beginDoEvaluation() {
        // Paired with endEvaluation, which closes the wait dialog whether or not the evaluation
        // succeeded.
        showWaitDialog()
    }

    override fun endEvaluation(success: Boolean) {
        dismissWaitDialog()
        if (success) {
            ToastUtils.toastShort(
                this,
                resources.getString(R.string.evaluation_success)
            )
        }
    }

    override fun startSeekLastPosition(position: Long) {
        // The cast requires the current page to be a UnitVideoFragment or absent. Any other
        // fragment type throws here.
        val fragment = mPagerAdapter?.currentFragment as UnitVideoFragment?
        fragment?.startSeekLastPosition(position)
    }

    override fun updateCurrentItem(position: Int) {
        findViewById<NoScrollViewPager>(R.id.course_unit_viewpager).setCurrentItem(position)
    }

    override fun initTitle(title: String) {
        topBar.findViewById<TextView>(R.id.title)?.text = title
    }

    override fun initAdapter(courseComponents: ArrayList<CourseComponent>) {
        // Built from the presenter's flags. The activity registers itself as the video title
        // listener, and the audio icon is enabled only when the presenter reports audio.
        mPagerAdapter = CourseUnitPagerAdapter(supportFragmentManager,
            courseComponents, mPresenter.isSingleOne, mPresenter.isVideoOnly)
        mPagerAdapter!!.setVideoTitleListener(this)
        findViewById<NoScrollViewPager>(R.id.course_unit_viewpager).apply {
             adapter = mPagerAdapter
        }
        if (mPresenter.hasAudio()) mPagerAdapter!!.setEnableAudioIcon(true)
    }

    override fun initPosition(index: Int) {
        // currentIndex is set first, so it is correct even when the pager raises no selection
        // event.
        currentIndex = index
        val viewPager = findViewById<NoScrollViewPager>(R.id.course_unit_viewpager)
        val pageChanges = viewPager.currentItem != index
        viewPager.currentItem = index
        // onPageSelected is called directly so the title, page counter and prev/next buttons are
        // set for the starting index when the pager reports no page change.
        if (!pageChanges) onPageSelected(index)
    }

    /**
     * Only sensitive-word failures show a message. Every other error is ignored here.
     */
    override fun showError(throwable: Throwable) {
        if (throwable is ApiException.SenstiveWordException) {
            ToastUtils.toastCenterShort(
                this,
                getString(R.string.senstive_failed)
            )
        }
    }

    override fun goToAudio(blockId: String?, isFromVideo: Boolean) {
        // Portrait is forced before leaving for the audio screen.
        setPortraitAndRemoveAllVideos()
        mPresenter.goToAudio(this, blockId, isFromVideo)
    }

    private fun updateUIForOrientation() {
        // Below Android O, the orientation is taken from the display's width and height, and the
        // configuration value is overridden.
        var isLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            isLandscape = dm.widthPixels > dm.heightPixels
        }
        if (isLandscape) {
            setTitleAndBottomStatus(View.GONE)
        } else {
            setTitleAndBottomStatus(View.VISIBLE)
        }
    }

    /**
     * Continuous play defaults to on when the preference is unset. Example: at item 4 with 5
     * pages, nextIndex 5 is not below 5, so the result is false.
     */
    override fun hasNextVideo(): Boolean {
        if (!SharedPreferencesUtil.getBoolean(
                this,
                "isAllowContinuousPlay",
                true
            )
        ) {
            return false
        }
        val nextIndex = findViewById<NoScrollViewPager>(R.id.course_unit_viewpager).currentItem + 1
        if (nextIndex >= (mPagerAdapter?.count ?: 0)) {
            return false
        }
        val component: CourseComponent? = mPresenter.getComponent(nextIndex)
        // True only when the adapter classifies the next component as a unit video.
        return mPagerAdapter?.isCourseUnitVideo(component) ?: false
    }

    override fun playNextVideo() {
        val viewPager = findViewById<NoScrollViewPager>(R.id.course_unit_viewpager)
        val currentItem = viewPager.currentItem
        // While the adapter is null, the -1 fallback blocks the move, because currentItem is never
        // below -1.
        if (currentItem < (mPagerAdapter?.count ?: -1)) viewPager.currentItem =
            viewPager.currentItem + 1
    }

    override fun postCompletionInstantly(id: String?) {
        if (!id.isNullOrEmpty()) mPresenter.postCompletion(id)
    }

    private fun setTitleAndBottomStatus(status: Int) {
        findViewById<CommonTitleBar>(R.id.titleView).visibility = status
        // In single-item mode the bottom bar is left alone, because initSingleOne has already
        // hidden it.
        if (!mPresenter.isSingleOne) findViewById<LinearLayout>(R.id.bottom_layout).visibility = status
    }

    private fun navigateNextComponent() { // ViewPager的下一个是组件列表里的下一个组件;
        val viewPager = findViewById<NoScrollViewPager>(R.id.course_unit_viewpager)
        val currentItem = viewPager.currentItem
        // Uses the same guard as playNextVideo, so nothing moves before the adapter exists.
        if (currentItem < (mPagerAdapter?.count ?: -1)) viewPager.currentItem =
            viewPager.currentItem + 1
    }

    private fun navigatePreviousComponent() { // ViewPager的上一个是组件列表里的上一个组件;
        val viewPager = findViewById<NoScrollViewPager>(R.id.course_unit_viewpager)
        // At the first page nothing happens.
        if (viewPager.currentItem > 0) viewPager.currentItem = viewPager.currentItem - 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the return from the audio player back to video, with extras present, is handled.
        // The music id and the current index go to the presenter, and audio playback stops.
        if (requestCode == CourseRouter.REQUST_CODE_VIDEO_TO_AUDIO
            && resultCode == CommonRouter.RESULT_CODE_AUDIO_TO_VIDEO
            && data != null
        ) {
            val extras = data.extras
            if (extras != null) {
                val musicId = extras.getString("music_id")
                mPresenter.backFromAudio(musicId, currentIndex)
                ExoPlayback.getInstance().stop(true)
            }
        }
    }

    override fun finish() {
        // Videos are released on every finish call, including the one in goBackCourseIntroduce.
        super.finish()
        ExoVideoManager.getInstance().releaseAllVideos()
    }

    private fun setPortraitAndRemoveAllVideos() {
        // Portrait is always forced. The rotation lock and video release apply only at vertical
        // level.
        orientationManager?.setForcePortrait()
        if (mPresenter.isVerticalLevel) {
            orientationManager?.setRotationLocked(true)
            ExoVideoManager.getInstance().releaseAllVideos()
        }
    }


    fun downloadItem(blockId: String) {
        mPresenter.downloadItem(blockId)
    }

    fun goToAudio(blockId: String?, position: Long, isFromVideo: Boolean) {
        // Unlike goToAudio(blockId, isFromVideo), this overload only stores the position through
        // the presenter and does not navigate.
        mPresenter.saveAudioAndVideoPosition(blockId, position, isFromVideo)
    }

    //在课程笔记定位前，要判断当前的组件。
    private fun jumpPosition(positionStr: String?) {
        // Shared by the note popup and the note manager. Web pages jump by the raw string. Video
        // pages parse it as a long with 0 as the fallback. Vertical pages seek by the string.
        // Other fragment types ignore the jump.
        val fragment: Fragment? = mPagerAdapter?.currentFragment
        when (fragment) {
            is CourseWebViewFragment -> {
                fragment.jumpPosition(positionStr)
            }
            is UnitVideoFragment -> {
                val position = NumberHelper.parseLong(positionStr, 0)
                fragment.startSeekLastPosition(position)
            }
            is CourseVerticalFragment -> {
                fragment.seekNotePosition(positionStr)
            }
        }


    }

    fun showNoteManager(noteType: String, blockId: String?, position: String) {
        // Kept in a field so that configuration changes can dismiss it and isDialogShow can query
        // it. A new instance replaces the previous one on each call.
        noteFragment =
            NoteManagerFragment.newInstance(noteType, mPresenter.courseId, blockId, position)
        noteFragment?.show(supportFragmentManager, TAG)
        noteFragment?.noteJumpListener = {
            jumpPosition(it)
        }
    }

    fun onDialogDismiss() {
        // Calls onResume directly on video and vertical pages after a dialog closes. Other page
        // types are left unchanged.
        val fragment: Fragment? = mPagerAdapter?.currentFragment
        when (fragment) {
            is CourseVerticalFragment -> {
                fragment.onResume()
            }
            is UnitVideoFragment -> {
                fragment.onResume()
            }
        }

    }

    fun showPopWindow(blockId: String) {
        // Uncached notes are fetched first behind a wait dialog, and getNoteSuccess then shows the
        // popup. Cached notes show the popup immediately at the end edge.
        if (NoteManager.getInstance().getBlockNotesById(blockId) == null) {
            showWaitDialog()
            mPresenter.getNoteByBlock(blockId)
        } else {
            mPopwindow.setBlockId(blockId)
            mPopwindow.showAtLocation(
                findViewById<ConstraintLayout>(R.id.constraint_layout),
                Gravity.END,
                0,
                0
            )
        }
    }

    fun dismissPopWindow(){
        mPopwindow.dismiss()
    }

    fun updateDownloadStatus(state: Int) {

        // Every state other than in-progress and done shows the default download icon.
        when (state) {
            DownloadHelper.STATE_ING -> { //正在下载
                GlideUtils.loadSimpleGif(
                    R.drawable.icon_content_downloading_animation,
                    topBar.findViewById<ImageView>(R.id.iv_download)
                )
            }

            DownloadHelper.STATE_DONE -> { //完全下载完成
                topBar.findViewById<ImageView>(R.id.iv_download)
                    ?.setImageResource(R.drawable.ic_downfinish_bule)
            }
            else -> {
                topBar.findViewById<ImageView>(R.id.iv_download)
                    ?.setImageResource(R.drawable.icon_course_resource_downloading)
            }
        }
    }

    override fun getNoteSuccess(blockId: String) {
        // Completes the uncached path of showPopWindow by closing the wait dialog and showing the
        // popup for the block.
        dismissWaitDialog()
        mPopwindow.setBlockId(blockId)
        mPopwindow.showAtLocation(
            findViewById<ConstraintLayout>(R.id.constraint_layout),
            Gravity.END,
            0,
            0
        )
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // The audio switch uses the current video's playback position and the current index.
            R.id.iv_audio -> {
                val fragment =  mPagerAdapter?.currentFragment
                if(fragment is UnitVideoFragment){
                    val videoPosition = fragment.videoPosition
                    mPresenter.turnToAudioPlayer(this, videoPosition, currentIndex)
                }
            }
            R.id.iv_download -> {
                val fragment =  mPagerAdapter?.currentFragment
                if(fragment is UnitVideoFragment){
                    val videoId = fragment.getVideoResourceId()
                    mPresenter.downloadItem(videoId)
                }else if(fragment is CourseWebViewFragment){
                    val id = fragment.getBlockId()
                    // A web page with no block id passes an empty string to the presenter.
                    mPresenter.downloadItem(id ?: "")
                }
            }
            R.id.titleLeft -> {
                onBackPressed()
            }
            R.id.iv_comment -> {
                mPresenter.showEvaluationDialog()
            }
            R.id.iv_note -> {
                val fragment = mPagerAdapter?.currentFragment
                if(fragment is CourseWebViewFragment){
                    // Only web pages react to the note icon. The returned page number is not used
                    // here.
                    fragment.getPdfPageNumber()
                }
            }
        }
    }

    override fun onLeftBtnClick(v: View?) {
        // Title bar button callbacks reuse the same paths as the toolbar icons.
        onBackPressed()
    }

    override fun onRightBtnClick(v: View?) {
        mPresenter.showEvaluationDialog()
    }


    companion object {
        private const val TAG = "CourseUnitNavigationAct"
    }

    override fun showBeginDownload(target: CourseComponent?) {
        // Defaults to the PDF message. The video message is used only for a video block that
        // carries VideoData.
        var id  = R.string.pdf_start_download
        if(target != null && video_block_set.contains(target.type)){
            if (target.data is VideoData) {
                id = R.string.video_start_download
            }
        }
        ToastUtils.toastShort(this, id)
    }

    override fun goToDownloadManager(courseId: String?) {
        setPortraitAndRemoveAllVideos()
        // Title and cover come from the cached course info and are null when nothing is cached.
        val info = CEdxCourseCache.getCourseBaseInfo(courseId)
        val courseImages = info?.cover
        CommonRouter.showDownloadManagerActiviity(
            this,
            courseId,
            info?.title,
            courseImages,
            "mooc",
            false
        )

    }

    override fun addToDownload(downloadItem: DownloadItem, initPause: Boolean) {
        // The downloader is paused before it is handed to the binder when initPause is set. If the
        // service is not yet connected, the downloader is not started.
        val downloader = DownloadUtil.getDownloaderByType(downloadItem)

        if(initPause){
            downloader.onPause()
        }
        downloadBinder?.startDownload(downloader)
    }

    override fun checkNetWork(courseId: String?, blockId: String) {
        // On Wi-Fi the download is added directly. Otherwise a cancelable dialog offers to
        // continue, or to add the download with the extra true flag.
        if(PublicUtil.isWifiActive(this)){
            mPresenter.addToDownload(courseId, blockId)
        }else{
            val wifiMessage = getString(R.string.l_wifi)
            val fragment = CenterDialogFragment.newInstance(
                wifiMessage,
                null,
                getString(R.string.continue_download),
                getString(R.string.wifi_only),
                canCancel = true
            )
            fragment.setPositiveClick{
                mPresenter.addToDownload(courseId, blockId)
            }
            fragment.setNegativeClick{
                mPresenter.addToDownload(courseId, blockId, true)
            }
            fragment.show(supportFragmentManager, TAG)
        }
    }

    override fun setVerticalMenuVisible(visibility:Int) {
        findViewById<CardView>(R.id.page_btn).visibility = visibility
    }

    override fun initSingleOne() {
        // Hides the bottom bar once. setTitleAndBottomStatus then leaves it hidden in single-item
        // mode.
        findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
    }

    override fun showLoading() {
        findViewById<SimpleStateView>(R.id.state_view).showLoading()
    }

    override fun showNormal() {
        findViewById<SimpleStateView>(R.id.state_view).showNormal()
    }

    override fun goBackCourseIntroduce() {
        // The activity finishes before the course detail screen is opened.
        finish()
        BaseRouter.showCourseDetailById(this, mPresenter.courseId, "")
    }

    override fun onComponentClicked(component: CourseComponent) {
        // The menu is always closed. The page changes only for a different component that is found
        // in the list, and an index of -1 is ignored.
        menuView?.dismiss(findViewById<ConstraintLayout>(R.id.constraint_layout))
       if(currentComponent != component){
           val indexOf: Int = mPresenter.mCourseComponents.indexOf(component)
           if(indexOf >= 0){
               findViewById<NoScrollViewPager>(R.id.course_unit_viewpager).currentItem = indexOf
           }
       }
    }
}
