/*
 * Shows a course unit's PDF or HTML resource in an AuthenticatedWebView and switches the controls
 * between portrait, portrait fullscreen and landscape. beginLoadViewWithUrl asks the presenter to
 * load, and the view-contract methods doLoadUrl, setPdfSetting, showFullScreenButton and
 * showLoadErrorMessage apply the results to the web view. isLandscape and the play control's
 * portrait-fullscreen flag together choose the button icons and what each tap does. The host
 * should call setOrientManager, setMicroPlayControl and setTitleViewToggle early, because the
 * calls that go through these collaborators do nothing while they are null.
 */
package com.ralmeren.mcourse.views.microcourse.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.library.listener.CommonOrientationManager
import com.huawei.common.library.videoplayer.contract.FullScreenView
import com.huawei.common.utils.setSystemNavigationGone
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.listener.SimplePageStatusListener
import com.ralmeren.mcourse.views.microcourse.contract.IMicroPdfHtml
import com.ralmeren.mcourse.views.microcourse.contract.IMicroPlayControl
import com.ralmeren.mcourse.views.microcourse.contract.ITitleViewToggle
import com.ralmeren.mcourse.views.microcourse.presenter.MicroPdfHtmlPresenter
import com.ralmeren.mcourse.views.webview.AuthenticatedWebView
import com.ralmeren.mcourse.views.webview.EdxAssessmentWebView

/**
 * 微课之比如PDF，HTML这样的资源
 *
 */
class MicroPdfHtmlPlayerFragment : BaseMvpFragment<MicroPdfHtmlPresenter>(), IMicroPdfHtml, FullScreenView {

    /**
     * Stays null until setOrientManager is called, and every forced rotation request is skipped
     * while it is null.
     */
    private var mCommonOrientationManager: CommonOrientationManager? = null              // 旋转控制类
    /**
     * Starts false, so the first initViews applies the portrait style. After that it follows the
     * layout last styled, and rotateToPortrait also clears it.
     */
    private var isLandscape = false                                                         // 是否横屏
    private var microPlayControl: IMicroPlayControl? = null                    // 微课播放控制类
    private var titleViewToggle: ITitleViewToggle? = null                     // 显示和隐藏TitleView
    /**
     * Counts onPageFinished callbacks since the last onPageStarted, and only for PDF loads. The
     * first callback shows the progress view and the second or any later one hides it.
     */
    private var pageFinishTimes = 0
    /**
     * When true, the next single tap hides the top bar and the footer. Each tap inverts it.
     */
    private var hiddenAboardMask = true


    companion object {
        /**
         * 创建一个MicroPdfHtmlPlayerFragment
         *
         * @param blockModel 课程的Unit内容
         * @return MicroPdfHtmlPlayerFragment
         */
        fun newInstance(blockModel: CourseComponent):MicroPdfHtmlPlayerFragment {
            val microPdfHtmlPlayerFragment = MicroPdfHtmlPlayerFragment()
            val bundle = Bundle()
            // The unit is stored under "course_unit", so any code that reads the arguments must
            // use the same key.
            bundle.putSerializable("course_unit", blockModel)
            microPdfHtmlPlayerFragment.arguments = bundle
            return microPdfHtmlPlayerFragment
        }


        fun newInstance(blockModel: CourseComponent,showFullScreen: Boolean): MicroPdfHtmlPlayerFragment {
            val microPdfHtmlPlayerFragment = MicroPdfHtmlPlayerFragment()
            val bundle = Bundle()
            bundle.putSerializable("course_unit", blockModel)
            // Same as the overload above, but it also stores the fullscreen flag under
            // "show_full_screen".
            bundle.putBoolean("show_full_screen",showFullScreen)
            microPdfHtmlPlayerFragment.arguments = bundle
            return microPdfHtmlPlayerFragment
        }

    }

    override fun initPresenter(): MicroPdfHtmlPresenter {
        return MicroPdfHtmlPresenter()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_pdf_html_webview
    }

    override fun initViews() {
        super.initViews()
        // The web view is initialised before the orientation style is applied. The styling only
        // changes the button images around it.
        initWebViewSetting()
        if (isLandscape) {
            setFragmentLandscape()
        } else {
            setFragmentPortrait()
        }
    }

