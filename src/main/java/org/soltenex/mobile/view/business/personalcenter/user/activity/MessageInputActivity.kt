/*
 * Edits one profile field and returns the edited value to the caller as an activity result. The
 * field comes in through the "field_type" and "field_value" intent extras. onCreate calls initData
 * before initView because initView reads fieldType, phoneCode and phoneNumber, which initData
 * fills. For phone numbers, the stored value is split into a code label and a number, and a
 * country-code list is loaded asynchronously to build a bottom-sheet picker that rewrites the code
 * label. Tapping the title bar's right text runs a check chosen by field type, and only input that
 * passes reaches setFieldResult.
 */
package org.soltenex.mobile.view.business.personalcenter.user.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.huawei.common.library.listener.TextWatcherWrapper
import com.huawei.common.utils.getDp
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleCompletableObserver
import com.huawei.common.widget.dialog.ClassSelectionBottomSheet
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.utils.common.MatchUtil
import com.ralmeren.utils.tools.StringUtil
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.Completable
import io.reactivex.disposables.Disposable

import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.personalcenter.user.util.ReadJsonUtil

class MessageInputActivity : BaseAppActivity() {
    /**
     * Picks the title, the check and the phone-only UI; a null or unlisted type gets no title and
     * is saved without any check.
     */
    private var fieldType : String?=null
    private var fieldValue : String?=null
    private var phoneCode : String? = null
    private var phoneNumber : String? = null
    /**
     * Assigned inside the Completable in initCountryCodeList and read in its onComplete, so it
     * stays null until that load finishes.
     */
    private var countryCodes : List<String>? = null
    /**
     * Null until the country codes have loaded, so a tap on the code label before then does
     * nothing because of the safe call.
     */
    var mSelectionBottomSheet: ClassSelectionBottomSheet? = null
    /**
     * Index into the country-code list of the last pick, passed to show so the sheet reopens on
     * that entry; starts at 0.
     */
    var selectedIndex: Int = 0
    /**
     * Updated only by a pick in the bottom sheet; the saved phone value is built from the label
     * text, not from this field.
     */
    var selectedCountryCode: String = "+86"

    companion object {
        const val TAG: String = "MessageInputActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_input)
        initData()
        initView()
        initListeners()
    }

