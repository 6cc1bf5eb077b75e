/*
 * Shows an exam's detail page: a collapsing header with banner, title and participant count, an
 * embedded info fragment, a bottom button whose label and enabled state follow the exam status,
 * and a more-menu for collecting and sharing. The presenter loads the data and reports back
 * through the view methods such as showLoading, setExamDetailInfo, refreshPermission and the error
 * states, while taps on the bottom button, retry and menu items go back to it. Before an exam
 * starts, a lazily built user-info dialog may be shown; its submit and send-code callbacks go to
 * the presenter, whose results return through sendCodeFail, verifyCodeFail and onUpdateInfoFinish.
 * The title bar's colour, icons and status-bar style follow the app-bar scroll offset, but only
 * while the state view shows normal content.
 */
package com.ralmeren.mexam.detail

import android.graphics.Paint
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.huawei.common.business.exam.ExamSwitchScreenMonitor
import com.huawei.common.utils.ScreenUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.image.RatioImageView
import com.ralmeren.widget.NoFitSystemWindowAppBarLayout
import com.ralmeren.widget.NoFitSystemWindowCollapsingToolbarLayout
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.menu.PopWindowMenuRightMore
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.Config
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.detail.contractor.IExamDetailView
import com.ralmeren.mexam.detail.fragment.ExamDetailInfoFragment
import com.ralmeren.mexam.detail.presenter.ExamDetailPresenter
import com.ralmeren.mexam.detail.widget.UserInfoDialogFragment
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.ExamResponse
import com.ralmeren.mexam.model.Mode
import com.ralmeren.model.data.user.Account
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.UrlUtil
import com.ralmeren.utils.other.ShareUtils
import com.ralmeren.utils.tools.ScreenTools
import com.wang.avi.AVLoadingIndicatorView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import java.text.DecimalFormat

