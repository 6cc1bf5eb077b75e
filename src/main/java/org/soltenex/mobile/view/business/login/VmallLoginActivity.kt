/*
 * Runs a WebView login that is done when the page finishes on the host's /portal/ URL; it then
 * checks and saves the session cookie and confirms it by fetching the profile. initData switches
 * Config to the Vmall host and resets the APIs before building the login URL, so both the load and
 * the /portal/ check use the switched host. initViews clears cookies before initData loads the
 * page. On success the logged event is posted and the screen leaves through onBackPressed. Any
 * failure shows a toast, restores the page and clears isLogged so the user can try again.
 */
package org.soltenex.mobile.view.business.login

import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.Config
import com.ralmeren.constants.UniportalLoginPrefs
import com.ralmeren.model.api.authentication.LoginAPI
import com.ralmeren.model.data.ProfileModel
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_vmall_login.*

import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.login.utils.LoginUtil

class VmallLoginActivity : BaseAppActivity() {
    /**
     * Guards against onPageFinished reporting /portal/ more than once, so login runs at most once
     * per attempt; a failed attempt clears it, so the user can log in again.
     */
    private var isLogged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vmall_login)
        initViews()
        initData()
        initListeners()
    }

    //初始化UI
    private fun initViews() {
        web_view.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE /*https中可加载http图片等被动资源*/
        }
        web_view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Matches the next=/portal/ target of the login URL exactly; "/portal" without the
                // slash would never start the login.
                val apiHostURL: String = Config.getInstance().apiHostURL + "/portal/"
                if (url == apiHostURL && !isLogged) {
                    isLogged = true
                    // The loading state covers the page while the cookie is checked and the
                    // profile is fetched.
                    state_view.showLoading()
                    login(apiHostURL)
                }
            }
        }

        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                loading_progress.progress = newProgress
                // The bar hides only at exactly 100.
                loading_progress.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }
        }
        // An old session's cookie cannot pass the check in login, because all cookies are cleared
        // before the first load.
        CookieManager.getInstance().removeAllCookies {}
    }

    //初始化数据
    private fun initData() {
        // Order matters: the host switch and the API reset must come before apiHostURL is read for
        // the login URL.
        Config.getInstance().changeToVmall(this)
        LoginUtil.resetApis()
        val loginUrl = Config.getInstance().apiHostURL + "/auth/login/vmall/?auth_entry=login&next=/portal/"
        web_view.loadUrl(loginUrl)
    }

    //初始化事件监听
    private fun initListeners() {
        titleView.leftImageButton.setOnClickListener {
            finish()
        }
    }


    private fun login(url: String) {
        // Reads the cookies held for the /portal/ URL that triggered the login.
        val cookieStr = CookieManager.getInstance().getCookie(url)
        // If the cookie is rejected, nothing is saved, the profile is not requested and the page
        // shows again.
        if (!LoginUtil.isValidCookie(cookieStr)) {
            Toast.makeText(this, R.string.uniportal_login_fail, Toast.LENGTH_SHORT).show()
            state_view.showNormal()
            isLogged = false
            return
        }
        // The cookie is saved before the profile request, and it is not removed if that request
        // fails.
        UniportalLoginPrefs.getInstance().saveUserLoginCookie(cookieStr)
        // The home page is reached only when the profile fetch emits; a failure shows the page
        // again.
        mCompositeDisposable.add(
                LoginAPI.getInstance().rxGetProfile().subscribe(
                        Consumer<ProfileModel> {
                            goToHomePage()
                        },
                        Consumer<Throwable> {
                            Toast.makeText(this, R.string.uniportal_login_fail, Toast.LENGTH_SHORT).show()
                            state_view.showNormal()
                            isLogged = false
                        }))
    }

    private fun goToHomePage() {
        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_LOGGED))
        // Leaving through onBackPressed also posts the close-login event and finishes the
        // activity.
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The close event is posted on every exit path, whether the login succeeded or the user
        // pressed back.
        RxBus.getInstance().send(RxBus.Event(ActionType.RXUBS_CLOSE_LOGIN_ACTIVITY))
        finish()
    }
}
