/*
 * Dialog that lets the user edit a name and an email, and asks for an email verification code when
 * the email differs from the one it was opened with. newInstance stores the starting values in
 * arguments, and onViewCreated copies them into defaultName and defaultEmail, pre-fills the fields
 * and wires the listeners. Typing an email toggles the verification group, the resend button
 * passes a validated email to onSendVerifyCodeClick, and confirm validates all fields before
 * calling onSubmitUserInfoClick. The host then drives the dialog through resendVerifyCodeStatus
 * for the resend button and through setSubmitStyle to end the loading state.
 */
package com.ralmeren.mexam.detail.widget

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.other.BorderTextView
import com.ralmeren.mexam.R
import com.ralmeren.mexam.utils.DialogConfig
import com.ralmeren.utils.tools.StringUtil
import com.wang.avi.AVLoadingIndicatorView

class UserInfoDialogFragment : DialogFragment() {
    /**
     * Called after the dialog is dismissed, with the cancel button as its argument.
     */
    var onCancelClick: ((View) -> Unit)? = null

    /**
     * Called only after every check in onConfirmClick passes; verifyCode is null whenever the
     * verification group is hidden, even if its field holds text.
     */
    var onSubmitUserInfoClick: ((username: String, email: String, verifyCode: String?) -> Unit)? = null

    var onSendVerifyCodeClick: ((email: String) -> Unit)? = null

    /**
     * Filled from arguments in onViewCreated; defaultEmail is the reference that
     * assetNeedVerifyMail compares typed emails against.
     */
    private var defaultName: String? = null

    private var defaultEmail: String? = null

