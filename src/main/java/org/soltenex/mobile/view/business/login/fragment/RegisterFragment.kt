/*
 * Runs the sign-up form for either email or phone registration, with the presenter choosing the
 * mode and driving the view through IRegisterFragmentView. The presenter calls initEmailRegister
 * or initPhoneRegister to hide the unused inputs and initBottomSheet to fill the country-code
 * picker. The resend button checks the current input and passes the address or full phone number
 * to registerSendVerify, and the presenter reports back through resendSMSCodeStatus. The agreement
 * checkbox and the lengths of the text inputs together decide whether the submit button is
 * enabled. The checkbox, submit and text-change listeners are attached inside initBottomSheet, so
 * they do nothing until the presenter has called it.
 */
package org.soltenex.mobile.view.business.login.fragment

import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.huawei.common.utils.other.Language
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.ClassSelectionBottomSheet
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.module.webview.BrowserUtil
import com.ralmeren.utils.common.MatchUtil
import com.ralmeren.utils.other.SimpleTextWatcher
import com.ralmeren.utils.tools.StringUtil

import kotlinx.android.synthetic.main.fragment_register.*

import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.login.RegisterActivity
import org.soltenex.mobile.view.business.login.contract.IRegisterFragmentView
import org.soltenex.mobile.view.business.login.presenter.RegisterFragmentPresenter

