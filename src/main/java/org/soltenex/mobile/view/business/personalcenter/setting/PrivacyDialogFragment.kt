package org.soltenex.mobile.view.business.personalcenter.setting

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import org.soltenex.mobile.R
import org.soltenex.mobile.util.CropUtil

/**
 * Asks a logged-in user to agree to the privacy policy. It can't be dismissed without a choice:
 * "Agree" and "Refuse" close it and report to their listener.
 */
class PrivacyDialogFragment : DialogFragment() {

    interface OnNegationListener {
        fun onClick(view: View)
    }

    interface OnPositiveListener {
        fun onClick(view: View)
    }

    private var mNegationListener: OnNegationListener? = null
    private var mPositiveListener: OnPositiveListener? = null

    fun setMNegationListener(listener: OnNegationListener) {
        mNegationListener = listener
    }

    fun setMPositiveListener(listener: OnPositiveListener) {
        mPositiveListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_privacy, container, false)
        view.findViewById<TextView>(R.id.tv_privacy_content).apply {
            text = HtmlCompat.fromHtml(getString(R.string.privacy_dialog_content, CropUtil.getPrivacyUrl()),
                HtmlCompat.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkMovementMethod.getInstance()
        }
        view.findViewById<View>(R.id.btn_privacy_agree).setOnClickListener {
            dismiss()
            mPositiveListener?.onClick(it)
        }
        view.findViewById<View>(R.id.btn_privacy_refuse).setOnClickListener {
            dismiss()
            mNegationListener?.onClick(it)
        }
        return view
    }
}