    override fun initListeners() {

        setPageStatusListener()
        val fullScreen = requireView().findViewById<ImageView>(R.id.full_screen)
        // In landscape this leaves fullscreen. In portrait it toggles portrait fullscreen off, or
        // forces landscape when not in it. In portrait with no play control set, the tap does
        // nothing.
        fullScreen.setOnClickListener {
            if (isLandscape) {
                exitFullScreen()
            } else {
                microPlayControl?.let {
                    if (it.isPortraitFullScreen()) {
                        exitPortraitFullScreen()
                    } else {
                        enterFullScreen()
                    }
                }
            }
        }

        val rotateScreen = requireView().findViewById<ImageView>(R.id.rotate_screen)
        // In landscape this rotates to portrait while staying fullscreen. In portrait the button
        // is only visible in portrait fullscreen, and there it forces landscape.
        rotateScreen.setOnClickListener {
            if (isLandscape) {
                rotateToPortrait()
            } else {
                enterFullScreen()
            }
        }

         val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
         // Single taps on the web page toggle the title bar and footer through onSingleTop.
         webView?.setWebViewSingleTopLisenter(object : EdxAssessmentWebView.SingleTopListener {
             override fun onSingleTopClick(event: MotionEvent?) {
                 onSingleTop()
             }
         })

        // The play control decides whether a previous resource exists. At the first resource only
        // a toast is shown, and without a control the tap is ignored.
        requireView().findViewById<ImageView>(R.id.imgPrev).setOnClickListener {
            if (microPlayControl != null) {
                if (microPlayControl!!.hasPrevResource()) {
                    microPlayControl!!.playPrevResource()
                } else {
                    ToastUtils.toastShort(mContext, resources.getString(R.string.is_first_courseware))
                }
            }
        }

        // Mirrors the previous button: at the last resource a toast is shown instead of moving on.
        requireView().findViewById<ImageView>(R.id.imgNext).setOnClickListener {
            if (microPlayControl != null) {
                if (microPlayControl!!.hasNextResource()) {
                    microPlayControl!!.playNextResource()
                } else {
                    ToastUtils.toastShort(mContext, resources.getString(R.string.is_last_courseware))
                }
            }
        }

    }

    override fun beginLoadViewWithUrl(courseComponent: CourseComponent) {
        // The given component is not used here. Loading is always forced, and the presenter works
        // out the resource type.
        getObjectKeyForLoad(true)
    }

    override fun doLoadUrl(forceLoad: Boolean, url: String?) {
        val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
        // The forceLoad flag and URL go straight to the web view, and the null check skips the
        // call if the view is not found.
        webView?.loadUrl(forceLoad, url)
    }

    override fun setPdfSetting() {
        val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
        webView?.setForPDF()
    }

    override fun showLoadErrorMessage() {
        Toast.makeText(context, resources.getString(R.string.load_failed), Toast.LENGTH_SHORT).show()
    }

