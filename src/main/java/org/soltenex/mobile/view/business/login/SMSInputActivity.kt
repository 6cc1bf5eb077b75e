/*
 * Runs an SMS-code login by loading a web login page in a WebView and filling in and submitting
 * its form through injected JavaScript. initWebView sets up the WebView, registers
 * InJavaScriptLocalObj as "GET_HTML" and calls resetLoginState, which loads the login URL behind a
 * wait dialog. The page calls back into findPageLoginButton, which switches it to the SMS method,
 * and into showPrompt, which shows error text once per distinct message. When the code view is
 * filled, the country, phone and code are written into the form and it is submitted; the other
 * ISMSInputView overrides handle success, errors and registration.
 */
package org.soltenex.mobile.view.business.login

import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.NetWorkUtils
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.widget.other.BorderTextView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.AppConstant
import com.ralmeren.utils.common.QRResultProcess
import com.ralmeren.utils.common.UrlUtil
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import org.soltenex.mobile.R
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.login.contract.ISMSInputView
import org.soltenex.mobile.view.business.login.presenter.SMSInputPresenter

class SMSInputActivity : BaseMvpActivity<SMSInputPresenter>(), ISMSInputView {

    companion object {
        const val TAG = "SMSInputActivity"
    }

    /**
     * Holds the last prompt that was shown, so showPrompt skips the same message if it comes again
     * straight after.
     */
    private var lastPrompt: String? = null

    /**
     * A Handler made without a Looper binds to the thread that builds the activity, which is the
     * main thread. JavascriptInterface methods run on a WebView background thread, so they post UI
     * work through this handler.
     */
    private val handler = Handler()

    override fun getLayoutResID(): Int {
        return R.layout.activity_smsinput
    }

    override fun initViews() {
        setScreenCaptureEnable(false)
        // Clears every WebView cookie so the login page starts without an earlier session.
        CookieManager.getInstance().removeAllCookies(ValueCallback<Boolean> {})
    }

    // 转义反斜杠和单引号，避免破坏拼接的 JS 字符串
    private fun escapeJs(value: String?): String? {
        // Example: a'b\c becomes a\'b\\c. Backslashes are doubled first, so the backslashes added
        // before quotes are not doubled again. A null value stays null and is joined into the
        // script as the text null.
        return value?.replace("\\", "\\\\")?.replace("'", "\\'")
    }

    override fun initListeners() {
        findViewById<com.ralmeren.widget.other.CodeEditView>(R.id.cv_input).setOnInputEndCallBack(object : com.ralmeren.widget.other.CodeEditView.inputEndListener {
            // The four loadUrl calls run in order on one WebView: set the country, fill the mobile
            // field, fill the smscode field, then submit loginForm. The submit must come last so
            // the form sends the filled values. The wait dialog stays up until a later callback
            // closes it.
            override fun input(text: String?) {
                showWaitDialog()
                PublicUtil.hidenSoftInput(this@SMSInputActivity, findViewById<com.ralmeren.widget.other.CodeEditView>(R.id.cv_input))

                findViewById<WebView>(R.id.login_webview).loadUrl("javascript:(function(){setCountryByCountryCode(\'" + escapeJs(mPresenter.countryCode) + "\',\'\')})()")
                findViewById<WebView>(R.id.login_webview).loadUrl("javascript:(function(){document.getElementsByName(\'mobile\')[0].value = \'" + escapeJs(mPresenter.phoneNumber) + "\'})()")
                findViewById<WebView>(R.id.login_webview).loadUrl("javascript:(function(){document.getElementById(\'smscode\').value = \'" + escapeJs(text) + "\'})()")
                findViewById<WebView>(R.id.login_webview).loadUrl("javascript:document.loginForm.submit();")
            }

            override fun afterTextChanged(text: String?) {

            }

        })
        findViewById<CommonTitleBar>(R.id.titleView).leftImageButton
                .setOnClickListener {
                    finish()
                }
        findViewById<BorderTextView>(R.id.tv_resend).setOnClickListener {
            // The resend request URL-encodes the country code, but the form fill in input puts it
            // in raw.
            mPresenter.senSMSCode(mPresenter.phoneNumber, UrlUtil.encode(mPresenter.countryCode))
        }
    }


    override fun initPresenter(): SMSInputPresenter {
        return SMSInputPresenter()
    }

    override fun initPhoneNumber(number: String?) {
        val tvNumber: TextView = findViewById(R.id.tv_number);
        tvNumber.text = String.format(getString(R.string.alerady_send), number)
    }

