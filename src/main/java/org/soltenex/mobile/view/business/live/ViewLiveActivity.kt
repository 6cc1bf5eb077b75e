/*
 * Shows a live broadcast in a WebView after checking login, payment and permission state. onCreate
 * sends visitors to login, then sets cookies, the title buttons and the WebView, and finally
 * either opens the about page or runs the detail check. getDetail decides from the price and
 * enrollment data whether to call getPermission, which loads the live page on success. The WebView
 * client and doUpdateVisitedHistory share the needClear flag so history is wiped once after a
 * cancelled payment. The chrome client swaps the WebView for a fullscreen view and back.
 */
package org.soltenex.mobile.view.business.live

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.huawei.common.utils.setSystemStatusBarGone
import com.huawei.common.utils.setSystemStatusBarVisible
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.AppConstant
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.Config
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.constants.UniportalLoginPrefs
import com.ralmeren.utils.common.UrlUtil

import kotlinx.android.synthetic.main.activity_view_live.*

import org.soltenex.mobile.R
import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.view.business.common.XWebViewClient

class ViewLiveActivity : BaseAppActivity(){

    private val homeApi by lazy { HomeApi.getInstance() }


    private var liveId: String? = null

    /**
     * Set by payCancel and consumed once by doUpdateVisitedHistory, so only the history update
     * that follows the order page load clears history.
     */
    private var needClear = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_live)
        if (LoginPrefs.getInstance().isVisitor) {
            BaseRouter.showLoginActivityWithVisitor(this)
            // Returning right after finish keeps the cookie, WebView and network setup from
            // running for visitors.
            finish()
            return
        }
        initTitleView()
        // Cookies are written before any loadUrl call, so the first request to the API host
        // already carries the login cookies.
        initCookie()
        initWebView()
        liveId = intent.getStringExtra("live_id")
        // With toggle_about set, the paid or free check is skipped and the about page loads at
        // once.
        if (intent.getBooleanExtra("toggle_about", false)) {
            showAbout()
        } else {
            getDetail()
        }
    }

    private fun initTitleView() {
        title_view.leftImageButton.setOnClickListener {
            finish()
        }
        title_view.rightImageButton.setOnClickListener {
            toShare()
        }
    }

    private fun initWebView() {
        with(web_view.settings) {
            @SuppressLint("SetJavaScriptEnabled")
            javaScriptEnabled = true
            domStorageEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            mediaPlaybackRequiresUserGesture = true //播放媒体需要用户手势
            useWideViewPort = true //支持viewport属性
            // The stock app user agent gets " ralmeRen-Plugin" appended.
            userAgentString = AppConstant.getUserAgent() + " ralmeRen-Plugin"
        }
        web_view.webViewClient = object : XWebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Every finished page, including the about and order pages, replaces the loading
                // indicator with normal content.
                state_view.showNormal()
            }

            override fun paySuccess(classId: String?) {
                // A successful payment leads to the about page, the same page the toggle_about
                // extra opens.
                showAbout()
            }

            override fun payCancel() {
                // The flag is set before loadUrl so it is already true when the order page's
                // history update arrives.
                needClear = true //支付取消后进入订单页，需要clearHistory
                web_view.loadUrl(Config.getInstance().apiHostURL + "/m/order")
            }

            override fun routeByLevelType(nextCourseId: String?, levelType: String?) {

            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                if (needClear) {
                    needClear = false
                    // After this clear, canGoBack is false, so onBackPressed leaves the activity
                    // instead of returning to the payment pages.
                    view?.clearHistory()
                }
            }

        }
        web_view.webChromeClient = object : WebChromeClient() {
            // Holds the fullscreen view while it is shown; null means the WebView is in its normal
            // place.
            private var myView: View? = null
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                // The WebView is taken out of its parent and the custom view put in its place,
                // then the screen is forced to landscape with the title and status bar hidden.
                val parent = web_view?.parent as ViewGroup?
                parent?.run {
                    removeView(web_view)
                    addView(view)
                }
                myView = view
                orientationManager.setForceLandscape()
                title_view.visibility = View.GONE
                setSystemStatusBarGone()
            }

            override fun onHideCustomView() {
                // Does nothing unless a custom view is showing, so a second hide call is harmless.
                myView?.run {
                    (parent as ViewGroup).run {
                        removeView(myView)
                        addView(web_view)
                    }
                    myView = null
                    orientationManager.setForcePortrait()
                    title_view.visibility = View.VISIBLE
                    setSystemStatusBarVisible()
                }
            }
        }

    }

    private fun showAbout() {
        state_view.showLoading()
        val url = Config.getInstance().apiHostURL + "/m/live/about?id=" + liveId
        web_view.loadUrl(url)
    }

    private fun getDetail() {
        if (liveId.isNullOrEmpty()) {
            return
        }
        state_view.showLoading()
        mCompositeDisposable.add(homeApi.getLiveDetail(liveId)
                .subscribe({ response ->
                    val price = response?.live?.liveInfo?.price
                    // A non-null resource_id marks a paid live. Enrolled users go on to the
                    // permission check. Users who are not enrolled and not invited get
                    // assess_deny, and invited users get buy_pc_only. Both dialogs close the
                    // activity.
                    if (price?.resource_id != null) {//是付费直播
                        if (response.live.isEnrolled) {//已报名
                            getPermission()
                        } else {
                            if (!response.live.isInvited) {
                                state_view.showNormal()
                                showCenterDialog(R.string.assess_deny)
                            } else {//提示去pc端购买
                                state_view.showNormal()
                                showCenterDialog(R.string.buy_pc_only)
                            }
                        }
                    } else {//免费直播
                        getPermission()
                    }
                }, {
                    // On a failed detail request the loading state is cleared and no message is
                    // shown.
                    state_view.showNormal()
                })
        )

    }

    private fun showCenterDialog(textResId: Int) {
        val content = getString(textResId)
        val centerDialogFragment = CenterDialogFragment.newInstance(content, onlyPositive = true)
        // The dialog has only a positive button, and pressing it closes the activity.
        centerDialogFragment.setPositiveClick(View.OnClickListener {
            finish()
        })
        centerDialogFragment.show(supportFragmentManager, "viewLive")
    }

    //获取直播权限，成功后加载直播页
    private fun getPermission() {
        state_view.showLoading()
        if (liveId.isNullOrEmpty()) {
            return
        }
        mCompositeDisposable.add(homeApi.getLivePermission(liveId)
                .subscribe({
                    web_view.loadUrl(UrlUtil.appendLiveUrl(liveId))
                }, {
                    // Any failed permission request shows the no-permission empty state in place
                    // of the page.
                    showEmpty()
                })
        )

    }

    private fun showEmpty() {
        state_view.showEmpty(R.string.no_live_permission)
    }

    private fun initCookie() {
        val cookie = UniportalLoginPrefs.getInstance().userLoginCookie
        val cookieManager = CookieManager.getInstance()
        // Each piece is set for the API host URL. For example, "a=1; b=2" gives "a=1" and " b=2",
        // and the leading space is kept.
        parseCookieList(cookie).forEach {
            cookieManager.setCookie(Config.getInstance().apiHostURL, it)
        }
    }

    private fun parseCookieList(cookieStr: String?): MutableList<String> {
        val cookieList = mutableListOf<String>()
        if (!cookieStr.isNullOrEmpty())
            try {
                val cookies = cookieStr.split(";")
                if (!cookies.isNullOrEmpty()) {
                    cookieList.addAll(cookies)
                }
            } catch (e: Exception) {
                return cookieList
            }
        return cookieList
    }


    private fun toShare() {
        // The shared link is the same live URL that getPermission loads.
        val url = UrlUtil.appendLiveUrl(liveId)
        val title = getString(R.string.live)
        val content = resources.getString(R.string.v2_edx_share_content, title)
        BaseRouter.startSharePanel(this, title, content + url)

    }

    override fun onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // none left.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