    override fun showFullScreenButton() {
        val fullScreen = requireView().findViewById<ImageView>(R.id.full_screen)
        fullScreen.visibility = View.VISIBLE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape, including undefined, gets the portrait style.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFragmentLandscape()
        } else {
            setFragmentPortrait()
        }
    }

    override fun onResume() {
        super.onResume()
        val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
        // Lifecycle events are forwarded so the web content resumes and pauses together with the
        // fragment.
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
        webView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 此时视图可能已被销毁
        val webView = view?.findViewById<AuthenticatedWebView>(R.id.auth_web_view)
        webView?.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
        webView?.onDestroyView()
        webView?.onDestroy()
    }

    /**
     * 设置旋转控制do
     *
     * @param commonOrientationManager CommonOrientationManager
     */
    fun setOrientManager(commonOrientationManager: CommonOrientationManager?) {
        mCommonOrientationManager = commonOrientationManager
    }

    /**
     * 设置微课播放控制类
     *
     * @param microPlayControl IMicroPlayControl
     */
    fun setMicroPlayControl(microPlayControl: IMicroPlayControl) {
        this.microPlayControl = microPlayControl
    }

    fun setTitleViewToggle(titleViewToggle: ITitleViewToggle) {
        this.titleViewToggle = titleViewToggle
    }

    /**
     * 初始化webview属性
     */
    private fun initWebViewSetting() {
        val activity: FragmentActivity? = activity
        // Without an attached activity the web view is left uninitialised.
        if (activity != null) {
            val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
            webView?.initWebView(activity, true,false)
        }
    }

    /**
     * 设置页面的监听（主要针对PDF）
     */
    private fun setPageStatusListener() {
        val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
        webView?.let {
            val webViewClient = it.getWebViewClient()
            // Progress handling depends on the presenter's isPdf and isHtml flags being set before
            // the page events arrive.
            webViewClient?.setPageStatusListener(object : SimplePageStatusListener() {

                override fun onPageStarted() {
                    // Each new page load resets the PDF finish counter.
                    pageFinishTimes = 0
                }

                override fun onPageFinished() {
                    if (mPresenter.isPdf) {
                        // Example for a PDF: started sets the count to 0, the first finish makes
                        // it 1 and shows progress, and the second finish makes it 2 and hides it.
                        // A third finish also hides it.
                        pageFinishTimes += 1
                        if (pageFinishTimes == 1) {
                            val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
                            webView?.showProgress()
                        } else if (pageFinishTimes >= 2) {
                            val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
                            webView?.hideProgress()
                        }
                    }
                }

                override fun onPageLoadProgress(progress: Int) {
                    // HTML pages hide the progress view once loading reports 100, and other
                    // progress values are ignored.
                    if (progress == 100 && mPresenter.isHtml) {
                        val webView = requireView().findViewById<AuthenticatedWebView>(R.id.auth_web_view)
                        webView?.hideProgress()
                    }
                }

            })
        }
    }

    /**
     * 获取数据
     *
     * @param forceLoad 是否强制加载
     */
    private fun getObjectKeyForLoad(forceLoad: Boolean) {
        mPresenter.doLoadWithType(forceLoad)
    }


    /**
     * 设置屏幕为旋转竖屏
     */
    private fun rotateToPortrait() {
        isLandscape = false
        // The portrait-fullscreen flag is set before portrait is forced. The configuration change
        // that follows then runs setFragmentPortrait, which shows the fullscreen portrait icons
        // rather than the normal ones.
        microPlayControl?.setIsPortraitFullScreen(true)
        mCommonOrientationManager?.setForcePortrait()
    }


    /**
     * 退出竖屏全屏模式
     */
    private fun exitPortraitFullScreen() {
        // No rotation happens here. Only the buttons are reset to the normal portrait state, and
        // the play control updates its own UI for portrait.
        val rotateScreen = requireView().findViewById<ImageView>(R.id.rotate_screen)
        rotateScreen.visibility = View.GONE
        val fullScreen = requireView().findViewById<ImageView>(R.id.full_screen)
        fullScreen.setImageResource(R.drawable.mediacontroller_fullscreen)
        microPlayControl?.setIsPortraitFullScreen(false)
        microPlayControl?.updateUIForOrientation(Configuration.ORIENTATION_PORTRAIT)
    }

    /**
     * 进入全屏模式
     */
    private fun enterFullScreen() {
        // Only the rotation is requested here. The landscape styling comes later from
        // onConfigurationChanged.
        mCommonOrientationManager?.setForceLandscape()
    }

    /**
     * 退出全屏模式
     */
    private fun exitFullScreen() {
        // Clearing the flag before forcing portrait makes the following setFragmentPortrait show
        // the normal portrait buttons.
        microPlayControl?.setIsPortraitFullScreen(false)
        mCommonOrientationManager?.setForcePortrait()
    }

    /**
     * 显示竖屏的样式
     */
    private fun setFragmentPortrait() {
        isLandscape = false

        // With no play control set, only isLandscape is updated and the buttons keep their current
        // images.
        microPlayControl?.let {
            if (it.isPortraitFullScreen()) {

                val rotateScreen = requireView().findViewById<ImageView>(R.id.rotate_screen)
                rotateScreen.visibility = View.VISIBLE

                val fullScreen = requireView().findViewById<ImageView>(R.id.full_screen)
                fullScreen.setImageResource(R.drawable.meidacontroller_exitfullscreen)

                requireView().findViewById<ImageView>(R.id.rotate_screen)
                    .setImageResource(R.drawable.icon_rotate_portal_to_land)

            } else {
                val rotateScreen = requireView().findViewById<ImageView>(R.id.rotate_screen)
                rotateScreen.visibility = View.GONE

                val fullScreen = requireView().findViewById<ImageView>(R.id.full_screen)
                fullScreen.setImageResource(R.drawable.mediacontroller_fullscreen)

            }
        }

    }


    /**
     * 显示横屏样式
     */
    private fun setFragmentLandscape() {
        isLandscape = true

        // In landscape the rotate button is always visible and offers the rotation back to
        // portrait.
        val rotateScreen = requireView().findViewById<ImageView>(R.id.rotate_screen)
        rotateScreen.visibility = View.VISIBLE

        val rotate = requireView().findViewById<ImageView>(R.id.rotate_screen)
        rotate.setImageResource(R.drawable.icon_rotate_land_to_port)

        val fullScreen: ImageView = requireView().findViewById<ImageView>(R.id.full_screen)
        fullScreen.setImageResource(R.drawable.meidacontroller_exitfullscreen)
    }


    private fun onSingleTop() {
        // Example: the first tap passes true, which hides the title and footer and sets the mask
        // to false. The second tap passes false and shows them again.
        toggleTopBar(hiddenAboardMask)
        toggleBottomNav(hiddenAboardMask)
        hiddenAboardMask = !hiddenAboardMask
        // In landscape each tap also hides the system navigation bar again.
        if (isLandscape) {
            setSystemNavigationGone()
        }
    }

    private fun toggleTopBar(visibility: Boolean) {
        // Without a title toggle only the footer changes, because toggleBottomNav still runs.
        if (titleViewToggle == null) {
            return
        }
        if (visibility) {
            titleViewToggle?.hideTitleView(isLandscape)
        } else {
            titleViewToggle?.showTitleView(isLandscape)
        }
    }

    private fun toggleBottomNav(hitControlBar: Boolean) {
        if (hitControlBar) {
              requireView().findViewById<RelativeLayout>(R.id.rltFooter)
                  .visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rltFooter)
                .visibility = View.VISIBLE
        }
    }

    override fun onBackPressed(): Boolean {
        // Portrait fullscreen is left first and returns false. In landscape, clicking the
        // fullscreen button goes through exitFullScreen and also returns false. Only plain
        // portrait returns true.
        if (microPlayControl?.isPortraitFullScreen() == true) {
            exitPortraitFullScreen()
            return false
        }
        if (isLandscape) {
            val fullScreen: ImageView = requireView().findViewById<ImageView>(R.id.full_screen)
            fullScreen.performClick()
            return false
        } else {
            return true
        }
    }
}
