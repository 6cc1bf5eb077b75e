/*
 * Shows a bottom sheet with five choices for one share text. newInstance stores the subject and
 * content in the fragment arguments, which the framework restores along with the fragment. The two
 * getters read these values back on each click and return an empty string when one is missing.
 * Each share choice passes the text on and then dismisses the sheet; cancel only dismisses it.
 */
package com.ralmeren.mcourse.views.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.mcourse.R
import com.ralmeren.utils.other.ShareUtils

/**
 * The share panel of the course screens: the share text goes to the work chat app, to WeChat, to
 * the clipboard, or to any app through the system chooser.
 */
class OpenShareSheet : BottomSheetDialogFragment() {

    companion object {
        private const val EXTRA_SUBJECT = "share_subject"
        private const val EXTRA_CONTENT = "share_content"

        /**
         * @param subject the title of what is shared (the course name)
         * @param content the share text, ending with the link
         */
        @JvmStatic
        fun newInstance(subject: String?, content: String?): OpenShareSheet {
            return OpenShareSheet().apply {
                // A null subject or content is stored as null and later read back as an empty
                // string.
                arguments = bundleOf(EXTRA_SUBJECT to subject, EXTRA_CONTENT to content)
            }
        }
    }

    private val subject: String
        get() = arguments?.getString(EXTRA_SUBJECT) ?: ""

    private val content: String
        get() = arguments?.getString(EXTRA_CONTENT) ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_open_share_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_share_welink).setOnClickListener {
            // The work chat share gets only the content, not the subject.
            ShareUtils.shareToWelink(requireActivity(), content)
            dismiss()
        }
        view.findViewById<View>(R.id.tv_share_wechat).setOnClickListener {
            ShareUtils.shareWeChatFriend(subject, content, ShareUtils.TEXT, null, requireActivity())
            dismiss()
        }
        view.findViewById<View>(R.id.tv_share_copy).setOnClickListener {
            // The subject is only the clip's label; the content is what gets pasted.
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(subject, content))
            ToastUtils.toastShort(requireContext(), getString(R.string.share_link_copied))
            dismiss()
        }
        view.findViewById<View>(R.id.tv_share_more).setOnClickListener {
            // A plain-text ACTION_SEND is wrapped in a chooser titled with the subject, so the
            // learner picks the target app each time.
            val send = Intent(Intent.ACTION_SEND)
            send.type = "text/plain"
            send.putExtra(Intent.EXTRA_SUBJECT, subject)
            send.putExtra(Intent.EXTRA_TEXT, content)
            startActivity(Intent.createChooser(send, subject))
            dismiss()
        }
        view.findViewById<View>(R.id.tv_share_cancel).setOnClickListener { dismiss() }
    }
}
