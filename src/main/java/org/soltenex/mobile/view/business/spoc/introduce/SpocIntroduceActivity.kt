/*
 * Shows the introduction screen for a SPOC class: a collapsing header with a banner and title bar,
 * three tabbed fragments, and a bottom action button. The presenter drives the screen through the
 * ISpocIntroduceView callbacks for loading, error, offline, success, enrollment and collect
 * results, and the activity sends user actions back to it. Scrolling the app bar fades the title
 * bar in through updateToolbarState, but only while the state view shows normal content. Data
 * moves through ViewModels scoped to this activity: course info goes into CourseIntroduceModel,
 * enrollment success goes into ClassActiveModel, and a class chosen through ClassResultModel is
 * handed to the presenter.
 */
package org.soltenex.mobile.view.business.spoc.introduce

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.huawei.common.utils.ScreenUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.ralmeren.widget.NoFitSystemWindowAppBarLayout
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.menu.PopWindowMenuRightMore
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LevelType
import com.ralmeren.model.data.course.CourseIntroducelInfo
import com.ralmeren.module.viewmodel.ClassActiveModel
import com.ralmeren.module.viewmodel.ClassResultModel
import com.ralmeren.module.viewmodel.CourseIntroduceModel
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.other.ShareUtils
import com.ralmeren.utils.tools.ScreenTools
import com.wang.avi.AVLoadingIndicatorView

import kotlinx.android.synthetic.main.activity_spoc_introduce.*

import kotlin.math.abs

import org.soltenex.mobile.R
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.spoc.introduce.contractor.ISpocIntroduceView
import org.soltenex.mobile.view.business.spoc.introduce.fragment.SpocScheduleFragment
import org.soltenex.mobile.view.business.spoc.introduce.presenter.SpocIntroducePresenter

class SpocIntroduceActivity : BaseMvpActivity<SpocIntroducePresenter>(), ISpocIntroduceView, AppBarLayout.OnOffsetChangedListener {

    /**
     * Scoped to this activity. showSpocSuccess pushes the loaded course info here, so anything
     * sharing this activity's ViewModel store can observe it.
     */
    private val spocIntroduceVM by lazy { ViewModelProvider(this).get(CourseIntroduceModel::class.java) }

    /**
     * 激活班级数据
     **/
    private val classActiveModel by lazy { ViewModelProvider(this).get(ClassActiveModel::class.java) }

    /**
     * title菜单
     */
    private val mMenuPopWindow by lazy {
        // Created lazily, either on the first menu open or on the first collect-state refresh. It
        // is built with menuListener attached and the download item hidden.
        PopWindowMenuRightMore(this).apply {
            setMenuListener(menuListener)
            setHiddenDownload()
        }
    }

    /**
     * title菜单点击事件
     */
    private val menuListener: View.OnClickListener by lazy {
        View.OnClickListener { view ->
            val id = view.id
            // The popup is dismissed before dispatching, so it does not stay open over the login
            // screen or share panel that the action may start.
            closeMenu()
            when (id) {
                R.id.collect ->            //收藏
                    toCollect()

                R.id.share ->            //分享
                    toShare()

                R.id.download ->            //下载
                    toDownload()
                else -> {
                }
            }
        }
    }

    override fun getLayoutResID() = R.layout.activity_spoc_introduce

    /**
     * initTitleView runs first so the title bar starts opaque with dark icons before any data or
     * scroll offset arrives.
     */
    override fun initViews() {

        initTitleView()

        initViewPager()
        observerViewModel()
    }

