/*
 * Login entry screen that mostly sends the user on to other screens. The uniportal link and the
 * login card both switch the configuration to uniportal, reset the APIs and open
 * UniportalLoginActivity. The register button opens the phone registration web page, and
 * tv_huawei_account opens VmallLoginActivity. The ISMSLoginView callbacks show SMS-send results
 * either as a toast or as a dialog that leads to registration.
 */
package org.soltenex.mobile.view.business.login

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.ralmeren.base.BaseApplication
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.Config
import com.ralmeren.constants.EdxCookieManager

import org.soltenex.mobile.R
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.login.contract.ISMSLoginView
import org.soltenex.mobile.view.business.login.presenter.SMSLoginPresenter
import org.soltenex.mobile.view.business.login.utils.LoginUtil

class SMSLoginActivity :
        BaseMvpActivity<SMSLoginPresenter>(),
        ISMSLoginView {

    companion object {
        const val TAG = "SMSLoginActivity"
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_smslogin
    }

    override fun initViews() {
        initStatusBar()
        setScreenCaptureEnable(false)
        StatusBarCompat.setLightStatusBar(window, false)
        setLoginButtonStatus()
        // Clears the stored WebView cookies so the next web login starts without a session.
        EdxCookieManager.getSharedInstance(BaseApplication.getApplication()).clearWebViewCookie()
    }

    private fun initStatusBar() {
        StatusBarCompat.setStatusBarTranslucent(window)
        StatusBarCompat.setLightStatusBar(window, false)
    }

    override fun initListeners() {
        val tv_uniportal_account: AppCompatTextView = findViewById(R.id.tv_uniportal_account)
        tv_uniportal_account.setOnClickListener {
            loginByUniportal()
        }

        val login_btn = findViewById<CardView>(R.id.login_btn)
        // The login card does the same as the uniportal text link.
        login_btn.setOnClickListener {
            loginByUniportal()
        }

        val btn_register: Button = findViewById(R.id.btn_register)
        btn_register.setOnClickListener {
            Router.gotoRegisterWebActivity(this, "register_phone_page")
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }


        val tv_huawei_account: AppCompatTextView = findViewById(R.id.tv_huawei_account)
        tv_huawei_account.setOnClickListener {
            val intent = Intent(this, VmallLoginActivity::class.java)
            startActivity(intent)
        }
    }


    override fun initPresenter(): SMSLoginPresenter {
        return SMSLoginPresenter()
    }

    override fun sendSMSToast(mssage: String?) {
        // The wait dialog is closed before the message is shown.
        dismissWaitDialog()
        Toast.makeText(this, mssage, Toast.LENGTH_SHORT).show()
    }

    override fun sendSMSCodeSuccess() {
    }

    override fun sendSMSCode(phoneNumber: String, countryCode: String) {
        // Passes the phone number and country code to the presenter unchanged.
        mPresenter.senSMSCode(phoneNumber, countryCode)
    }

    override fun sendSMSDialog(code: Int, msg: String) {
        dismissWaitDialog()
        // The dialog shows msg, and its button labelled uniportal_login_to_register opens the
        // phone registration page. This activity stays open underneath.
        val centerDialogFragment =
                CenterDialogFragment
                        .newInstance(msg, null,
                                getString(R.string.uniportal_login_to_register),
                                null, false, false, false, false)
        centerDialogFragment.setPositiveClick(View.OnClickListener {
            Router.gotoRegisterWebActivity(
                    this,
                    "register_phone_page")
        })
        centerDialogFragment.show(supportFragmentManager, null)


    }

    override fun initBottomSheet(countryCodes: List<String>?) {
    }

    fun setLoginButtonStatus() {
    }

    override fun closeLoginActivity() {
        finish()
    }

    override fun enterTransition() {
        // A zero animation pair gives an instant transition; exitTransition uses the same.
        overridePendingTransition(0, 0)
    }

    override fun exitTransition() {
        overridePendingTransition(0, 0)
    }

    private fun loginByUniportal() {
        // Switches the configuration to uniportal and resets the APIs before starting the next
        // screen. The presenter's requestUrl goes along as the request_url extra. This activity is
        // not finished, so back returns here.
        Config.getInstance().changeToUniportal(this);

        LoginUtil.resetApis()
        val intent = Intent(this, UniportalLoginActivity::class.java)
        intent.putExtra("request_url", mPresenter.requestUrl)
        startActivity(intent)
    }


}
