/*
 * Builds the About screen. On creation it inflates the layout, calls BuglyUtil.setBuglyStrings
 * with the application context, and then wires up the rows. The back button closes the screen, the
 * guide and QR rows open other activities, and the privacy text opens a URL through BrowserUtil.
 * The version label is filled once, from getVersionName, which reads the package info of the
 * BaseApplication instance.
 */
package org.soltenex.mobile.view.business.personalcenter.setting

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.ralmeren.base.BaseAppActivity
import com.ralmeren.base.BaseApplication
import com.ralmeren.module.webview.BrowserUtil
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import org.soltenex.mobile.R
import org.soltenex.mobile.util.CropUtil
import org.soltenex.mobile.util.other.BuglyUtil
import org.soltenex.mobile.view.business.GuideActivity

class AboutActivity : BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        BuglyUtil.setBuglyStrings(applicationContext)
        val titleView = findViewById<CommonTitleBar>(R.id.titleView)
        // The safe call means that if the title bar has no left button, no back handler is
        // attached.
        titleView.leftImageButton?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_version_name).text = getVersionName()
        findViewById<TextView>(R.id.btn_show_guide_page).setOnClickListener {
            startActivity(Intent(this, GuideActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_qr_code).setOnClickListener {
            startActivity(Intent(this, QRCodeActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_check_update).setOnClickListener {
            // No update check is made here. Tapping the row always shows the same fixed toast.
            Toast.makeText(this, R.string.version_already_latest, Toast.LENGTH_SHORT).show()
        }
        findViewById<TextView>(R.id.tv_private).setOnClickListener {
            BrowserUtil.open(this, CropUtil.getPrivacyUrl())
        }
    }

    /**
     * 获取versionName
     */
    private fun getVersionName(): String {
        val app = BaseApplication.getApplication()
        val packageInfo: PackageInfo
        // This stays empty if the package lookup below throws, so the label then shows an empty
        // string.
        var versionName = ""
        try {
            val packageManager = app.packageManager

            // Flags 0 request no extra package data, and only the version fields are read.
            packageInfo = packageManager.getPackageInfo(app.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }
}