    override fun initListeners() {
        findViewById<NoFitSystemWindowAppBarLayout>(R.id.appbar_layout)
            .addOnOffsetChangedListener(this)

        title_view.leftImageButton.setOnClickListener { view -> onBackPressed() }

        title_view.rightImageButton.setOnClickListener { view -> openMenu(view) }

        // Visitors are sent to login. An active class opens its dashboard; any other class tries
        // enrollment, and the outcome returns through showEnrollBegin, showEnrollSuccessful or
        // showEnrollFailed. Clicks only reach this handler when refreshButtonStatus has left the
        // layout enabled.
        findViewById<RelativeLayout>(R.id.bottom_btn_layout).setOnClickListener {
            if (mPresenter.isVisitor()) {
                BaseRouter.showLoginActivityWithVisitor(this)
                return@setOnClickListener
            }

            if (mPresenter.clazzDetail?.is_active == true) {
                Router.showSpocClazzDashBoardActivity(this, mPresenter.clazzId, mPresenter.clazzName)
            } else { //不是活跃班级 尝试注册激活
                mPresenter.postEnrollment()
            }
        }

        // Retry from the error view reloads the class detail, which goes back through
        // showSpocDetailBegin.
        findViewById<SimpleStateView>(R.id.state_view).setOnRetryListener {
            mPresenter.requestSpocDetail()
        }

    }

    override fun initPresenter() = SpocIntroducePresenter()

    /**
     * The fade runs from expanded to collapsed header. For example, with totalScrollRange 400 and
     * a minimum height of 100, maxOffset is 300; a verticalOffset of -150 gives alpha 0.5, and
     * -300 gives 1.0. While loading, empty or in error, the offset is ignored so the bar keeps the
     * state set by those callbacks.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val maxOffset = appBarLayout?.totalScrollRange?.minus(collapsing_layout.minimumHeight)
        val offsetAlpha = abs(verticalOffset) / (maxOffset?.toFloat() ?: 0.0f)
        if (state_view.state == SimpleStateView.State.NORMAL) {
            updateToolbarState(offsetAlpha)
        }
    }

    /**
     * The opaque toolbar keeps the dark back and menu icons readable on the white empty view.
     */
    override fun setEmptyClazz() {
        dismissWaitDialog()
        updateToolbarState(1.0f)
        state_view.showEmpty()
    }

    /**
     * 跳转到评价
     * */
    override fun setTabSelectEvaluation() {
        // Index 2 is the evaluation fragment, the third one added in initViewPager.
        view_pager.currentItem = 2
    }

    override fun setSpocName(name: String?) {
        title_view.centerTextView.text = name
    }

    override fun setSpocCover(cover: String?) {
        GlideUtils.loadDefaultBanner(this, cover, banner_image)
    }

    override fun showEnrollBegin() {
        showWaitDialog()
    }

    override fun showEnrollSuccessful() {
        dismissWaitDialog()
        ToastUtils.toastShort(this, R.string.you_are_now_enrolled)

        // The button is rebuilt from the presenter's class detail. After that, true is published
        // on ClassActiveModel for any observers.
        refreshButtonStatus()
        classActiveModel.setModel(true)
    }

    override fun showEnrollFailed() {
        dismissWaitDialog()
        ToastUtils.toastShort(this, R.string.enrollment_failure)
    }