    /**
     * JavaScript is turned on so the injected scripts and GET_HTML work. Images are blocked, and
     * password and form-data saving are off. resetLoginState comes last so the first page load
     * already goes through the client and interface set here.
     */
    override fun initWebView() {
        findViewById<WebView>(R.id.login_webview)
                .webViewClient = mPresenter.smsWebViewClient
        findViewById<WebView>(R.id.login_webview)
                .webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.login_webview)
                .settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.login_webview)
                .settings.blockNetworkImage = true
        findViewById<WebView>(R.id.login_webview)
                .settings.savePassword = false
        findViewById<WebView>(R.id.login_webview)
                .settings.saveFormData = false
        findViewById<WebView>(R.id.login_webview)
                .settings.userAgentString = AppConstant.getUserAgent()

        findViewById<WebView>(R.id.login_webview)
                .addJavascriptInterface(InJavaScriptLocalObj(), "GET_HTML")

        resetLoginState()

    }


    /**
     * Page scripts reach this object as GET_HTML. Its methods run off the main thread.
     */
    inner class InJavaScriptLocalObj {
        @JavascriptInterface
        fun findPageLoginButton(loginValue: String) {
            // An empty loginValue means the page has no login button yet, so nothing changes and
            // the wait dialog stays open.
            if (!TextUtils.isEmpty(loginValue)) {
                mPresenter.isPageReady = true
                handler.post {
                    val currentUrl = mPresenter.currentUrl
                    // The page is switched to SMS login only when its URL lacks
                    // getloginMethod=bySmscode, so a page already on that method is not switched
                    // again. A null URL skips the switch.
                    if (currentUrl != null && !currentUrl.contains("getloginMethod=bySmscode")) {
                        findViewById<WebView>(R.id.login_webview).loadUrl("javascript:switchto('bySmscode')")
                    }
                    dismissWaitDialog(true)
                }

            }
        }


        @JavascriptInterface
        fun showPrompt(pageUrl: String, prompt: String) {
            Log.i(TAG, pageUrl)
            var promptTemp = ""
            // Example: "Wrong code <a href=..>help</a>" becomes "Wrong code", and "Locked <span
            // id="lockedTime">30</span> min" becomes "Locked 30 min". trim { it <= ' ' } strips
            // leading and trailing spaces and control characters.
            promptTemp = if (prompt.contains("<a")) {
                val index = prompt.indexOf("<a")
                val substring = prompt.substring(0, index)
                substring.trim { it <= ' ' }
            } else if (prompt.contains("<span")) {
                prompt.replace("<span id=\"lockedTime\">", "")
                        .replace("</span>", "").trim { it <= ' ' }
            } else {
                prompt.trim { it <= ' ' }
            }
            // 重复的错误信息不在提示
            if (TextUtils.equals(promptTemp, lastPrompt) || EmptyHelper.isEmpty(promptTemp)) {
                return
            }

            // A new, non-empty prompt ends the current attempt: the page is marked ready, the text
            // is logged, remembered in lastPrompt and shown as a toast.
            mPresenter.isDoingLogin = false
            mPresenter.isPageReady = true
            logger.error(Throwable(promptTemp))
            lastPrompt = promptTemp
            Toast.makeText(applicationContext, promptTemp, Toast.LENGTH_LONG).show()
            handler.post { dismissWaitDialog(true) }
        }
    }

    /**
     * A kept requestUrl is opened through QRResultProcess first. The logged event is sent before
     * finish and the close-login event after it.
     */
    override fun goToHomePage() {
        dismissWaitDialog()
        if (!mPresenter.requestUrl.isNullOrEmpty()) {
            QRResultProcess.startActivityFromQR(this, mPresenter.requestUrl)
        }
        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_LOGGED))
        finish()
        RxBus.getInstance().send(RxBus.Event(ActionType.RXUBS_CLOSE_LOGIN_ACTIVITY))
    }

    override fun onReceivedError() {
        // Shows the failure toast, closes the dialog with the keyboard up, then reloads the login
        // page, which shows the wait dialog again.
        handler.post {
            showLoginFailMessage()
            dismissWaitDialog(true)
            resetLoginState()
        }
    }

    override fun showLoginFailMessage() {
        // No connectivity gives the network-unavailable message; any other case gives the generic
        // network error.
        if (!NetWorkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.common_network_unavariable, Toast.LENGTH_SHORT)
                    .show()
        } else {
            Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show()
        }

    }

    override fun resetLoginState() {
        // Each call reloads the login page from its start URL.
        findViewById<WebView>(R.id.login_webview).loadUrl(mPresenter.uniportalLoginUrl)
        showWaitDialog()
    }

    /**
     * 重发信息，用来标示高亮或者XS秒后重试
     *
     * @param isHighLight true 高亮显示重发信息，false 置灰并显示剩余秒数
     */
    override fun resendSMSCodeStatus(isHighLight: Boolean, num: Int) {

        // In the grey branch num fills rersend_with_num, so 30 shows as a 30-second wait. The
        // button is disabled there so no resend can start during the countdown.
        if (isHighLight) {
            findViewById<BorderTextView>(R.id.tv_resend).setStrokeColor(
                    ContextCompat.getColor(this,
                            R.color.edx_brand_primary_base))
            findViewById<BorderTextView>(R.id.tv_resend).setTextColor(ContextCompat.getColor(this,
                    R.color.edx_brand_primary_base))
            findViewById<BorderTextView>(R.id.tv_resend).setText(R.string.resend_code)
            findViewById<BorderTextView>(R.id.tv_resend).isEnabled = true

        } else {
            findViewById<BorderTextView>(R.id.tv_resend).setStrokeColor(
                    ContextCompat.getColor(this,
                            R.color.x8A8A8A))
            findViewById<BorderTextView>(R.id.tv_resend).setTextColor(ContextCompat.getColor(this,
                    R.color.x8A8A8A))
            findViewById<BorderTextView>(R.id.tv_resend).text = String.format(getString(
                    R.string.rersend_with_num), num)
            findViewById<BorderTextView>(R.id.tv_resend).isEnabled = false

        }

    }

    override fun showNewRegister(url: String?) {
        Router.goToRegisterActivity(this, url)
        finish()
    }

    /**
     * Adds to the base dismissWaitDialog(): with true it also brings up the keyboard on the code
     * input.
     */
    fun dismissWaitDialog(showKeyBorard: Boolean) {
        super.dismissWaitDialog()
        if (showKeyBorard) {
            findViewById<com.ralmeren.widget.other.CodeEditView>(R.id.cv_input).showKeyBorad()
        }
    }



}
