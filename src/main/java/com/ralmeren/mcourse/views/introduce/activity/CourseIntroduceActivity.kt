/*
 * Shows a course's introduction page: a header with a cover image or video, three tabbed
 * fragments, a collect and share menu, and a bottom action button. The presenter loads the course
 * and calls back through the view interface. It pushes the loaded info into an activity-scoped
 * view model, sets the title and cover, and calls refreshButtonStatus to choose the button's label
 * and enabled state. The button's click handler then branches on that same label text, so the two
 * must use the same strings. Scrolling the app bar fades the top bar in, and the shared video
 * manager is paused, resumed and released in step with the activity's lifecycle and navigation.
 */
package com.ralmeren.mcourse.views.introduce.activity

import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.listener.ICtlVisibleListener
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.library.videoplayer.utils.VideoSimpleCallback
import com.huawei.common.utils.ScreenUtil
import com.huawei.common.utils.dp
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.menu.PopWindowMenuRightMore
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LevelType
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.introduce.contract.ICourseIntroduce
import com.ralmeren.mcourse.views.introduce.fragment.CourseAssessFragment
import com.ralmeren.mcourse.views.introduce.fragment.CourseHomeDirectoryFragment
import com.ralmeren.mcourse.views.introduce.fragment.CourseHomeInfoFragment
import com.ralmeren.mcourse.views.introduce.presenter.CourseIntroducePresenter
import com.ralmeren.model.data.course.CourseIntroducelInfo
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.module.viewmodel.ClassActiveModel
import com.ralmeren.module.viewmodel.ClassResultModel
import com.ralmeren.module.viewmodel.CourseIntroduceModel
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.other.ShareUtils

import java.net.ConnectException
import java.net.HttpURLConnection

import kotlinx.android.synthetic.main.activity_course_introduce.*

import retrofit2.HttpException