class ExamDetailActivity : BaseMvpActivity<ExamDetailPresenter>(),
    IExamDetailView,
    AppBarLayout.OnOffsetChangedListener {

    /**
     * Created in initInfoFragment. It receives each ExamDetail after the header has been
     * refreshed.
     */
    private var mInfoFragment: ExamDetailInfoFragment? = null
    /**
     * Built by initMenu during initViews. Collect-state updates use safe calls, so any that arrive
     * while this is null are dropped.
     */
    private var mMenuPopWindow: PopWindowMenuRightMore? = null

    /**
     * Built on first access and reused afterwards, so the show, code-status, failure and account
     * callbacks all work on one dialog instance. The email is prefilled from the presenter's
     * account as it is at that first access.
     */
    private val userInfoDialogFragment by lazy {
        val userInfoDialog = UserInfoDialogFragment.newInstance("", mPresenter.account?.email)
        // The outcome of a submit comes back through onUpdateInfoFinish, or through verifyCodeFail
        // when the code check fails.
        userInfoDialog.onSubmitUserInfoClick = { name, email, code ->
            mPresenter.updateNameAndEmail(name, email, code)
        }
        userInfoDialog.onCancelClick = {
            // do nothing
        }
        // Countdown updates return through resendCodeStatus and failures return through
        // sendCodeFail.
        userInfoDialog.onSendVerifyCodeClick = { email ->
            mPresenter.sendVerifyCode(email)
        }
        userInfoDialog
    }

    override fun initPresenter(): ExamDetailPresenter = ExamDetailPresenter()

    override fun getLayoutResID(): Int = R.layout.activity_exam_detail

    /**
     * The menu must exist before setExamDetailInfo calls setFavorite, or the first favorite state
     * is lost. The participant count reads 0 until data arrives.
     */
    override fun initViews() {
        initToolBar()
        initInfoFragment()
        initMenu()
        setLearnedPeople("0")
        initDomain()
    }

    override fun initListeners() {
        // Each offset change passes through onOffsetChanged to fade the title bar.
        findViewById<NoFitSystemWindowAppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(
            this@ExamDetailActivity
        )
        findViewById<RelativeLayout>(R.id.bottom_btn_layout).setOnClickListener {
            startExamConfirmUserInfo()
        }
        findViewById<CommonTitleBar>(R.id.title_view).leftImageButton?.setOnClickListener {
            finish()
        }
        findViewById<CommonTitleBar>(R.id.title_view).rightImageButton?.setOnClickListener { view ->
            openMenu(view)
        }
        // Retrying from the error state asks the presenter to load the detail again.
        findViewById<SimpleStateView>(R.id.state_view).setOnRetryListener {
            mPresenter.requestExamDetail()
        }
    }

    /**
     * On the developer host, shows a dialog that closes this page.
     */
    private fun initDomain() {
        Config.getInstance().apply {
            // This is a substring match, so any configured host containing this text shows the
            // closing dialog.
            if (apiHostURL.contains("test-portal.example")) {
                showMobileDialog()
            }
        }
    }

    private fun startExam() {
        // When the monitor returns true, it takes over the start and receives doStartExam as its
        // click listener. When it returns false, the exam starts at once.
        if (ExamSwitchScreenMonitor.checkEnableSwitchListener(
                this,
                mPresenter.switchCount(),
                View.OnClickListener { doStartExam() },
                mPresenter.actionOfSwitcher()
            )
        ) {
            return
        }
        doStartExam()
    }

    private fun startExamConfirmUserInfo() {
        // Users who need no confirmation skip the dialog and go straight to the switch-screen
        // check in startExam.
        if (mPresenter.shouldConfirmUserInfo()) {
            val userInfoDialog = userInfoDialogFragment
            // Any dialog already shown under this tag is dismissed first. Because the lazy
            // property yields one instance, this usually closes that same dialog before it is
            // shown again.
            supportFragmentManager.findFragmentByTag("confirm_user_account")?.let {
                if (it is UserInfoDialogFragment) {
                    it.dismiss()
                }
            }
            userInfoDialog.show(supportFragmentManager, "confirm_user_account")
        } else {
            startExam()
        }
    }

    private fun doStartExam() {
        // The presenter builds both the paper status and the request from its loaded state, and
        // the router opens the start page with them.
        val status = mPresenter.buildPaperStatus()
        val request = mPresenter.buildExamDetailRequest()
        ExamRouter.showExamStart(
            this,
            status,
            request
        )
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Example: totalScrollRange 600 and minimumHeight 150 give scroll 450. Offset -225 gives
        // alpha 0.5 and offset -450 gives 1.0. Offsets are zero or negative as the bar collapses,
        // which is why abs is used.
        val totalScrollRange = appBarLayout!!.totalScrollRange
        val scroll =
            totalScrollRange - findViewById<NoFitSystemWindowCollapsingToolbarLayout>(R.id.collapsing_layout).minimumHeight
        val alphaPercentage = Math.abs(verticalOffset).toFloat() / scroll.toFloat()
        // The loading, empty and error states set fixed toolbar styles, and scrolling must not
        // override them.
        if (findViewById<SimpleStateView>(R.id.state_view).isNormal) {
            updateToolbarState(alphaPercentage)
        }
    }

    override fun showLoading() {
        // The title bar is fully opaque while loading, so its icons stay visible over the blank
        // state view.
        updateToolbarState(1f)
        findViewById<SimpleStateView>(R.id.state_view).showLoading()
    }

    override fun showCompleted() {
        findViewById<SimpleStateView>(R.id.state_view).showNormal()
        updateToolbarState(0f)
    }

    override fun showEmpty() {
        updateToolbarState(0f)
        findViewById<SimpleStateView>(R.id.state_view).showEmpty()
    }

    override fun showVisitorView() {
        // The course id from the launching intent becomes a share URL, which is passed as the
        // action to run after login. This page then closes.
        val courseId = intent.getStringExtra("examCourseId")
        val action = ShareUtils.getShareExamUrl(courseId)
        BaseRouter.showLoginActivityWithVisitor(this, action)
        finish()
    }

    override fun showOffline() {
        val dialog = CenterDialogFragment.newInstance(
            resources.getString(R.string.edx_course_offline_tip),
            null, null, null, false, true, false, false
        )
        // The positive button closes the detail page.
        dialog.positiveClick = View.OnClickListener { finish() }
        dialog.show(supportFragmentManager, "offlineDialog")
    }

    private fun showMobileDialog() {
        val dialog = CenterDialogFragment.newInstance(
            getString(R.string.v2_wait), null, null, null, false, true, false, false
        )
        dialog.positiveClick = View.OnClickListener { finish() }
        dialog.show(supportFragmentManager, "pcDialog")
    }

    override fun setExamDetailInfo(examDetail: ExamDetail) {
        refreshHeaderInfo(examDetail)
        mInfoFragment?.setExamDetailInfo(examDetail)
    }

    override fun showExeption(throwable: Throwable?) {
        updateToolbarState(0f)
        findViewById<SimpleStateView>(R.id.state_view).showError()
    }

    override fun showNotMobileExam() {
        ToastUtils.toastCenterShort(this, resources.getString(R.string.exam_is_not_mobile))
        finish()
    }

    override fun showPermissionDenied(adminName: String?) {
        val dialog = CenterDialogFragment.newInstance(
            resources.getString(R.string.exam_admin_name, adminName),
            resources.getString(R.string.exam_is_not_mobile),
            resources.getString(R.string.exam_admin_see),
            null, false, true, false, false
        )
        dialog.positiveClick = View.OnClickListener { finish() }
        // Runs once the dialog view exists and restyles the title and message. The lookups are
        // null-safe in case the ids are missing.
        dialog.lifeCycle = object : CenterDialogFragment.LifeCycle {
            override fun onViewInit(rootView: View) {
                rootView.let {
                    it.findViewById<TextView>(R.id.tvw_title)?.setTextColor(
                        ContextCompat.getColor(this@ExamDetailActivity, R.color.edx_text_secondary)
                    )
                    with(it.findViewById<TextView>(R.id.tvw_message)) {
                        this?.setTextColor(ContextCompat.getColor(this@ExamDetailActivity, R.color.red))
                        this?.textSize = 14f
                    }
                }

            }

        }
        dialog.show(supportFragmentManager, "ExamDetailActivity")
    }

    /**
     * The first price mode fills the price row only when a response is present.
     */
    override fun refreshPermission(examDetail: ExamDetail?, response: ExamResponse?) {
        examDetail?.let {
            if (response != null) {
                response.examData?.price?.modes?.let { data ->
                    if (data.isNotEmpty()) {
                        setPrice(data[0])
                    }
                }
            }
            // With no response, examStatus is overwritten with "1" on the detail object itself, so
            // the change stays on that shared instance.
            if (response == null) {
                examDetail.examStatus = 1.toString()
            }
            // The status string is parsed with toInt. A null status leads to the invitation-only
            // fallback in setBottomButtonExamStatus.
            setBottomButtonExamStatus(
                examDetail.examStatus?.toInt(),
                examDetail.passStatus,
                examDetail.isContinue == 1,
                response
            )
        }
    }

    override fun verifyCodeSuccess() {

    }

    override fun refreshCollectStatus(isCollect: Boolean) {
        mMenuPopWindow?.setCollectState(isCollect)
    }

    /**
     * The menu shows collected only if adding succeeded.
     */
    override fun showAddCollectResult(isSuccess: Boolean) {
        refreshCollectStatus(isSuccess)
        ToastUtils.toastShort(this, if (isSuccess) getString(R.string.add_collect_success) else getString(R.string.add_collect_fail))
    }

    override fun showCancelCollectResult(isSuccess: Boolean) {
        // A successful cancel shows not collected, and a failed cancel shows collected again.
        refreshCollectStatus(!isSuccess)
    }

    override fun resendCodeStatus(isHighLight: Boolean, remain: Int) {
        userInfoDialogFragment.resendVerifyCodeStatus(isHighLight, remain)
    }

    override fun sendCodeFail(msg: String?) {
        if (msg.isNullOrEmpty()) {
            ToastUtils.toastCenterShort(this, resources.getString(R.string.send_failed))
        } else {
            ToastUtils.toastCenterShort(this, msg)
        }
        // Each failure resets the dialog's submit style, as onUpdateInfoFinish also does.
        userInfoDialogFragment.setSubmitStyle(false)
    }

    override fun verifyCodeFail(msg: String?) {
        if (msg.isNullOrEmpty()) {
            ToastUtils.toastCenterShort(
                this,
                resources.getString(R.string.email_verificate_error)
            )
        } else {
            ToastUtils.toastCenterShort(this, msg)
        }
        userInfoDialogFragment.setSubmitStyle(false)
    }

    override fun onUpdateInfoFinish(success: Boolean) {
        // The dialog fields are refreshed from the presenter's account whether or not the update
        // succeeded. Only on success does the dialog close and the start continue through the
        // switch-screen check.
        userInfoDialogFragment.resetAccountInfo(
            mPresenter.account?.name,
            mPresenter.account?.email
        )
        userInfoDialogFragment.setSubmitStyle(false)
        if (!success) return
        userInfoDialogFragment.dismiss()
        startExam()
    }

    override fun onAccountUpdate(account: Account?) {
        userInfoDialogFragment.resetAccountInfo(
            account?.name,
            account?.email
        )
    }

    /**
     * The minimum height is computed once the title bar has been laid out.
     */
    private fun initToolBar() {
        findViewById<CommonTitleBar>(R.id.title_view).post {
            // The collapsed height is the title bar height less 8dp in pixels. Until this posted
            // block runs, onOffsetChanged uses the layout's initial minimumHeight.
            findViewById<NoFitSystemWindowCollapsingToolbarLayout>(R.id.collapsing_layout).minimumHeight =
                findViewById<CommonTitleBar>(R.id.title_view).height - ScreenUtil.dip2px(this, 8f)
        }
    }

    private fun initInfoFragment() {
        mInfoFragment = ExamDetailInfoFragment.newInstance(null)
        mInfoFragment?.let {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.containerFragment, it)
            // Committing with state loss avoids the exception a normal commit throws after the
            // activity state has been saved.
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * The expected range is 0 to 1. The white background takes that fraction as its alpha, and so
     * does the centred title. Above 0.5 the icon set changes and the status bar turns light. For
     * example, 0.3 keeps the header icons and 0.8 switches to the nav icons.
     */
    private fun updateToolbarState(alphaPercentage: Float) {
        findViewById<CommonTitleBar>(R.id.title_view).setBackgroundColor(
            ScreenTools.getColorWithAlpha(
                alphaPercentage,
                ContextCompat.getColor(this, R.color.white)
            )
        )
        val isTransparentState = alphaPercentage > 0.5f
        findViewById<CommonTitleBar>(R.id.title_view).leftImageButton.setImageResource(
            if (isTransparentState) R.drawable.ico_nav_back else R.drawable.icon_hea_back
        )
        findViewById<CommonTitleBar>(R.id.title_view).rightImageButton.setImageResource(
            if (isTransparentState) R.drawable.icon_nav_menu else R.drawable.icon_hea_more
        )
        StatusBarCompat.setLightStatusBar(
            window,
            isTransparentState
        )
        findViewById<CommonTitleBar>(R.id.title_view).centerTextView.alpha = alphaPercentage
    }

    private fun refreshHeaderInfo(examDetail: ExamDetail) {
        setExamTitle(examDetail.examinationName)
        loadBanner(examDetail.cover)
        setLearnedPeople(examDetail.partakeCount)
        setFavorite(examDetail.favorite)
    }

    private fun setExamTitle(title: String?) {
        // The same title goes to the collapsed bar and to the header, and null is shown as empty
        // text.
        findViewById<CommonTitleBar>(R.id.title_view).centerTextView.text = title ?: ""
        findViewById<TextView>(R.id.tvExamName).text = title ?: ""
    }

    private fun loadBanner(examCover: String?) {
        GlideUtils.loadDefaultBanner(
            this,
            UrlUtil.appendExamCourseUrl(examCover),
            findViewById<RatioImageView>(R.id.banner_image)
        )
    }

    private fun setLearnedPeople(learnedPeople: String?) {
        findViewById<TextView>(R.id.tvLearnedPeople).text =
            resources.getString(
                R.string.learned_people_learned,
                (learnedPeople?.toInt() ?: 0)
            )
    }

    private fun setPrice(mode: Mode) {
        // The price row appears whenever a mode exists. Each price text is set only when its value
        // is above zero, so zero or null leaves the layout's own text.
        findViewById<RelativeLayout>(R.id.rlt_price).visibility = View.VISIBLE
        if ((mode.price?.toDouble() ?: 0.toDouble()) > 0) {
            findViewById<TextView>(R.id.tv_price).text = formatPrice(mode.price)
        }
        if ((mode.showPrice?.toDouble() ?: 0.toDouble()) > 0) {
            findViewById<TextView>(R.id.tv_price_show).text = formatPrice(mode.showPrice)
            // OR-ing in the strike-through flag keeps the paint's other flags.
            findViewById<TextView>(R.id.tv_price_show).paint.flags =
                findViewById<TextView>(R.id.tv_price_show).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    private fun formatPrice(price: Number?): String {
        return price?.let {
            // Example: 12 formats as "12.0", is trimmed to "12" and gives "¥12". 12.5 stays "12.5"
            // and gives "¥12.5". A null price returns "0" without the currency sign.
            var priceStr = DecimalFormat("#.0").format(price)
            if (priceStr.endsWith(".0")) {
                priceStr = priceStr.substring(0, priceStr.indexOf(".0"))
            }
            "\u00a5$priceStr"
        } ?: "0"
    }

    private fun setBottomButtonExamStatus(
        examStatus: Int?,
        passStatus: String?,
        isContinue: Boolean,
        response: ExamResponse?
    ) {
        // The spinner is hidden as soon as a status is applied.
        findViewById<AVLoadingIndicatorView>(R.id.loading_spinner).visibility = View.INVISIBLE
        // Every listed status except the normal and continue ones gives a disabled button. Those
        // two go through setBottomButtonStyleEnable. Unmatched values leave the button as it was,
        // because the when has no else branch.
        examStatus?.let {
            when (it) {
                ExamDetail.EXAM_STATU_NOT_BEGING -> setBottomButtonStyle(
                    R.string.exam_limit_time_nostart,
                    false
                )
                ExamDetail.EXAM_STATU_NORMAL -> {
                    // The pass status is parsed leniently, so text that is not a number never
                    // counts as passed. A passed exam that may not be continued shows a disabled
                    // pass label.
                    if (passStatus?.toIntOrNull() == ExamDetail.RESULT_STATUS_SUCCESS && !isContinue)
                        setBottomButtonStyle(R.string.exam_status_pass, false)
                    else
                        setBottomButtonStyleEnable(R.string.exam_start, response)
                }
                7 -> setBottomButtonStyle(
                    R.string.exam_limit_pass,
                    false
                )
                ExamDetail.EXAM_STATU_OVER_LIMIT -> setBottomButtonStyle(
                    R.string.exam_limit_over_count,
                    false
                )
                ExamDetail.EXAM_STATU_FINISHED -> setBottomButtonStyle(
                    R.string.exam_limit_time_end,
                    false
                )
                ExamDetail.EXAM_STATU_PERMISSION -> setBottomButtonStyle(
                    R.string.edx_class_invitation_only,
                    false
                )
                ExamDetail.EXAM_STATU_COUNTIUN -> setBottomButtonStyleEnable(
                    R.string.exam_continue, response
                )
            }
        } ?: setBottomButtonStyle(R.string.edx_class_invitation_only, false)
    }

    /**
     * The button starts enabled with the given label. An invite-group user who has price modes and
     * is not enrolled gets a disabled purchase label. A false or null inInviteGroup gives the
     * invitation-only label, disabled. A null response, or a null isEnrolled, keeps the button
     * enabled.
     */
    private fun setBottomButtonStyleEnable(buttonResId: Int, response: ExamResponse?) {
        var resId = buttonResId
        var enable = true
        response?.let {
            if (it.inInviteGroup == true) {
                it.examData?.price?.modes?.let { modes ->
                    if (modes.isNotEmpty() && it.isEnrolled == false) {
                        enable = false
                        resId = R.string.buy_pc_only
                    }
                }
            } else {
                enable = false
                resId = R.string.edx_class_invitation_only
            }
        }
        setBottomButtonStyle(resId, enable)
    }

    private fun setBottomButtonStyle(buttonResId: Int, enable: Boolean) {
        findViewById<TextView>(R.id.bottom_btn_text).text = resources.getString(buttonResId)
        // A disabled layout does not fire its click listener, so startExamConfirmUserInfo can only
        // run while the button is enabled.
        findViewById<RelativeLayout>(R.id.bottom_btn_layout).isEnabled = enable
        findViewById<RelativeLayout>(R.id.bottom_btn_layout).setBackgroundResource(
            if (enable) R.drawable.edx_enroll_button else R.color.xBBBBBB
        )
    }

    private fun setFavorite(isFavorite: String?) {
        // Only "true", in any letter case, maps to true; null and any other text map to false.
        mMenuPopWindow?.setCollectState(isFavorite?.toBoolean() ?: false)
    }

    private fun initMenu() {
        // This guard lets initViews and openMenu both call here while one popup is kept.
        if (mMenuPopWindow == null) {
            mMenuPopWindow = PopWindowMenuRightMore(this)
            mMenuPopWindow?.setMenuListener(menuListener)
            mMenuPopWindow?.setHiddenDownload()
        }
    }

    private fun openMenu(v: View) {
        initMenu()
        // A drop-down that is already showing is not shown a second time.
        if (mMenuPopWindow?.isShowing == false) {
            mMenuPopWindow?.showAsDropDown(v)
        }
    }

    private fun closeMenu() {
        mMenuPopWindow?.dismiss()
    }

    private fun toShare() {
        mPresenter.share(this)
    }

    private fun toCollect() {
        mPresenter.toggleCollect()
    }

    /**
     * Every menu click closes the popup first. Ids other than collect and share only close it.
     */
    private val menuListener = View.OnClickListener {
        closeMenu()
        when (it.id) {
            R.id.collect -> toCollect()
            R.id.share -> toShare()
        }
    }

    companion object {
        const val TAG = "ExamDetailActivity"
    }
}
