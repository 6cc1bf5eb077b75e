/*
 * Runs a course dashboard screen: a collapsing header with the blurred cover, the title and a
 * progress bar sits above a ViewPager of five tab fragments (outline, videos, discussion,
 * achievements, resources). Intent extras supply the course id, name, cover and starting tab. The
 * presenter's results arrive through the ICourseDashboardView overrides, which set the header,
 * refresh fragments, show progress and report favourite changes. Scrolling the app bar fades the
 * top bar in, swaps its icons and the status bar style, and shifts the discussion fragment. The
 * fragments are lazy and read courseId when first accessed, so initData must run before initViews
 * builds the page list.
 */
package com.ralmeren.mcourse.views.dashboard

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.business.dashboard.video.CourseDetailVideoFragment
import com.huawei.common.business.discussion.fragment.DiscussionThreadFragment
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.NetWorkUtils
import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.menu.CourseDetailMenu
import com.huawei.common.widget.progress.RunningProgressView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.mcourse.model.Progress
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.dashboard.achievement.AchievementFragment
import com.ralmeren.mcourse.views.dashboard.fragment.ResourcesFragment
import com.ralmeren.mcourse.views.dashboard.outline.fragment.CourseOutlineFragment
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.other.ShareUtils
import com.ralmeren.utils.tools.ScreenTools

import com.ralmeren.mcourse.R
import kotlinx.android.synthetic.main.activity_course_dashboard.*
import kotlin.math.abs

/**
 * The activity is its own app bar offset listener and click listener, so every tappable control in
 * the top bar, the header and the dropdown menu is routed to the single onClick.
 */
