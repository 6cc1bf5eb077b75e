/*
 * Shows the exam privacy notice as a dialog whose body is a bundled HTML page chosen by language,
 * closed by a single acknowledge button. Width is set in onStart and set again on each
 * configuration change; background and cancelability are set once the view exists.
 */
package com.ralmeren.mexam.cheating.widget

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.huawei.common.utils.other.Language
import com.ralmeren.mexam.R
import com.ralmeren.mexam.utils.DialogConfig.setDialogBackground
import com.ralmeren.mexam.utils.DialogConfig.setDialogCanCancel
import com.ralmeren.mexam.utils.DialogConfig.setDialogWidth

class ExamPrivacyDialog : DialogFragment() {

    override fun onStart() {
        super.onStart()
        setDialogWidth(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setDialogWidth(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_exam_privacy_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDialogBackground(this)
        setDialogCanCancel(this, true)
        // When Language.isZHLanguage() is true, privacy_zh.html loads; every other result falls
        // back to privacy_en.html. Both pages are read from the app's assets under camera/.
        if (Language.isZHLanguage()) {
            requireView().findViewById<WebView>(R.id.webview_privacy).loadUrl("file:///android_asset/camera/privacy_zh.html")
        } else {
            requireView().findViewById<WebView>(R.id.webview_privacy).loadUrl("file:///android_asset/camera/privacy_en.html")
        }

        // The acknowledge button only dismisses, and no result reaches the caller.
        requireView().findViewById<TextView>(R.id.tvw_know)
            .setOnClickListener { dismiss() }
    }

}