class CourseIntroduceActivity : BaseMvpActivity<CourseIntroducePresenter>(), ICourseIntroduce,
    AppBarLayout.OnOffsetChangedListener, IOrientContract {
    /**
     * Set on the first play callback. onResume only resumes the player once this is true, so
     * returning to the page never starts a video the user never played.
     */
    private var isVideoPlayed = false
    private var courseIntroduceModel: CourseIntroduceModel? = null
    private var classActiveModel: ClassActiveModel? = null
    override fun initPresenter(): CourseIntroducePresenter? {
        return CourseIntroducePresenter()
    }

    private val isVisitor: Boolean
        get() = LoginPrefs.getInstance().isVisitor

    override fun getLayoutResID(): Int {
        return R.layout.activity_course_introduce
    }

    override fun initViews() {
        initToolbar()
        initViewPager()
        initMenu()
        initViewModel()
    }

    /**
     * All three models are scoped to this activity, so anything fetching them with this activity
     * as owner gets the same instances. Results posted to ClassResultModel are forwarded to the
     * presenter as the selected class.
     */
    private fun initViewModel() {
        val model = ViewModelProvider(this).get(ClassResultModel::class.java)
        courseIntroduceModel = ViewModelProvider(this).get(CourseIntroduceModel::class.java)
        classActiveModel = ViewModelProvider(this).get(ClassActiveModel::class.java)
        model.model.observe(
            this
        ) { detail -> mPresenter.setClassSelected(detail) }
    }

    private var mMenuPopWindow: PopWindowMenuRightMore? = null
    /**
     * The collapsing layout's minimum height is set inside post because top_bar.height is still
     * zero until the bar has been laid out. Once a video plays, the minimum becomes 200dp, so the
     * collapsed header keeps part of the player on screen.
     */
    private fun initToolbar() {
        collapsing_layout.post { collapsing_layout.setMinimumHeight(top_bar.height) }
        top_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        video_cover.setVideoAllCallBack(object : VideoSimpleCallback() {
            override fun onVideoPlay(position: Long) {
                isVideoPlayed = true
                collapsing_layout.setMinimumHeight(200.dp)
            }
        })
        video_cover.setControlVisibleListener(object : ICtlVisibleListener {
            // The menu button is tied to the player's controls: it is shown when they show and
            // hidden when they hide, while keeping its layout space.
            override fun onShow() {
                top_bar.rightImageButton.visibility = View.VISIBLE
            }

            override fun onHidden() {
                top_bar.rightImageButton.visibility = View.INVISIBLE
            }
        })
    }

    /**
     * The fragment order matters: index 2 is the assess fragment, which goEvaluation selects by
     * position. Setting offscreenPageLimit to the page count (3) keeps every tab's fragment alive
     * while the user swipes.
     */
    private fun initViewPager() {
        val courseInfoTitle = resources.getStringArray(R.array.tab_course).toList()
        val infoFragment = CourseHomeInfoFragment.newInstance(LevelType.TYPE_MOOC)
        val directoryFragment = CourseHomeDirectoryFragment.newInstance()
        val evaluationFragment = CourseAssessFragment.newInstance()
        val fragmentList: MutableList<Fragment> = ArrayList<Fragment>()
        fragmentList.add(infoFragment)
        fragmentList.add(directoryFragment)
        fragmentList.add(evaluationFragment)
        val adapter = SimpleFragmentAdapter(supportFragmentManager, fragmentList, courseInfoTitle)
        tab_layout.setTabMode(TabLayout.MODE_FIXED)
        view_pager.adapter = adapter
        view_pager.offscreenPageLimit = adapter.count
        tab_layout.setupWithViewPager(view_pager)
    }

    /**
     * Creates the popup only once, so repeat calls from openMenu reuse it. The download entry is
     * hidden on every call. Any menu click closes the popup before acting, and ids other than
     * collect and share do nothing.
     */
    private fun initMenu() {
        if (mMenuPopWindow == null) {
            mMenuPopWindow = PopWindowMenuRightMore(this)
            mMenuPopWindow!!.setMenuListener { v ->
                val id = v.id
                closeMenu()
                if (id == R.id.collect) {
                    toCollect()
                } else if (id == R.id.share) {
                    toShare()
                }
            }
        }
        mMenuPopWindow!!.setHiddenDownload()
    }

    private fun openMenu(v: View) {
        initMenu()
        if (mMenuPopWindow != null && mMenuPopWindow!!.isShowing == false) {
            mMenuPopWindow!!.showAsDropDown(v)
        }
    }

    private fun closeMenu() {
        if (mMenuPopWindow != null) mMenuPopWindow!!.dismiss()
    }

    /**
     * The share text is the formatted course name with the course URL for the presenter's class id
     * appended to it.
     */
    private fun toShare() {
        EventTrack.course("course_mooc_share")
        var content = resources.getString(
            R.string.v2_edx_share_content,
            mPresenter.edxCourseName
        ) + ShareUtils.getShareCourseUrl(
            mPresenter.classId
        )
        CourseRouter.startSharePanel(this, mPresenter.edxCourseName, content );
    }

    /**
     * Visitors are sent to login instead. For signed-in users, the presenter decides whether this
     * adds or removes the collection.
     */
    private fun toCollect() {
        if (isVisitor) {
            BaseRouter.showLoginActivityWithVisitor(this)
            return
        }
        EventTrack.course("course_mooc_collect")
        mPresenter.collectORcancel()
    }

    override fun initListeners() {
        appbar_layout.addOnOffsetChangedListener(this)
        top_bar.leftImageButton.setOnClickListener { v -> finish() }
        top_bar.rightImageButton.setOnClickListener { v -> openMenu(v) }
        state_view.setOnRetryListener { mPresenter.getIntroduceInfo()
        }
        // The label checked here is the one last set by updateButtonInfo. Labels other than these
        // three fall through with no action. The visitor check runs first, so the enabled "enroll
        // now" label shown to visitors only ever leads to login.
        bottom_btn_layout.setOnClickListener label@{
            if (isVisitor) {
                BaseRouter.showLoginActivityWithVisitor(this)
                return@label
            }
            val btnText = bottom_btn_text.text.toString()
            if (btnText == getString(R.string.v2_edx_startlearning)) {
                goToClass()
            } else if (btnText == getString(R.string.enroll_now_button_text)) {
                mPresenter.postCourseEnrollment()
            } else if (btnText == getString(R.string.buy_now)) {
                BaseRouter.showH5Pay(this, mPresenter.classId)
            }
        }
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                EventTrack.moocTabClick(position)
            }
        })
    }

    /**
     * Every player is released before the course dashboard opens, so no video keeps playing behind
     * it.
     */
    private fun goToClass() {
        val classId = mPresenter.classId
        val className = mPresenter.className
        val imageUrl = mPresenter.edxCover
        ExoVideoManager.getInstance().releaseAllVideos();
        CourseRouter.showCourseDashboardTabs(this,  classId,  className,  imageUrl);
    }

    override fun onDestroy() {
        super.onDestroy()
        closeMenu()
        ExoVideoManager.getInstance().releaseAllVideos();
    }

    /**
     * The fade fraction is the scroll distance over the banner height minus the bar height. For
     * example, a 600px banner and a 150px bar give a total of 450; an offset of -225 gives 0.5,
     * and -450 gives 1.0.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val total = banner_image.height - top_bar.height
        val percentage = Math.abs(verticalOffset.toFloat()) / total
        // Not refresh top bar when state is loading, error or empty
        if (state_view.state == SimpleStateView.State.NORMAL) {
            updateTopBarState(percentage)
        }
    }

    /**
     * Icons and the status bar switch to their light variants only when the fraction is above 0.5,
     * so exactly 0.5 keeps the header variants. The title and the fore overlay fade in linearly
     * with the fraction.
     */
    private fun updateTopBarState(percentage: Float) {
        val isLight = percentage > 0.5f
        top_bar.leftImageButton.setImageResource(if (isLight) R.drawable.ico_nav_back else R.drawable.icon_hea_back)
        top_bar.rightImageButton.setImageResource(if (isLight) R.drawable.icon_nav_menu else R.drawable.icon_hea_more)
        StatusBarCompat.setLightStatusBar(window, isLight)

        top_bar.centerTextView.alpha = percentage
        fore.alpha = percentage
    }

    /**
     * Switches to the normal state before publishing the info to the shared model.
     */
    override fun setIntroduceInfro(courseIntroducelInfo: CourseIntroducelInfo) {
        showCompleted()
        courseIntroduceModel?.setModel(courseIntroducelInfo);
    }

    override fun setName(name: String?) {
        top_bar.centerTextView.text = name
    }

    /**
     * Position 2 is the assess tab in the order built by initViewPager.
     */
    override fun goEvaluation() {
        tab_layout.getTabAt(2)?.select();

    }

    /**
     * A null or empty video URL shows the static banner and hides the player. Otherwise the player
     * is prepared with the cover as its poster, with touch gestures turned off and controls
     * allowed.
     */
    override fun setCover(cover: String?, vido_cover: String?) {
        if (vido_cover.isNullOrEmpty()) {
            banner_image.visibility = View.VISIBLE
            GlideUtils.loadDefaultBanner(this, cover, banner_image)
            video_cover.visibility = View.GONE
        } else {
            video_cover.visibility = View.VISIBLE
            banner_image.visibility = View.GONE
            video_cover.setAllowControlView(true)
            video_cover.setUp(
                vido_cover, mPresenter.className
            )
            video_cover.setCoverUrl(cover)
            video_cover.setAllowTouchWiget(false)
            video_cover.changeUiToNormal()
        }
    }

    /**
     * Does nothing until the presenter holds enrollment data. Visitors always get an enabled
     * "enroll now". Staff checks run in this order: active, priced, enrollment window over, window
     * not yet open, then enroll. Other users are checked in this order: not available on mobile,
     * active, window over, not yet open, priced, invitation only, then enroll. For these users, an
     * active enrollment whose course dates have not started gets a disabled "not started" label,
     * and price is checked only after the window checks.
     */
    override fun refreshButtonStatus() {
        val isStaff = LoginPrefs.getInstance().isStaff
        val courseEnrollment = mPresenter.getCourseEnrollment()
        if (courseEnrollment != null) {
            loading_spinner.visibility = View.INVISIBLE
            // 用户未登录
            if (isVisitor) {
                updateButtonInfo(R.string.enroll_now_button_text, true)
                return
            }
            // 用户已登录
            if (isStaff) {
                if (courseEnrollment.is_active) {
                    updateButtonInfo(R.string.v2_edx_startlearning, true)
                } else if ((courseEnrollment.hasPrice())) {
                    updatePayButton()
                } else if (DateUtil.getEnrollmentDateFlag(
                        courseEnrollment.enrollment_start,
                        courseEnrollment.enrollment_end
                    ) == DateUtil.FLAG_COURSE_END
                ) {
                    updateButtonInfo(R.string.v2_hu_class_status_time, false)
                } else if (DateUtil.getEnrollmentDateFlag(
                        courseEnrollment.enrollment_start,
                        courseEnrollment.enrollment_end
                    ) == DateUtil.FLAG_COURSE_NOT_START
                ) {
                    updateButtonInfo(R.string.edx_enrollment_not_start, false)
                } else {
                    updateButtonInfo(R.string.enroll_now_button_text, true)
                }
            } else {
                if (!courseEnrollment.mobile_available) {
                    updateButtonInfo(R.string.edx_course_pc, false)
                } else if (courseEnrollment.is_active) {
                    if (DateUtil.getEnrollmentDateFlag(
                            courseEnrollment.start,
                            courseEnrollment.end
                        ) == DateUtil.FLAG_COURSE_NOT_START
                    ) {
                        updateButtonInfo(R.string.edx_course_not_start, false)
                    } else {
                        updateButtonInfo(R.string.v2_edx_startlearning, true);
                    }
                } else if (DateUtil.getEnrollmentDateFlag(
                        courseEnrollment.enrollment_start,
                        courseEnrollment.enrollment_end
                    ) == DateUtil.FLAG_COURSE_END
                ) {
                    updateButtonInfo(R.string.v2_hu_class_status_time, false)
                } else if (DateUtil.getEnrollmentDateFlag(
                        courseEnrollment.enrollment_start,
                        courseEnrollment.enrollment_end
                    ) == DateUtil.FLAG_COURSE_NOT_START
                ) {
                    updateButtonInfo(R.string.edx_enrollment_not_start, false)
                } else if (courseEnrollment.hasPrice()) {
                    updatePayButton()
                } else if (courseEnrollment.invitation_only) {
                    //仅受邀人可报名
                    if (courseEnrollment.in_invite_group) {
                        updateButtonInfo(R.string.enroll_now_button_text, true)
                    } else {
                        updateButtonInfo(R.string.v2_edx_course_invite_only, false)
                    }
                } else {
                    //普通报名
                    updateButtonInfo(R.string.enroll_now_button_text, true);
                }
            }
            // update trialstate
            img_trial.postDelayed(Runnable {
                updateTrialState(
                    !courseEnrollment.is_active && courseEnrollment.allow_trial
                )
            }, 50)
        }
    }

    /**
     * On success, the button is recomputed and true is published on the shared active-class model.
     * On failure, only a toast is shown.
     */
    override fun showEnrollStatus(active: Boolean) {
        if (active) {
            Toast.makeText(
                applicationContext,
                R.string.you_are_now_enrolled,Toast.LENGTH_SHORT
            ).show()
            refreshButtonStatus()
            classActiveModel?.setModel(true);
        } else {
            Toast.makeText(applicationContext, R.string.enrollment_failure,Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A priced course gets an enabled "buy now" only if the presenter reports that payment is
     * supported. Otherwise it gets a disabled label.
     */
    private fun updatePayButton() {
        if (mPresenter.isSupportPay()) {
            updateButtonInfo(R.string.buy_now, true)
        } else {
            updateButtonInfo(R.string.buy_pc_only, false)
        }
    }

    /**
     * The enabled flag drives both clickability and the background: the enroll drawable when
     * enabled, a grey color when disabled.
     */
    private fun updateButtonInfo(resId: Int, isEnabled: Boolean) {
        bottom_btn_text.setText(resId)
        bottom_btn_layout.setEnabled(isEnabled)
        bottom_btn_layout.setBackgroundResource(if (isEnabled) R.drawable.edx_enroll_button else R.color.xBBBBBB)
    }

    /**
     * Ensures the badge offset is computed once. It is set even when the text view could not be
     * read, so a failed read is never retried.
     */
    private var translated = false
    /**
     * A null value leaves the badge untouched. The offset is half the sum of the tab text width
     * and the screen width, plus 4dp. For example, a 100px label on a 1080px screen gives (100 +
     * 1080) / 2 = 590, and 4dp at density 3 adds 12, so the offset is 602px.
     */
    fun updateTrialState(showTrial: Boolean?) {
        if (showTrial != null) {
            if (!translated) {
                // The tab's text view is private, so its width is read by reflection
                val view = (tab_layout.getChildAt(0) as? LinearLayout)?.getChildAt(1)
                val field = view?.javaClass?.getDeclaredField("textView")
                field?.isAccessible = true
                val tv = field?.get(view) as? TextView
                if (tv != null) {
                    val width = tv.width
                    val translateDistance =
                        (width + getResources().getDisplayMetrics().widthPixels) / 2 + ScreenUtil.dip2px(
                            this, 4f
                        )

                    img_trial.translationX = translateDistance.toFloat()
                }
                translated = true
            }
            img_trial.visibility = if (showTrial) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun showEmpty() {
        state_view.showEmpty()
    }

    /**
     * A fraction of 0 restores the transparent header look for loaded content. Loading and error
     * use 1, so the top bar stays fully opaque over the state view.
     */
    override fun showCompleted() {
        updateTopBarState(0f)
        state_view.showNormal()
    }

    override fun showLoading() {
        updateTopBarState(1f)
        state_view.showLoading()
    }

    /**
     * Only an HTTP 404 is shown as empty content. Connection failures and every other error show
     * the retryable error state, whose retry asks the presenter to reload.
     */
    override fun showError(throwable: Throwable) {
        updateTopBarState(1f)
        if (throwable is ConnectException) {
            state_view.showError()
        } else if (throwable is HttpException && throwable.code() == HttpURLConnection.HTTP_NOT_FOUND) {
            state_view.showEmpty()
        } else {
            state_view.showError()
        }
    }

    override fun showWaiting() {
        showWaitDialog()
    }

    override fun dimissWaiting() {
        dismissWaitDialog()
    }

    override fun refreshCollectStatus(isCollect: Boolean) {
        mMenuPopWindow?.setCollectState(isCollect)
    }

    override fun showAddCollectResult(isSuccess: Boolean) {
        refreshCollectStatus(isSuccess)
        val content = if (isSuccess) getString(R.string.add_collect_success) else getString(
            R.string.add_collect_fail
        )
        ToastUtils.toastShort(this, content)
    }

    /**
     * A successful cancel means the course is no longer collected, so the menu state is the
     * inverse of the result.
     */
    override fun showCancelCollectResult(isSuccess: Boolean) {
        refreshCollectStatus(!isSuccess)
    }

    override fun setCaptureEnable(enable: Boolean) {
        setScreenCaptureEnable(enable)
    }

    /**
     * The empty state gets the offline text. The dialog's positive button closes the activity.
     */
    override fun showOffline() {
        dimissWaiting()
        val message = resources.getString(R.string.edx_course_offline_tip)
        state_view.showEmpty(R.string.edx_course_offline_tip)
        val centerDialogFragment = CenterDialogFragment.newInstance(message, null, null, null, false, true)
        centerDialogFragment.setPositiveClick(View.OnClickListener { view ->
            finish()
        })
        centerDialogFragment.show(supportFragmentManager, "offlineDialog")
    }

    /**
     * Records a trial event with the class id, or an empty id if none is set, together with the
     * share URL and the presenter's source.
     */
    fun trailEvent() {
        val shareUrl = ShareUtils.getShareCourseUrl(mPresenter.classId, mPresenter.source)
        val classId = mPresenter.classId
        EventTrack.trail(
            "trial", "试学",
            classId ?: "", shareUrl, mPresenter.source, 0
        )
    }

    /**
     * If the video manager leaves full-screen mode, it consumes the back press and the activity
     * stays open.
     */
    override fun onBackPressed() {
        if (ExoVideoManager.getInstance().backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        ExoVideoManager.getInstance().changeFullScreen(this);
    }

    override fun onPause() {
        super.onPause()
        ExoVideoManager.getInstance().onPause();
    }

    /**
     * The player's pause is forwarded on every onPause, but a resume is forwarded only after a
     * video has actually played.
     */
    override fun onResume() {
        super.onResume()
        if (isVideoPlayed)
            ExoVideoManager.getInstance().onResume();
    }
}