    /**
     * Does nothing while clazzDetail is null, which leaves the loading spinner showing. A null
     * isStaff takes the non-staff branch. Worked case: a non-staff user, class available on
     * mobile, inactive, enrollment window open, no price, invitation_only true and in_invite_group
     * false ends on the disabled invite-only label.
     */
    override fun refreshButtonStatus() {
        val isStaff = mPresenter.isStaff()
        val classDetail = mPresenter.clazzDetail
        if (classDetail != null) {
            findViewById<AVLoadingIndicatorView>(R.id.loading_spinner).visibility = View.INVISIBLE
            val enrollFlag = DateUtil.getEnrollmentDateFlag(classDetail.enrollment_start, classDetail.enrollment_end)
            val courseflag = DateUtil.getEnrollmentDateFlag(classDetail.start, classDetail.end)
            if (isStaff != null && isStaff) {
                if (classDetail.is_active) {
                    updateButtonInfo(R.string.v2_edx_startlearning, true)
                } else {

                    // For staff, price is checked before the enrollment window, and
                    // mobile_available and invitation rules are not consulted.
                    if (classDetail.hasPrice()) {
                        updateButtonInfo(R.string.buy_pc_only, false)
                        return
                    }

                    if (DateUtil.getEnrollmentDateFlag(classDetail.enrollment_start, classDetail.enrollment_end) == DateUtil.FLAG_COURSE_END) {
                        updateButtonInfo(R.string.v2_hu_class_status_time, false)
                    } else if (DateUtil.getEnrollmentDateFlag(classDetail.enrollment_start, classDetail.enrollment_end) == DateUtil.FLAG_COURSE_NOT_START) {
                        updateButtonInfo(R.string.edx_enrollment_not_start, false)
                    } else {
                        updateButtonInfo(R.string.enroll_now_button_text, true)
                    }
                }
            } else {
                // The order here is mobile availability, then active state with the course window,
                // then enrollment window, then price, then invitation.
                if (!classDetail.mobile_available) {
                    updateButtonInfo(R.string.edx_course_pc, false)
                } else {
                    if (classDetail.is_active) {

                        if (courseflag == DateUtil.FLAG_COURSE_NOT_START) {
                            updateButtonInfo(R.string.edx_course_not_start, false)
                        } else {
                            updateButtonInfo(R.string.v2_edx_startlearning, true)
                        }
                    } else {

                        if (enrollFlag == DateUtil.FLAG_COURSE_END) {
                            updateButtonInfo(R.string.v2_hu_class_status_time, false)
                        } else if (enrollFlag == DateUtil.FLAG_COURSE_NOT_START) {
                            updateButtonInfo(R.string.edx_enrollment_not_start, false)
                        } else {
                            if (classDetail.hasPrice()) {
                                updateButtonInfo(R.string.buy_pc_only, false)
                            } else {
                                //立即报名
                                if (classDetail.invitation_only) {
                                    if (classDetail.in_invite_group) {
                                        updateButtonInfo(R.string.enroll_now_button_text, true)
                                    } else {
                                        updateButtonInfo(R.string.v2_edx_course_invite_only, false)
                                    }
                                } else {
                                    updateButtonInfo(R.string.enroll_now_button_text, true)
                                }
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * The menu popup is created here on the first call if it does not exist yet.
     */
    override fun refreshCollectStatus(isCollect: Boolean) {
        mMenuPopWindow.setCollectState(isCollect)
    }

    override fun addCollectSuccess() {
        refreshCollectStatus(true)
        ToastUtils.toastShort(this, resources.getString(R.string.add_collect_success))
    }

    /**
     * A failed add puts the menu back to not collected. cancelCollectFaild below likewise restores
     * the collected state.
     */
    override fun addCollectFaild() {
        refreshCollectStatus(false)
        ToastUtils.toastShort(this, resources.getString(R.string.add_collect_fail));
    }

    override fun cancelCollectSuccess() {
        refreshCollectStatus(false)
    }

    override fun cancelCollectFaild() {
        refreshCollectStatus(true)
    }

    override fun showSpocDetailBegin() {
        state_view.showLoading()
    }

    /**
     * The toolbar is made opaque so the back button stays visible over the error view. That view's
     * retry listener reloads the data.
     */
    override fun showSpocDetailError(throwable: Throwable) {
        updateToolbarState(1.0f)
        state_view.showError()
    }

    /**
     * Shows the empty view plus a dialog whose positive button closes this activity.
     */
    override fun showOffline() {
        val message = resources.getString(R.string.edx_course_offline_tip)
        state_view.showEmpty()
        val fragment = CenterDialogFragment.newInstance(message, null, null, null, false, true, false, false)
        fragment.setPositiveClick {
            finish()
        }
        fragment.show(supportFragmentManager, "offlineDialog")
    }

    /**
     * The toolbar is reset to transparent for the expanded header before showNormal. From then on,
     * onOffsetChanged controls the alpha.
     */
    override fun showSpocSuccess(courseIntroduceInfo: CourseIntroducelInfo) {
        setSpocName(courseIntroduceInfo.title)
        spocIntroduceVM.setModel(courseIntroduceInfo)
        updateToolbarState(0.0f)
        state_view.showNormal()
    }

    /**
     * title_view 信息
     */
    private fun initTitleView() {
        // Posted so title_view has been measured. The collapsed header keeps the title height
        // minus 8dp, and this value feeds maxOffset in onOffsetChanged.
        title_view.post {
            collapsing_layout.minimumHeight = title_view.height - ScreenUtil.dip2px(baseContext, 8f)
        }

        updateToolbarState(1.0f)

    }

    /**
     * 更新 title 状态
     * */
    private fun updateToolbarState(alpha: Float) {

        // Alpha scales the white background. Above 0.5 the icons switch to their dark variants and
        // the status bar switches to light mode. For example, 0.3 keeps the light icons over the
        // banner.
        title_view.setBackgroundColor(ScreenTools.getColorWithAlpha(alpha, ContextCompat.getColor(this, R.color.white)))

        val dark = alpha > 0.5f
        title_view.leftImageButton.setImageResource(if (dark) R.drawable.ico_nav_back else R.drawable.icon_hea_back)
        title_view.rightImageButton.setImageResource(if (dark) R.drawable.icon_nav_menu else R.drawable.icon_hea_more)
        StatusBarCompat.setLightStatusBar(window, dark)
        title_view.centerTextView.alpha = alpha
    }

    /**
     * A disabled button gets the grey background instead of the enroll drawable, as well as
     * isEnabled false.
     */
    private fun updateButtonInfo(textRes: Int, enabled: Boolean) {
        findViewById<TextView>(R.id.bottom_btn_text).setText(textRes)
        findViewById<RelativeLayout>(R.id.bottom_btn_layout).isEnabled = enabled
        findViewById<RelativeLayout>(R.id.bottom_btn_layout)
            .setBackgroundResource(if (enabled) R.drawable.edx_enroll_button else R.color.xBBBBBB)
    }

    /**
     * 初始化 ViewPager
     */
    private fun initViewPager() {
        // Tab titles come from R.array.tab_spoc and are matched by position to the fragments:
        // course info, schedule, evaluation. The first and last are resolved by ARouter path and
        // cast to Fragment.
        val tabRes = resources.getStringArray(R.array.tab_spoc).toList()
        val courseInfoFragment = ARouter.getInstance()
            .build("/course/CourseHomeInfoFragment")
            .withString("level_type", LevelType.TYPE_SPOC)
            .navigation() as Fragment

        val evaluationFragment = ARouter.getInstance()
            .build("/course/CourseAssessFragment")
            .navigation() as Fragment

        val fragments = ArrayList<Fragment>().apply {
            add(courseInfoFragment)
            add(SpocScheduleFragment())
            add(evaluationFragment)
        }

        val adapter = SimpleFragmentAdapter(supportFragmentManager, fragments, tabRes)
        tab_layout.tabMode = TabLayout.MODE_FIXED
        view_pager.adapter = adapter
        // Setting the limit to the page count keeps all three fragments alive while switching
        // tabs.
        view_pager.offscreenPageLimit = adapter.count
        tab_layout.setupWithViewPager(view_pager)
    }

    private fun observerViewModel() {
        // The observer is bound to this activity's lifecycle. Each class emitted is passed to the
        // presenter as the selected class.
        ViewModelProvider(this).get(ClassResultModel::class.java).model.observe(this) { classesBean ->
            mPresenter.setClassSelected(classesBean)
        }
    }

    /**
     * open the menu
     */
    private fun openMenu(v: View) {
        if (!mMenuPopWindow.isShowing) {
            mMenuPopWindow.showAsDropDown(v)
        }
    }

    /**
     * 关闭菜单
     */
    fun closeMenu() {
        mMenuPopWindow.dismiss()
    }

    /**
     * 分享
     */
    fun toShare() {
        // Sharing needs a class id. The text is the formatted share message followed by the SPOC
        // URL built from that id.
        if (TextUtils.isEmpty(mPresenter.clazzId)) {
            return
        }
        val share = (resources
            .getString(R.string.v2_edx_share_content, mPresenter.clazzName)
                + ShareUtils.getShareSpocUrl(mPresenter.clazzId))

        BaseRouter.startSharePanel(this, mPresenter.clazzName, share)
    }

    /**
     * 关注
     */
    fun toCollect() {
        // Visitors are sent to login. For other users the toggle result comes back through the add
        // or cancel collect callbacks.
        if (mPresenter.isVisitor()) {
            BaseRouter.showLoginActivityWithVisitor(this)
            return
        }
        mPresenter.toggleCollect()
    }

    /**
     * 下载
     */
    fun toDownload() {

    }
}
