/*
 * Shows the feedback screen, whose one action sends an email. The activity is its own click
 * listener. The help text view routes to onClick, which matches the view id and passes that view's
 * displayed text to mailTo as the address. mailTo builds an ACTION_SENDTO intent with a fixed
 * subject and a body from getBaseContent. The body is four blank lines, so the user can type above
 * it, followed by labelled lines for app version, language, device model, brand and system version
 * taken from AppConstant.
 */
package org.soltenex.mobile.view.business.personalcenter.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.AppConstant
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import org.soltenex.mobile.R

class FeedbackActivity : BaseAppActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initView();
    }

    private fun initView() {
        val sendEmailHelp = findViewById<TextView>(R.id.tv_send_email_help)
        sendEmailHelp.setOnClickListener(this)
        val titleView = findViewById<CommonTitleBar>(R.id.titleView)
        titleView.leftImageButton.setOnClickListener { finish() }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // This id is the same as R.id.tv_send_email_help, so this branch runs only for taps on
            // the help text.
            findViewById<TextView>(R.id.tv_send_email_help).id -> {
                // The address is whatever the text view displays, so the layout text must be a
                // plain email address.
                mailTo(findViewById<TextView>(R.id.tv_send_email_help).text.toString())
            }
        }
    }

    /**
     * 基础内容（手机的系统信息）
     */
    private fun getBaseContent() = "\n\n\n\n${getString(R.string.feedback_email_content_app_version_name)}${AppConstant.getVersionName()}\n" +
            "${getString(R.string.feedback_email_content_app_language)}${AppConstant.getSystemLanguage()}\n" +
            "${getString(R.string.feedback_email_content_app_device_info)}${AppConstant.getSystemModel()}\n" +
            "${getString(R.string.feedback_email_content_app_device_brand)}${AppConstant.getDeviceBrand()}\n" +
            "${getString(R.string.feedback_email_content_app_system_version)}${AppConstant.getSystemVersion()}\n"

    /**
     * 使用邮箱发送反馈
     */
    private fun mailTo(mail: String) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            // The mailto scheme limits the chooser to apps that handle email.
            intent.data = Uri.parse("mailto:$mail")
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_title))
            intent.putExtra(Intent.EXTRA_TEXT, getBaseContent())
            // If no app handles the intent, the exception is caught below and only printed, so the
            // user gets no feedback.
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