    companion object {
        private const val EXTRA_NAME = "name"

        private const val EXTRA_EMAIL = "email"

        fun newInstance(username: String?, email: String?): UserInfoDialogFragment {
            return UserInfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_NAME, username)
                    putString(EXTRA_EMAIL, email)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        DialogConfig.setDialogWidth(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DialogConfig.setDialogWidth(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_exam_dialog_user_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogConfig.setDialogBackground(this)
        DialogConfig.setDialogCanCancel(this,true)

        arguments?.let {
            defaultName = it.getString(EXTRA_NAME)
            defaultEmail = it.getString(EXTRA_EMAIL)
        }

        // setViews runs before the email watcher is attached, so pre-filling the email does not
        // toggle the verification group, and its first visibility comes from the layout until the
        // user edits the field.
        setViews()
        setClickListener()
    }

    private fun setViews() {
        defaultName?.let {
            requireView().findViewById<AppCompatEditText>(R.id.et_name).setText(it)
        }
        defaultEmail?.let {
            requireView().findViewById<AppCompatEditText>(R.id.et_email).setText(it)
        }
    }

    private fun setClickListener() {
        requireView().findViewById<TextView>(R.id.tvw_cancel)?.setOnClickListener {
            dismiss()

            onCancelClick?.invoke(it)
        }
        requireView().findViewById<TextView>(R.id.tvw_confirm_update)?.setOnClickListener {
            onConfirmClick()
        }

        requireView().findViewById<AppCompatEditText>(R.id.et_email).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // This runs on every keystroke, so the code field appears or hides as the text
                    // moves away from or back to the original email.
                    assetNeedVerifyMail(s?.toString())
                }
            })
        }

        requireView().findViewById<BorderTextView>(R.id.tv_resend)
            .setOnClickListener {
                context?.let { ctx ->
                    val email = requireView().findViewById<AppCompatEditText>(R.id.et_email)?.text?.toString()
                    // verifyEmail rejects null, so the non-null assertion below holds.
                    if (verifyEmail(ctx, email)) {
                        onSendVerifyCodeClick?.invoke(email!!)
                    }
                }
            }
    }

    private fun onConfirmClick() {
        // The checks run in order (name, then email, then verification code), and any failure
        // returns before anything is submitted.
        context?.let { ctx ->
            //name
            val name = requireView().findViewById<AppCompatEditText>(R.id.et_name).text?.toString()
            if (name.isNullOrEmpty()) {
                ToastUtils.toastCenterShort(
                    ctx,
                    ctx.resources.getString(R.string.user_name_should_not_null)
                )
                return
            }
            //email
            val email = requireView().findViewById<AppCompatEditText>(R.id.et_email)?.text?.toString()
            if (!verifyEmail(ctx, email)) {
                return
            }
            // verifyCode
            val showVerifyCode =
                requireView().findViewById<Group>(R.id.verify_group).visibility == View.VISIBLE
            val verifyCode =
                requireView().findViewById<EditText>(R.id.et_content_code).text?.toString()
            // The code is required only while the verification group is visible.
            if (showVerifyCode && verifyCode.isNullOrEmpty()) {
                ToastUtils.toastCenterShort(
                    ctx,
                    ctx.resources.getString(R.string.email_verifycode_hint)
                )
                return
            }

            // Shows the loading indicator and disables confirm so that repeated taps cannot submit
            // again; the host must call setSubmitStyle(false) to enable it again.
            setSubmitStyle(true)
            onSubmitUserInfoClick?.invoke(
                name,
                email!!,
                if(showVerifyCode) verifyCode else null
            )
        }
    }

    private fun verifyEmail(ctx: Context, email: String?): Boolean {
        if (email.isNullOrEmpty()) {
            ToastUtils.toastCenterShort(
                ctx,
                ctx.resources.getString(R.string.email_should_not_null)
            )
            return false
        }

        // Format checking is delegated to StringUtil.isEmailValide and its result is returned as
        // is; only the empty case shows a toast here.
        if (!StringUtil.isEmailValide(email, ctx)) {
            return false
        }
        return true
    }

    private fun assetNeedVerifyMail(inputEmail: String?) {
        val needVerifyMail = if (defaultEmail.isNullOrEmpty()) {
            true
        } else {
            !(defaultEmail == null || defaultEmail == inputEmail)
        }

        requireView().findViewById<Group>(R.id.verify_group)?.visibility =
            if (needVerifyMail) View.VISIBLE else View.GONE
    }


    /**
     * When isHighLight is true, the resend button is enabled again, drawn in the primary color and
     * shows the send text. When it is false, the button is greyed out and disabled, and it shows
     * rersend_with_num formatted with num, so num 45 puts 45 into the count slot.
     */
    fun resendVerifyCodeStatus(isHighLight: Boolean, num: Int) {
        context?.let { ctx ->
            if (isHighLight) {
                requireView().findViewById<BorderTextView>(R.id.tv_resend)
                    .setStrokeColor(ContextCompat.getColor(ctx, R.color.edx_brand_primary_base))
                requireView().findViewById<BorderTextView>(R.id.tv_resend).setTextColor(
                    ContextCompat.getColor(
                        ctx,
                        R.color.edx_brand_primary_base
                    )
                )
                requireView().findViewById<BorderTextView>(R.id.tv_resend).setText(R.string.send_verify_code)
                requireView().findViewById<BorderTextView>(R.id.tv_resend).isEnabled = true
            } else {
                requireView().findViewById<BorderTextView>(R.id.tv_resend)
                    .setStrokeColor(ContextCompat.getColor(ctx, R.color.x8A8A8A))
                requireView().findViewById<BorderTextView>(R.id.tv_resend)
                    .setTextColor(ContextCompat.getColor(ctx, R.color.x8A8A8A))
                requireView().findViewById<BorderTextView>(R.id.tv_resend)
                    .setText(String.format(getString(R.string.rersend_with_num), num))
                requireView().findViewById<BorderTextView>(R.id.tv_resend).isEnabled = false
            }
        }
    }

    fun setSubmitStyle(inLoading : Boolean){
        requireView().findViewById<AVLoadingIndicatorView>(R.id.loading)?.visibility = if(inLoading) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvw_confirm_update)?.isEnabled = !inLoading
    }

    /**
     * Only the arguments are replaced; defaultName, defaultEmail and the fields take these values
     * the next time onViewCreated runs, not in the current view.
     */
    fun resetAccountInfo(name: String?, email: String?) {
        arguments= Bundle().apply {
            putString(EXTRA_NAME, name)
            putString(EXTRA_EMAIL, email)
        }
    }

}
