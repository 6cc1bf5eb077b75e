/*
 * Hosts registration inside a WebView driven by RegisterPresenter. The presenter supplies the
 * WebViewClient and the target URL, and reports back through the IRegisterView callbacks below.
 * initWebView configures the page and loads it while the state view shows loading; loadFinished
 * reveals the page one second later. On success goToHomePage opens the home page and broadcasts
 * RxBus events. On a WebView error the user gets a network-aware toast and the page is reloaded.
 */
package org.soltenex.mobile.view.business.login

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast

import com.huawei.common.utils.other.NetWorkUtils
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.AppConstant
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import org.soltenex.mobile.R
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.login.contract.IRegisterView
import org.soltenex.mobile.view.business.login.presenter.RegisterPresenter

/**
 * 注册页面
 */
class RegisterActivity : BaseMvpActivity<RegisterPresenter>(), IRegisterView {

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity.
     * onReceivedError uses it to move its work onto that thread.
     */
    private val handler: Handler = Handler()

    override fun initPresenter(): RegisterPresenter {
        return RegisterPresenter()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_register
    }

    override fun initWebView() {
        // Remote debugging of web contents is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // The presenter's client is set before loadUrl, so it receives the events of the first
        // load.
        findViewById<WebView>(R.id.login_webview)
                .webViewClient = mPresenter.registerWebViewClient
        findViewById<WebView>(R.id.login_webview)
                .webChromeClient = WebChromeClient()

        findViewById<WebView>(R.id.login_webview)
                .settings
                .javaScriptEnabled = true
        findViewById<WebView>(R.id.login_webview)
                .settings
                .blockNetworkImage = true
        findViewById<WebView>(R.id.login_webview)
                .settings
                .savePassword = false
        findViewById<WebView>(R.id.login_webview)
                .settings
                .saveFormData = false
        findViewById<WebView>(R.id.login_webview)
                .settings
                .domStorageEnabled = true
        findViewById<WebView>(R.id.login_webview)
                .settings
                .userAgentString = AppConstant.getUserAgent()
        findViewById<WebView>(R.id.login_webview)
                .loadUrl(mPresenter.targetUrl)

        // Loading stays visible until the presenter calls loadFinished.
        showLoading()
    }


    override fun initListeners() {
        super.initListeners()

        // The title-bar back button closes the screen directly without telling the presenter.
        findViewById<CommonTitleBar>(R.id.title_view)
                .leftImageButton.setOnClickListener {
                    finish()
                }
    }

    override fun goBack() {
        finish()
    }

    /**
     * 前往首页
     */
    override fun goToHomePage() {
        // The order matters: dismiss the dialog, open home, finish this screen, then broadcast the
        // logged-in event and the close-login event so other screens can react.
        dismissWaitDialog()
        Router.showHomePage(this)
        finish()
        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_LOGGED))
        RxBus.getInstance().send(RxBus.Event(ActionType.RXUBS_CLOSE_LOGIN_ACTIVITY))
    }

    /**
     * Webview onReceivedError
     */
    override fun onReceivedError() {
        // WebView callbacks can arrive off the UI thread. Posting runs the toast, the dialog
        // dismissal and the reload on the handler's thread.
        handler.post {
            showLoginFailMessage()
            dismissWaitDialog()
            resetLoginState()
        }
    }

    /**
     * Show login fail message.
     */
    override fun showLoginFailMessage() {
        val context: Context = this

        // If connected, the failure is shown as a network error; if not connected, as network
        // unavailable.
        when (NetWorkUtils.isNetworkConnected(context)) {
            true -> Toast.makeText(context, R.string.common_network_error,
                    Toast.LENGTH_SHORT).show()

            false -> Toast.makeText(context, R.string.common_network_unavariable,
                    Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reset login state
     */
    override fun resetLoginState() {
        // Retries by reloading the same presenter URL and showing loading again.
        findViewById<WebView>(R.id.login_webview)
                .loadUrl(mPresenter.targetUrl)

        showLoading()
    }

    /**
     * Hide loading page
     */
    override fun loadFinished() {
        // Each call posts its own one-second delayed switch to the normal state, so repeated calls
        // each fire once.
        Handler().postDelayed({
            findViewById<SimpleStateView>(R.id.state_view)
                    .showNormal()
        }, 1000)
    }

    /**
     * Show loading page
     */
    override fun showLoading() {
        findViewById<SimpleStateView>(R.id.state_view)
                .showLoading()
    }
}
