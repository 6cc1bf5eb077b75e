/*
 * Lets the user confirm a new email address or phone number by requesting a code and submitting
 * it, then hands the confirmed value back to the calling screen. The "field_type" intent extra
 * decides which input stays visible, while the click handlers branch on the presenter's fieldType.
 * The view callbacks fill in the current value, build the country-code picker and switch the
 * resend button between its active and countdown looks. Resend validates the visible input before
 * asking the presenter to send a code, and submit passes the address and code to verifyCode. On
 * verificateSuccess the type and address return in a RESULT_OK intent.
 */
package org.soltenex.mobile.view.business.personalcenter.user.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.ClassSelectionBottomSheet
import com.huawei.common.widget.other.BorderTextView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.utils.common.MatchUtil
import com.ralmeren.utils.other.SimpleTextWatcher
import com.ralmeren.utils.tools.StringUtil
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.personalcenter.user.contractor.MessageVerificateView
import org.soltenex.mobile.view.business.personalcenter.user.presenter.MessageVerificatePresenter

class MessageVerifyActivity : BaseMvpActivity<MessageVerificatePresenter>(),MessageVerificateView {


    /**
     * Stays null until initBottomSheet receives a non-null list, so tapping the country code does
     * nothing before then.
     */
    var mSelectionBottomSheet: ClassSelectionBottomSheet? = null
    /**
     * Starts as "+86" and is replaced only when a picker item matches the country-code pattern;
     * getAddress reads the TextView, not this field.
     */
    private var selectedCountryCode = "+86"
    /**
     * Index of the last picked item, passed to show so the sheet opens at that position.
     */
    private var selectedIndex = 0


