/*
 * Shows a full-screen dialog with a subportal's title, intro text and logo, created through
 * newInstance, which stores the three strings in the fragment arguments. onCreateView removes the
 * window title and inflates the layout. onViewCreated reads the arguments back and turns the intro
 * HTML into plain text with no spans and no newlines at either end. It loads the logo through
 * GlideUtils only when the activity passes its check. onActivityCreated then stretches the window
 * to full screen, with a transparent background and a translucent status bar.
 */
package com.ralmeren.msubportal.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.other.CircleImageView
import com.ralmeren.msubportal.R
import com.ralmeren.utils.common.GlideUtils

class SubportalIntroDialogFragment : DialogFragment() {
    companion object {
        private const val EXTRA_SUBPORTAL_TITLE = "title"
        private const val EXTRA_SUBPORTAL_INTO = "intro"
        private const val EXTRA_SUBPORTAL_LOGO_URL = "logo_url"
        /**
         * The fully-qualified class name, available as a tag when the dialog is shown.
         */
        val TAG = SubportalIntroDialogFragment::class.java.name
        /**
         * Null arguments are stored as they are: a null title later shows as empty text, and a
         * null intro is parsed as an empty string.
         */
        fun newInstance(
            title: String?,
            content: String?,
            url: String?
        ): SubportalIntroDialogFragment {
            val fragment = SubportalIntroDialogFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_SUBPORTAL_TITLE, title)
            bundle.putString(EXTRA_SUBPORTAL_INTO, content)
            bundle.putString(EXTRA_SUBPORTAL_LOGO_URL, url)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Runs once the dialog window exists. MATCH_PARENT on both axes and a transparent background
     * let the inflated layout fill the screen instead of the default dialog frame.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.let { StatusBarCompat.setStatusBarTranslucent(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before the dialog's content is set, which happens once the view is created;
        // requesting a window feature after content is added throws.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_subportal_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        // With no arguments nothing is filled in, but the close button below is still wired.
        if (bundle != null) {
            val tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
            tvTitle.text = bundle.getString(EXTRA_SUBPORTAL_TITLE)
            val contentSpanned = getClearSpannableStringBuilder(bundle.getString(EXTRA_SUBPORTAL_INTO))
            val spanned = trimNewLine(contentSpanned)
            val tvContent = requireView().findViewById<TextView>(R.id.tv_content)
            tvContent.text = spanned;
            // When the activity fails the Glide check, the logo view keeps whatever the layout
            // inflated.
            if (GlideUtils.isContextValidForGlide(activity)) {
                GlideUtils.loadIamgeView(activity, bundle.getString(EXTRA_SUBPORTAL_LOGO_URL), requireView().findViewById<CircleImageView>(R.id.iv_logo))
            }
        }

        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener { dismiss() }
    }

    /**
     * Parses the intro in legacy HTML mode and removes every span, so only the plain characters
     * remain; a null input becomes an empty string.
     */
    private fun getClearSpannableStringBuilder(input: String?): SpannableStringBuilder {
        val fromHtml = HtmlCompat.fromHtml(input ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        val spannableHtmlText = fromHtml as SpannableStringBuilder
        spannableHtmlText.clearSpans()
        return spannableHtmlText
    }

    /**
     * Strips trailing and then leading '\n' one character at a time, rebuilding a plain builder on
     * each pass. For example, "\n\nIntro\n" becomes "Intro". This removes the newlines that block
     * tags such as paragraphs leave at the ends in legacy mode.
     */
    private fun trimNewLine(sBuilder: SpannableStringBuilder): SpannableStringBuilder {
        var builder = sBuilder
        try {
            while (builder.toString().endsWith("\n")) {
                builder = SpannableStringBuilder(
                    builder.toString().substring(0, builder.toString().length - 1)
                )
            }
            // An input made only of newlines is already empty after the trailing pass, so this
            // loop exits at once.
            while (builder.toString().startsWith("\n")) {
                builder = SpannableStringBuilder(builder.toString().substring(1))
            }
        } catch (e: Exception) {
        }
        return builder
    }
}