class RegisterFragment : BaseMvpFragment<RegisterFragmentPresenter>(),
    IRegisterFragmentView {
    /**
     * Agreement checkbox state, flipped on each tap of iv_check; it must be true before submit can
     * be enabled.
     */
    private var isChecked = false
    /**
     * Starts as "+86" and is replaced by the code found in the chosen picker item; checkPhoneInput
     * reads the label text, not this field.
     */
    private var selectedCountryCode = "+86"
    /**
     * Stays null until initBottomSheet gets a non-null list, so tapping the country code before
     * then does nothing.
     */
    private var mSelectionBottomSheet: ClassSelectionBottomSheet? = null
    /**
     * Passed to show() so the picker opens at the last chosen item, which is 0 at first.
     */
    private var selectedIndex = 0
    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_register
    }

    override fun initPresenter(): RegisterFragmentPresenter {
        return RegisterFragmentPresenter()
    }

    override fun initViews() {
        super.initViews()
        // The ranges are character offsets into the register_chkeck_contnet string, so they must
        // match that text in each language; English uses the EN set and every other language the
        // ZH set.
        var firstStart = ZH_FIRST_START
        var firstEnd = ZH_FIRSE_END
        var secondStart = ZH_SECODN_START
        var secondEnd = ZH_SECONDE_END

        if (Language.isENLanguage()) {
            firstStart = EN_FIRST_START
            firstEnd = EN_FIRST_END
            secondStart = EN_SECOND_START
            secondEnd = EN_SECOND_EDN
        }

        // If the fragment has no activity, the agreement text gets no links, but the button is
        // still disabled below.
        activity?.run {
            val ssb = SpannableStringBuilder()
            val strProtocol = getString(R.string.register_chkeck_contnet)
            ssb.append(strProtocol)
            val span1 = ForegroundColorSpan(ContextCompat.getColor(this, R.color.edx_blue))
            val span2 = ForegroundColorSpan(ContextCompat.getColor(this, R.color.edx_blue))

            //可点击的 ClickableSpan，需要自己重写 updateDrawState 方法，设置 ClickableSpan 的样式
            val clickableSpanUserAgreement: ClickableSpan = object : ClickableSpan() {
                // Tapping the first range opens PRIVACY_POLICY_URL in the system browser.
                override fun onClick(view: View) {
                    openPrivacyUrl()
                }

                override fun updateDrawState(ds: TextPaint) {
                    // super applies the link color and underline, so the underline is turned off
                    // only after it.
                    super.updateDrawState(ds)
                    //去除超链接的样式
                    ds.isUnderlineText = false
                }
            }

            val clickableSpanPrivacPolicy: ClickableSpan = object : ClickableSpan() {
                // Tapping the second range opens USER_AGREEMENT_URL.
                override fun onClick(view: View) {
                    openUserAgreementUrl()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    //去除超链接的样式
                    ds.isUnderlineText = false
                }
            }

            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a range outside the span.
            ssb.setSpan(clickableSpanUserAgreement, firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(clickableSpanPrivacPolicy, secondStart, secondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Each range needs its own color span object, because setting the same object again
            // only moves it to the new range.
            ssb.setSpan(span1, firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(span2, secondStart, secondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            //配置给TextView
            tv_check_content.movementMethod = LinkMovementMethod.getInstance()
            // The LinkMovementMethod set before this line is what passes taps to the
            // ClickableSpans; without it they draw but do not respond.
            tv_check_content.text = ssb

        }

        setRegisterButtonStatus(false)

    }

    private fun openPrivacyUrl() {
        BrowserUtil.openUrlInSystemBrowser(activity, PRIVACY_POLICY_URL)
    }

    private fun openUserAgreementUrl() {
        BrowserUtil.openUrlInSystemBrowser(activity, USER_AGREEMENT_URL)
    }

    override fun initListeners() {
        super.initListeners()
        // Reopens the picker under TAG with the previous choice selected.
        tv_country_code.setOnClickListener {
            mSelectionBottomSheet?.show(childFragmentManager, TAG, selectedIndex)
        }


        // Acts as the send-code button: the presenter's isEmailRegister decides whether the email
        // or the phone input is checked and sent.
        tv_resend.setOnClickListener {
            if (mPresenter.isEmailRegister) {
                checkEmailInput()
            } else {
                checkPhoneInput()
            }

        }
    }

    /**
     * 检查邮箱账号
     */
    private fun checkEmailInput() {
        val emailText = et_email.text.toString().trim()
        if (StringUtil.isEmailValide(emailText, context)) {
            mPresenter.registerSendVerify(
                emailText,
                getRegisterCookie(),
                context
            )
        }
    }

    /**
     * 检查手机号账号
     */
    private fun checkPhoneInput() {
        val phoneText = et_phone.text.toString().trim()
        if (isPhone(phoneText)) {
            // The label text is joined directly to the number, e.g. "+86" and "1234567" become
            // "+861234567".
            val countryCode = tv_country_code.text.toString()
            mPresenter.registerSendVerify(
                countryCode + phoneText,
                getRegisterCookie(),
                context
            )
        }
    }

    /**
     * On failure it shows a centered toast and returns false, so no request is made.
     */
    private fun isPhone(phoneNum: String): Boolean {
        if (!MatchUtil.isPhone(phoneNum)) {
            ToastUtils.toastCenterShort(
                context,
                getString(R.string.input_phone)
            )
            return false
        }
        return true
    }

    private fun getRegisterCookie(): String {
        val isRegisterActivity = activity is RegisterActivity
        return ""
    }

    /**
     * One watcher is shared by all three inputs so that any edit re-checks the submit button.
     */
    private val simpleTextWatcher: TextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(obj: Editable) {
            setRegisterButtonState()
        }
    }

    override fun initBottomSheet(countryCodes: List<String>?) {
        countryCodes?.run {
            mSelectionBottomSheet = ClassSelectionBottomSheet.newInstance(countryCodes)
            mSelectionBottomSheet?.setOnBottomSheetClickListener(object : ClassSelectionBottomSheet.OnBottomSheetClickListener {
                override fun onItemClick(itemIndex: Int) {
                    // Negative indexes are ignored and leave the sheet open.
                    if (itemIndex >= 0) {
                        mSelectionBottomSheet?.dismiss()
                        selectedIndex = itemIndex
                        // Only the part that matches the country-code pattern is kept; if nothing
                        // matches, the label and selectedCountryCode keep their previous value,
                        // though selectedIndex has already moved.
                        val regex = MatchUtil.getCountryCodeMatcher(countryCodes[itemIndex])
                        if (regex.find()) {
                            selectedCountryCode = regex.group()
                            tv_country_code.text = selectedCountryCode
                        }
                    }
                }
            })
        }

        // Each tap flips the state, swaps the icon, then re-checks the button, since agreement is
        // one of its conditions.
        iv_check.setOnClickListener {
            isChecked = !isChecked
            if (isChecked) {
                iv_check.setImageResource(R.drawable.icon_sel_yes)
            } else {
                iv_check.setImageResource(R.drawable.icon_sel_nor)
            }
            setRegisterButtonState()
        }

        btn_submit.setOnClickListener {
            submitRegister()
        }

        // Attached here, so text-change checks only start once the presenter calls
        // initBottomSheet.
        et_email.addTextChangedListener(simpleTextWatcher)
        et_phone.addTextChangedListener(simpleTextWatcher)
        et_verify_code.addTextChangedListener(simpleTextWatcher)
    }

    override fun initEmailRegister() {
        // Email mode hides both the phone field and its country-code label.
        et_phone.visibility = View.GONE
        tv_country_code.visibility = View.GONE
    }

    override fun resendSMSCodeStatus(isHighLight: Boolean, num: Int) {
        context?.apply {
            // Highlighted means the button is enabled with the send text; otherwise it is grey and
            // disabled, and num is placed into the rersend_with_num text.
            if (isHighLight) {
                tv_resend.setStrokeColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
                tv_resend.setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
                tv_resend.setText(R.string.send_verify_code)
                tv_resend.isEnabled = true
            } else {
                tv_resend.setStrokeColor(ContextCompat.getColor(this, R.color.x8A8A8A))
                tv_resend.setTextColor(ContextCompat.getColor(this, R.color.x8A8A8A))
                tv_resend.text = String.format(getString(R.string.rersend_with_num), num)
                tv_resend.isEnabled = false
            }
        }

    }


    override fun initPhoneRegister() {
        // Phone mode hides only the email field, so the country-code label stays visible.
        et_email.visibility = View.GONE
    }

    private fun setRegisterButtonState() {
        val emailLength: Int = et_email.text.toString().length
        val phoneLength: Int = et_phone.text.toString().length
        val verifyCodeLength: Int = et_verify_code.text.toString().length

        // Only the field that belongs to the current mode counts; e.g. in email mode an email
        // "a@b" with an empty code leaves submit disabled, whatever the phone field holds.
        if (mPresenter.isEmailRegister) {
            if (emailLength > 0 && verifyCodeLength > 0 && isChecked) {
                setRegisterButtonStatus(true)

            } else {
                setRegisterButtonStatus(false)
            }
        } else {
            if (phoneLength > 0 && verifyCodeLength > 0 && isChecked) {
                setRegisterButtonStatus(true)

            } else {
                setRegisterButtonStatus(false)
            }
        }

    }

    private fun setRegisterButtonStatus(isEnable: Boolean) {
        // A disabled button gets a plain color background, while an enabled one gets the enroll
        // drawable.
        btn_submit.isEnabled = isEnable
        if (isEnable) {
            btn_submit.setBackgroundResource(R.drawable.edx_enroll_button)
        } else {
            btn_submit.setBackgroundResource(R.color.half_edx_blue)
        }
    }

    private fun submitRegister() {
        val email = et_email.text.toString()
        val code = et_verify_code.text.toString()
        val phone = et_phone.text.toString()

        val countryCode = tv_country_code.text.toString()

        val isRegisterActivity = activity is RegisterActivity
    }

    companion object {
        /**
         * Used as the fragment tag when the country-code picker is shown.
         */
        private const val TAG = "RegisterActivity"

        private const val PRIVACY_POLICY_URL = "https://portal.example/portal/#/user_agreement"

        private const val USER_AGREEMENT_URL = "https://portal.example/portal/#/privacy_policy"

        private const val ZH_FIRST_START: Int = 0
        private const val ZH_FIRSE_END: Int = 16
        private const val ZH_SECODN_START: Int = 18
        private const val ZH_SECONDE_END: Int = 25

        private const val EN_FIRST_START: Int = 0
        private const val EN_FIRST_END: Int = 35
        private const val EN_SECOND_START: Int = 38
        private const val EN_SECOND_EDN: Int = 54

        /**
         * Stores type in the arguments under "register_type"; nothing in this class reads it back.
         */
        fun newInstance(type: String): RegisterFragment {
            val args = bundleOf("register_type" to type)
            val fragment = RegisterFragment()
            fragment.arguments = args
            return fragment
        }


    }
}