    /**
     * One watcher is shared by the three inputs, so any edit re-evaluates the submit button.
     */
    private val simpleTextWatcher: TextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            setRegisterButtonState()
        }
    }


    override fun getLayoutResID(): Int {
        return R.layout.activity_message_verificate
    }

    override fun initPresenter(): MessageVerificatePresenter {
        return MessageVerificatePresenter()
    }

    override fun initViews() {
        super.initViews()
        // Any other or missing value leaves both inputs and the country code visible.
        val fieldType = intent.getStringExtra("field_type")
        if(fieldType == "email"){
            //验证邮箱
            findViewById<CommonTitleBar>(R.id.title_view).centerTextView.text= getString(R.string.change_email)
            findViewById<EditText>(R.id.et_phone).visibility = View.GONE
            findViewById<TextView>(R.id.tv_country_code).visibility = View.GONE
        }else if(fieldType == "phone_number"){
            //验证手机
            findViewById<CommonTitleBar>(R.id.title_view).centerTextView.text= getString(R.string.change_phone)
            findViewById<EditText>(R.id.et_email).visibility = View.GONE

        }

    }

    override fun initListeners() {
        super.initListeners()
        findViewById<CommonTitleBar>(R.id.title_view).leftImageButton.setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.et_email).addTextChangedListener(simpleTextWatcher)
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(simpleTextWatcher)
        findViewById<EditText>(R.id.et_content_code).addTextChangedListener(simpleTextWatcher)

        findViewById<BorderTextView>(R.id.tv_resend).setOnClickListener {
            // If fieldType is neither value, the tap sends nothing.
            if (mPresenter.fieldType == "phone_number") {
                checkPhoneInput()
            } else if (mPresenter.fieldType == "email") {
                checkEmailInput()
            }
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Beyond the non-empty checks that enable this button, the address and code are not
            // validated here.
            val address = getAddress()
            val code = findViewById<EditText>(R.id.et_content_code).text.toString()
            mPresenter.verifyCode(address,code,this@MessageVerifyActivity)
        }

        findViewById<TextView>(R.id.tv_country_code).setOnClickListener {
            mSelectionBottomSheet?.show(
                supportFragmentManager,
                "MessageVerifyActivity",
                selectedIndex
            )
        }


    }

    /**
     * Phone form is the country-code text, one space, then the trimmed number, e.g. "+44" and
     * "7700" give "+44 7700"; initFieldValue splits the same shape back apart.
     */
    private fun getAddress(): String {
        return if(mPresenter.fieldType == "phone_number"){
            val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            val countryCode = findViewById<TextView>(R.id.tv_country_code).text.toString()
            countryCode+" "+phone
        } else{
            findViewById<EditText>(R.id.et_email).text.toString().trim()
        }
    }

    /**
     * 验证手机号
     */
    private fun checkPhoneInput() {
        val account = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if (isPhone(account)) {
            //调用发送验证码的API
            val phoneAddress = findViewById<TextView>(R.id.tv_country_code).text.toString()+" "+account
            mPresenter.sendVerifyCode(phoneAddress,this)
        }
    }

    /**
     * 验证邮箱格式
     */
    private fun checkEmailInput() {
        val email: String = findViewById<EditText>(R.id.et_email).text.toString().trim()
        if (StringUtil.isEmailValide(email, this@MessageVerifyActivity)) {
            //调用API发送验证码
            mPresenter.sendVerifyCode(email, this@MessageVerifyActivity)
        }
    }

    /**
     * 验证手机
     */
    private fun isPhone(content: String): Boolean {
        // The toast tells the user why no code was requested.
        if (!MatchUtil.isPhone(content)) {
            ToastUtils.toastCenterShort(this@MessageVerifyActivity, getString(R.string.input_phone))
            return false
        }
        return true
    }

    override fun initFieldValue(fieldType: String?, fieldValue: String?) {
        if (fieldType == "phone_number") {
            // Needs exactly two space-separated parts: "+44 7700" fills both views, while a value
            // with no space or with extra spaces leaves them untouched.
            val fieldStrong = fieldValue?.split(" ")
            if (!fieldStrong.isNullOrEmpty() && fieldStrong.size == 2) {
                findViewById<TextView>(R.id.tv_country_code).text = fieldStrong[0]
                findViewById<EditText>(R.id.et_phone).setText(fieldStrong[1])
            }
        } else if (fieldType == "email") {
            // A null value clears the field instead of failing.
            findViewById<EditText>(R.id.et_email).setText(fieldValue?:"")
        }
    }

    /**
     * Active state uses the brand color, the plain send label and enables taps; otherwise the
     * button is grayed, disabled and shows num through the rersend_with_num format, e.g. num 30
     * goes into its placeholder.
     */
    override fun resendSMSCodeStatus(isHighLight: Boolean, num: Int) {
        if (isHighLight) {
            findViewById<BorderTextView>(R.id.tv_resend).setStrokeColor(ContextCompat.getColor(this,R.color.edx_brand_primary_base))
            findViewById<BorderTextView>(R.id.tv_resend).setTextColor(ContextCompat.getColor(this,R.color.edx_brand_primary_base))
            findViewById<BorderTextView>(R.id.tv_resend).text = getString(R.string.send_verify_code)
            findViewById<BorderTextView>(R.id.tv_resend).isEnabled = true
        } else {
            findViewById<BorderTextView>(R.id.tv_resend).setStrokeColor(ContextCompat.getColor(this,R.color.x8A8A8A))
            findViewById<BorderTextView>(R.id.tv_resend).setTextColor(ContextCompat.getColor(this,R.color.x8A8A8A))
            findViewById<BorderTextView>(R.id.tv_resend).text = String.format(getString(R.string.rersend_with_num),num)
            findViewById<BorderTextView>(R.id.tv_resend).isEnabled = false
        }

    }

    override fun verificateSuccess() {
        val it = Intent()
        it.putExtra("field_type",mPresenter.fieldType)
        // Reuses getAddress, so the caller receives the same string that was submitted for
        // verification.
        it.putExtra("field_value", getAddress())
        setResult(Activity.RESULT_OK, it)
        finish()
    }

    /**
     * 初始化 CountryCode dialog
     *
     * @param countryCodes List<String>?
     */
    override fun initBottomSheet(countryCodes: List<String>?) {
        // A null list leaves the picker unset.
        countryCodes?.let {
            mSelectionBottomSheet = ClassSelectionBottomSheet.newInstance(countryCodes)
            mSelectionBottomSheet?.setOnBottomSheetClickListener(object :
                ClassSelectionBottomSheet.OnBottomSheetClickListener {
                override fun onItemClick(itemIndex: Int) {
                    // Negative indexes are ignored entirely.
                    if (itemIndex >= 0) {
                        mSelectionBottomSheet?.dismiss()
                        selectedIndex = itemIndex
                        // Only the part matched by the country-code pattern is shown; with no
                        // match the sheet still closes and selectedIndex still moves, but the
                        // displayed code stays as it was.
                        val countryCodeMatcher = MatchUtil.getCountryCodeMatcher(countryCodes.get(itemIndex))
                        if (countryCodeMatcher.find()) {
                            selectedCountryCode = countryCodeMatcher.group()
                            findViewById<TextView>(R.id.tv_country_code).text = selectedCountryCode
                        }
                    }
                }
            })
        }
    }

    private fun setRegisterButtonState() {
        val email = findViewById<EditText>(R.id.et_email).text.toString().isNotEmpty()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().isNotEmpty()
        val code = findViewById<EditText>(R.id.et_content_code).text.toString().isNotEmpty()

        // Either address field with text is enough, together with a non-empty code.
        if((email || phone) && code){
            setRegisterButtonStatus(true)
        }else{
            setRegisterButtonStatus(false)
        }

    }


    /**
     * Enabled state and background always change together, so the look matches whether taps are
     * accepted.
     */
    private fun setRegisterButtonStatus(enable: Boolean) {
        findViewById<Button>(R.id.btn_submit).isEnabled = enable
        if (enable) {
            findViewById<Button>(R.id.btn_submit).setBackgroundResource(R.drawable.edx_enroll_button)
        } else {
            findViewById<Button>(R.id.btn_submit).setBackgroundResource(R.color.half_edx_blue)
        }
    }




}