class CourseDashboardActivity : BaseMvpActivity<CourseDashboardPresenter>(), ICourseDashboardView,
    AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Set from the "edxCourseId" extra in initData and captured by each lazy fragment when it is
     * first built, so a later change does not reach fragments that already exist.
     */
    private var courseId: String? = null
    private var courseName: String? = null
    private var courseCover: String? = null
    /**
     * Index of the tab shown first; it stays 0 when the intent has no extras.
     */
    private var defaultSelectedTab: Int = 0

    /**
     * The title bar's centre custom view, stretched to full width; it holds the back, audio,
     * download and menu icons and the title text.
     */
    private val topBar: View by lazy {
        title_view.centerCustomView.apply {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Lets onResume skip the refresh on the resume that follows creation, when nothing has been
     * loaded yet.
     */
    private var first = true

    private val outlineFragment: CourseOutlineFragment by lazy {
        CourseOutlineFragment.newInstance(courseId = courseId, isVideosMode = false)
    }

    private val videoFragment: CourseDetailVideoFragment by lazy {
        CourseDetailVideoFragment.newInstance(courseId)
    }

    private val discussionFragment: DiscussionThreadFragment by lazy {
        val bundle = bundleOf("edxCourseId" to courseId)
        DiscussionThreadFragment.newInstance(bundle)
    }

    private val achievementFragment: AchievementFragment by lazy {
        AchievementFragment.newInstance(courseId = courseId)
    }

    private val resourcesFragment: ResourcesFragment by lazy {
        ResourcesFragment.newInstance(courseId, courseName, courseCover)
    }

    /**
     * The menu's introduce, collect and share item ids are handled in onClick.
     */
    private val menu: CourseDetailMenu by lazy {
        CourseDetailMenu(this, this)
    }

    override fun initPresenter(): CourseDashboardPresenter {
        return CourseDashboardPresenter()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_course_dashboard
    }

    override fun onResume() {
        super.onResume()
        if (first) {
            first = false
        } else {
            this.updateProgress()
            outlineFragment.updateProgress()
            videoFragment.updateProgress()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The fragments and the presenter are built for one course, so another course opens in
        // a dashboard of its own.
        if (intent.getStringExtra("edxCourseId") != courseId) {
            finish()
            // finish runs first, so the close event is tracked for the old course before the new
            // intent opens a fresh dashboard.
            startActivity(intent)
            return
        }
        // Required because initData reads the activity's intent, which would otherwise still be
        // the original one.
        setIntent(intent)
        initData()
        view_pager.currentItem = defaultSelectedTab
    }

    private fun initData() {
        courseId = intent.getStringExtra("edxCourseId")
        courseName = intent.getStringExtra("course_name")
        courseCover = intent.getStringExtra("course_cover")
        // getInt gives 0 for a missing key, and the elvis covers an intent with no extras.
        defaultSelectedTab = intent?.extras?.getInt("EDX_COURSE_DETAIL_TAB") ?: 0
    }

    override fun initViews() {
        super.initViews()
        initData()
        // The progress bar starts at 0 until updateProgress delivers a value.
        layout_course_detail_top.findViewById<RunningProgressView>(R.id.runningProgressView).setProgress(0)
        // Heights are only known after layout; using the title bar's height as the minimum keeps
        // that bar visible when the header is fully collapsed.
        collapsing_layout.post {
            collapsing_layout.minimumHeight = title_view.height
        }

        // Titles are paired with fragments by position, so the string array's order must match the
        // five fragments added below.
        val tabs = resources.getStringArray(R.array.tab_course_dashboard).asList()
        val fragments = arrayListOf<Fragment>()
        fragments.add(outlineFragment)
        fragments.add(videoFragment)
        fragments.add(discussionFragment)
        fragments.add(achievementFragment)
        fragments.add(resourcesFragment)

        val adapter = SimpleFragmentAdapter(supportFragmentManager, fragments, tabs)
        view_pager.adapter = adapter
        // With the limit equal to the page count, all five pages stay alive while off screen
        // instead of being destroyed and rebuilt.
        view_pager.offscreenPageLimit = adapter.count
        tab_layout.setupWithViewPager(view_pager)
        // Set after setupWithViewPager so the tab strip also shows the requested tab as selected.
        view_pager.currentItem = defaultSelectedTab
    }

    override fun initListeners() {
        super.initListeners()
        appbar_layout.addOnOffsetChangedListener(this)
        topBar?.setOnClickListener(this)
        topBar?.run {
            this.findViewById<ImageView>(R.id.backImv)?.setOnClickListener(this@CourseDashboardActivity)
        }
        topBar?.run {
            this.findViewById<ImageView>(R.id.audioImv)?.setOnClickListener(this@CourseDashboardActivity)
        }
        topBar?.run {
            this.findViewById<ImageView>(R.id.downloadImv)?.setOnClickListener(this@CourseDashboardActivity)
        }
        topBar?.run {
            this.findViewById<ImageView>(R.id.menuImv)?.setOnClickListener(this@CourseDashboardActivity)
        }

        layout_course_detail_top.findViewById<TextView>(R.id.goBtn)
                .setOnClickListener(this)

        // Reports every page change by index, whether it comes from a tab tap or a swipe.
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                EventTrack.moocDashboardTabClick(position)
            }
        })
    }

    override fun beginLoadData() {
        // Only checks connectivity: with no network it shows a toast and closes the screen.
        if (NetWorkUtils.isNotConnect(applicationContext)) {
            ToastUtils.toastShort(applicationContext, getString(R.string.network_content_fail))
            finish()
        }
    }

    override fun setDashboardTitleAndCover(title: String?, cover: String?) {
        // 设置toolbar title
        topBar?.run {
            this.findViewById<TextView>(R.id.titleTv)?.text = title
        }
        // 设置封面标题
        banner_title.text = title
        // 设置banner
        courseCover = cover
        // The cover is also kept in courseCover, then drawn blurred into the banner.
        GlideUtils.loadBlurImage(this, cover, banner_image)
    }

    override fun onLoadCourseOutlineCompleted(isSuccess: Boolean) {
        // Uses the presenter's course id rather than the one read from the intent.
        outlineFragment.update(courseId = mPresenter.mCourseId)
        videoFragment.update(mPresenter.mCourseId)
    }

    override fun goBackDialog(text: String) {
        // The dialog can be cancelled; confirming it closes the screen.
        val fragment = CenterDialogFragment.newInstance(message = text,
            canCancel = true)
        fragment.setPositiveClick {
            finish()
        }
        fragment.show(supportFragmentManager, CourseDashboardActivity::class.java.simpleName)
    }

    override fun initDownloadAndAudio() {
        topBar?.run {
            // The download icon is always revealed, but the audio icon only when the presenter
            // returns a non-empty audio list.
            this.findViewById<ImageView>(R.id.downloadImv)?.visibility = View.VISIBLE
        }

        if (EmptyHelper.isNotEmpty(mPresenter.getCourseAudioList())) {
            topBar?.run {
                this.findViewById<ImageView>(R.id.audioImv)?.visibility = View.VISIBLE
            }

        }
        videoFragment.updateProgress()
    }

    override fun updateProgress(progress: Progress) {
        // The percentage is parsed to an int, so "45" fills the bar to 45.
        layout_course_detail_top.findViewById<RunningProgressView>(R.id.runningProgressView)
            .setProgress(NumberHelper.parseInt(progress.percentage))
    }

    override fun setCaptureEnable(enable: Boolean) {
        setScreenCaptureEnable(enable)
    }

    override fun finish() {
        // Every close path (back icon, confirm dialog, no network, switching course) passes
        // through here and records the close event.
        EdxAnalytics.trackCourseHomePageCloseEvent(mPresenter.mCourseId)
        super.finish()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // offsetRange is how far the header can collapse. For example, a 600 px header with a 150
        // px title bar gives 450; the AppBarLayout offset runs from 0 (expanded) to -450
        // (collapsed), so -225 gives a percentage of 0.5.
        val offsetRange = top_layout.height - title_view.height
        val percentage = abs(verticalOffset / offsetRange.toFloat())
        // This moves the discussion fragment up by the part of the header still showing: -450 when
        // expanded, -225 at half, 0 when collapsed.
        discussionFragment.offsetY = ((percentage - 1) * offsetRange)
        updateTopBarStatus(percentage)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            /** 进入课程 */
            R.id.goBtn -> {
                EventTrack.course("course_mooc_study_continue")
                // Opens the course at the learner's last position through the presenter.
                mPresenter.goToLastLearning(this)
            }
            /** 返回 */
            R.id.backImv -> finish()
            /** 音频 courseAudioList*/
            R.id.audioImv -> {
                EventTrack.course("course_mooc_audio")

                val courseAudioList = mPresenter.getCourseAudioList()
                // Passes the presenter's course id, name, cover and audio list to the music route
                // and navigates from this activity.
                CRouter.buildMusicBundle(
                        mPresenter.mCourseId,
                        mPresenter.mCourseName,
                        mPresenter.mCourseCover,
                        courseAudioList,
                        -1,
                        "mooc"
                ).navigation(this)
            }
            /** 下载 */
            R.id.downloadImv -> {
                EventTrack.course("course_mooc_download")
                CourseRouter.showCourseDownload(this,
                        mPresenter.mCourseId,
                        mPresenter.mCourseName,
                        mPresenter.mCourseCover,
                        "mooc")
            }
            /** menu按钮 */
            R.id.menuImv -> {
                // Toggles the dropdown, anchoring it below the tapped menu icon.
                if (menu.isShowing) {
                    menu.dismiss()
                } else {
                    menu.showAsDropDown(v)
                }
            }
            /** menu: 课程介绍 */
            R.id.introduce -> {
                menu.dismiss()
                CourseRouter.showMoocCourseDetail(this, courseId)
            }
            /** menu: 收藏/取消收藏 */
            R.id.collect -> {
                EventTrack.course("course_mooc_collect_clazz")
                menu.dismiss()
                // The cached isCollected flag decides between removing and adding the favourite;
                // the result callbacks then set it to the server's outcome.
                if (menu.isCollected) {
                    mPresenter.doCancleCollect()
                } else {
                    mPresenter.doAddCollect()
                }
            }
            /** menu: 分享 */
            R.id.share -> {
                EventTrack.course("course_mooc_share_clazz")
                menu.dismiss()

                // Sharing is skipped when the intent gave no course name; otherwise the message is
                // the formatted share text, two spaces and the course URL.
                if (!courseName.isNullOrEmpty()) {
                    val shareMessage =
                        getString(R.string.v2_edx_share_content, courseName) +
                                "  " + ShareUtils.getShareCourseUrl(
                            mPresenter.mCourseId
                        )
                    CourseRouter.startSharePanel(
                        this, mPresenter.mCourseName, shareMessage
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * At 0 (expanded) the bar is drawn with white at alpha 0 and the light icon set. Above 0.5 it
     * switches to the dark icon set and a light status bar; exactly 0.5 still uses the light set.
     * The title's alpha follows the percentage directly.
     */
    private fun updateTopBarStatus(percentage: Float) {
        topBar?.run {
            val newAlpha = ScreenTools.getColorWithAlpha(
                percentage,
                ContextCompat.getColor(this@CourseDashboardActivity, R.color.white)
            )
            title_view.setBackgroundColor(newAlpha)
            val shouldChangeToDark = percentage > 0.5f

            this.findViewById<ImageView>(R.id.audioImv)
                .setImageResource(
                    if (shouldChangeToDark) {
                        R.drawable.icon_outline_audio
                    } else {
                        R.drawable.icon_hea_audio_ad
                    }
                )

            this.findViewById<ImageView>(R.id.downloadImv).setImageResource(
                if (shouldChangeToDark) {
                    R.drawable.icon_course_resource_downloading
                } else {
                    R.drawable.icon_hea_download
                }
            )

            this.findViewById<ImageView>(R.id.menuImv).setImageResource(
                if (shouldChangeToDark) {
                    R.drawable.icon_nav_menu
                } else {
                    R.drawable.icon_hea_more
                }
            )

            this.findViewById<ImageView>(R.id.backImv).setImageResource(
                if (shouldChangeToDark) {
                    R.drawable.ico_nav_back
                } else {
                    R.drawable.icon_hea_back
                }
            )
            this.findViewById<TextView>(R.id.titleTv)
                ?.alpha = percentage

            StatusBarCompat.setLightStatusBar(window, shouldChangeToDark)
        }
    }

    private fun updateProgress() {
        mPresenter.getProgress()
    }

    override fun showAddCollectResult(isSuccess: Boolean) {
        // A successful add marks the course as collected, and a failed one leaves it marked as not
        // collected.
        menu.isCollected = isSuccess
        ToastUtils.toastCenterShort(this, getString(if (isSuccess) R.string.add_collect_success else R.string.add_collect_fail))
    }

    override fun showDisCollectResult(isSuccess: Boolean) {
        // Inverted on purpose: a successful cancel clears the flag, and a failed one keeps the
        // course marked as collected.
        menu.isCollected = !isSuccess
        ToastUtils.toastCenterShort(this, getString(if (isSuccess) R.string.cancel_collect_success else R.string.cancel_collect_failed))
    }
}