    private fun initData() {
        fieldType = intent.getStringExtra("field_type")
        fieldValue = intent.getStringExtra("field_value")

        if (TextUtils.equals(fieldType, "phone_number")) {
            initCountryCodeList()
            findViewById<TextView>(R.id.tv_code).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edit_text).inputType = InputType.TYPE_CLASS_PHONE
            // Stored phone value has the form "<country code> <number>"
            fieldValue?.let {
                // Only an exact two-part split is used: "+86 13800000000" gives phoneCode "+86"
                // and phoneNumber "13800000000", while a value with no space or with two spaces
                // leaves both null and the input starts empty.
                val phoneInfoList = it.split(" ")
                if (phoneInfoList.isNotEmpty() && phoneInfoList.size == 2) {
                    phoneCode = phoneInfoList[0]
                    phoneNumber = phoneInfoList[1]
                }
            }
        }
    }

    private fun initCountryCodeList() {
        // Reads the country-code JSON inside the Completable, and the subscription is added to
        // mCompositeDisposable in onSubscribe.
        Completable.create { emitter ->
            countryCodes = ReadJsonUtil.getCountryCodeList(this@MessageInputActivity)
            emitter.onComplete()
        }.compose(RxTools.completableTransformer())
            .subscribe(object : SimpleCompletableObserver() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mCompositeDisposable.add(d)
                }

                override fun onComplete() {
                    super.onComplete()
                    // Builds the picker only after countryCodes has been assigned.
                    initBottomSheet(countryCodes)
                }
            })
    }

    private fun initView() {
        initTitleView()
        findViewById<EditText>(R.id.edit_text).requestFocus()
        findViewById<EditText>(R.id.edit_text).addTextChangedListener(object : TextWatcherWrapper() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Shows the delete icon only while the text is non-empty; clearing through
                // img_delete fires this watcher again and hides the icon.
                if ((s?.length ?: 0) > 0) {
                    findViewById<ImageView>(R.id.img_delete).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.img_delete).visibility = View.GONE
                }
            }
        })

        // Phone fields fill the code label and the number separately; every other type puts the
        // whole stored value into the input.
        if (TextUtils.equals(fieldType, "phone_number")) {
            if (phoneCode != null) {
                findViewById<TextView>(R.id.tv_code).text = phoneCode
            }
            if (phoneNumber != null) {
                findViewById<EditText>(R.id.edit_text).setText(phoneNumber)
            }
        } else {
            findViewById<EditText>(R.id.edit_text).setText(fieldValue)
        }
    }

    private fun initTitleView() {
        findViewById<CommonTitleBar>(R.id.title_view).rightTextView.setBackgroundResource(R.drawable.bg_message_input)

        val rightTextView = findViewById<CommonTitleBar>(R.id.title_view).rightTextView
        // Sets the right button to 55 by 30 dp with a 10 dp end margin, and skips this when the
        // view has no layout params.
        val layoutParams = rightTextView.layoutParams as RelativeLayout.LayoutParams?
        layoutParams?.let {
            it.width = 55.getDp()
            it.height = 30.getDp()
            it.marginEnd = 10.getDp()
        }


        fieldType?.let {
            when (it) {
                "name" -> {
                    setTitleView(getString(R.string.change_name))
                }

                "nick_name" -> {
                    setTitleView(getString(R.string.change_nickname))
                }

                "bio" -> {
                    setTitleView(getString(R.string.change_introduce))
                }

                "phone_number" -> {
                    setTitleView(getString(R.string.change_phone))
                }

                "email" -> {
                    setTitleView(getString(R.string.change_email))
                }

                else -> {

                }
            }
        }
    }

    private fun setTitleView(titleName: String) {
        findViewById<CommonTitleBar>(R.id.title_view).centerTextView.text = titleName
    }

    private fun initListeners() {
        findViewById<CommonTitleBar>(R.id.title_view).leftImageButton.setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.img_delete).setOnClickListener {
            findViewById<EditText>(R.id.edit_text).setText("")
        }

        findViewById<CommonTitleBar>(R.id.title_view).rightTextView.setOnClickListener {
            val text = findViewById<EditText>(R.id.edit_text).text.toString()
            // Empty input is rejected for every type before any type-specific check runs; a failed
            // check shows its toast and returns without finishing, so the user can correct the
            // input.
            if (text.isEmpty()) {
                ToastUtils.toastCenterShort(this, getString(R.string.not_empty))
                return@setOnClickListener
            }
            when (fieldType) {
                "phone_number" -> {
                    checkPhoneInput(text)
                }

                "bio" -> {
                    checkBioInput(text)
                }

                "email" -> {
                    checkEmailInput(text)
                }

                "name", "nick_name" -> {
                    checkNameInput(text)
                }

                else -> {
                    setFieldResult(text)
                }
            }
        }

        findViewById<TextView>(R.id.tv_code).setOnClickListener {
            // Passes selectedIndex so the sheet reopens on the entry picked last.
            mSelectionBottomSheet?.show(supportFragmentManager, TAG, selectedIndex)

        }
    }

    fun initBottomSheet(countryCodes: List<String>?) {
        countryCodes?.let {
            mSelectionBottomSheet = ClassSelectionBottomSheet.newInstance(it)
            mSelectionBottomSheet?.setOnBottomSheetClickListener(object :
                ClassSelectionBottomSheet.OnBottomSheetClickListener {
                override fun onItemClick(itemIndex: Int) {
                    // Negative indexes are ignored. When the matcher finds no code in the chosen
                    // entry, the sheet still closes and selectedIndex is updated, but the label
                    // keeps its old code.
                    if (itemIndex >= 0) {
                        mSelectionBottomSheet?.dismiss()
                        selectedIndex = itemIndex
                        val countryCodeMatcher =
                            MatchUtil.getCountryCodeMatcher(it[selectedIndex])
                        if (countryCodeMatcher.find()) {
                            selectedCountryCode = countryCodeMatcher.group()
                            findViewById<TextView>(R.id.tv_code).text = selectedCountryCode
                        }
                    }
                }
            })
        }

    }

    private fun checkPhoneInput(text: String) {
        if (isPhone(text)) {
            // Rebuilds the value as label text, a space, then the number, which is the same form
            // initData splits on a space.
            setFieldResult(findViewById<TextView>(R.id.tv_code).text.toString() + " " + text)
        }
    }

    private fun checkBioInput(text: String) {
        if (isBioValide(text)) {
            setFieldResult(text)
        }
    }

    private fun checkEmailInput(text: String) {
        if (StringUtil.isEmailValide(text, this)) {
            setFieldResult(text)
        }
    }

    private fun checkNameInput(text: String) {
        if (isUserNameValide(text)) {
            setFieldResult(text)
        }
    }

    private fun setFieldResult(text: String) {
        // An unchanged value finishes without calling setResult, so the caller receives Android's
        // default RESULT_CANCELED instead of an update.
        if (TextUtils.equals(text, fieldValue)) {
            finish()
            return
        }
        val intent = Intent()
        intent.putExtra("field_type", fieldType)
        intent.putExtra("field_value", text)
        // The caller reads the "field_type" and "field_value" extras.
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Shows the not_special toast when MatchUtil rejects the number, so the caller only needs to
     * act on the returned flag.
     */
    private fun isPhone(text: String): Boolean {
        if (!MatchUtil.isPhone(text)) {
            ToastUtils.toastCenterShort(this, getString(R.string.not_special))
            return false
        } else {
            return true
        }
    }

    private fun isBioValide(text: String): Boolean {
        // Bio input is checked for emoji only; it has no length limit, unlike names.
        if (MatchUtil.hasEmoji(text)) {
            ToastUtils.toastCenterShort(this, getString(R.string.not_special))
            return false
        }
        return true
    }

    private fun isUserNameValide(text: String): Boolean {
        if (MatchUtil.hasEmoji(text)) {
            ToastUtils.toastCenterShort(this, getString(R.string.not_special))
            return false
        }
        // Accepts 2 to 18 characters inclusive, counted in UTF-16 units: "A" fails, while an
        // 18-character name passes.
        if (text.length < 2 || text.length > 18) {
            ToastUtils.toastCenterShort(this, getString(R.string.length_limit))
            return false
        }
        return true
    }
}
