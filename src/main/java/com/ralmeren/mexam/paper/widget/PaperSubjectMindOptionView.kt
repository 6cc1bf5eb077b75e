/*
 * Hosts a single text field for a free-text answer, inflated from paper_view_option_text in
 * initViews. initViews also installs an input filter that turns away any insert containing a
 * character the emoji pattern matches. fillMindResult makes the field editable and attaches the
 * watcher only when the status from setPaperStatus enables options. It locks the field otherwise,
 * and does neither when no status was set. From then on, each change is cut to 1999 characters by
 * checkContentIsOverMax and passed to textChangerListener.
 */
package com.ralmeren.mexam.paper.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.huawei.common.library.listener.TextWatcherWrapper
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.paper.widget.contractor.ISubjectOptionMindView

import kotlinx.android.synthetic.main.paper_view_option_text.view.*

import java.util.regex.Pattern

/**
 * @description 思考题作答区域
 */
@SuppressLint("ViewConstructor")
class PaperSubjectMindOptionView : FrameLayout, ISubjectOptionMindView {
    /**
     * Stays null until setPaperStatus, and fillMindResult skips the edit-state setup while it is
     * null.
     */
    private var paperStatus: PaperStatus? = null
    private var mRootView: View? = null

    /**
     * 跟踪用户输入的变化
     */
    interface OnTextChangerListener {

        /**
         * 文字变化
         *
         * @param content 当前内容
         */
        fun onTextChange(content: String?)
    }

    var textChangerListener: OnTextChangerListener? = null
    /**
     * Set by fillMindResult and then by each text change, at most 1999 characters once set by the
     * watcher.
     */
    private var userMindContent: String? = null
    /**
     * Text of the field as it was just before the latest change, written in beforeTextChanged.
     */
    private var beforeInputContent = ""

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    override fun fillMindResult(mindResult: String?) {
        userMindContent = mindResult
        paperStatus?.run {
            if (enableOptions()) {
                // The watcher is attached before the text is set below, so loading the result also
                // reports it to textChangerListener.
                mRootView?.et_mind_content?.addTextChangedListener(editWather)
                mRootView?.et_mind_content?.setBackgroundResource(R.drawable.bg_exam_mind)
                mRootView?.et_mind_content?.isFocusableInTouchMode = true
                mRootView?.et_mind_content?.isEnabled = true
            } else {
                // The int overload of setFocusable needs API 26, so older versions rely only on
                // the two lines that follow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mRootView?.et_mind_content?.setFocusable(View.NOT_FOCUSABLE)
                }
                mRootView?.et_mind_content?.isFocusableInTouchMode = false
                mRootView?.et_mind_content?.isEnabled = false
                mRootView?.et_mind_content?.setBackgroundResource(R.drawable.bg_exam_see_mind)
            }
        }
        mRootView?.et_mind_content?.setTextColor(ContextCompat.getColor(context, R.color.x333333))
        // A null result shows as an empty field.
        mRootView?.et_mind_content?.setText(userMindContent ?: "")
        mRootView?.et_mind_content?.hint = ""
    }

    override fun initViews() {
        mRootView = LayoutInflater.from(context).inflate(R.layout.paper_view_option_text, this, false)
        addView(mRootView)
        // The layout must contain et_mind_content; if it does not, the non-null assertion throws
        // during construction.
        setEtFilter(mRootView?.et_mind_content!!)
    }

    override fun getView(): View = this

    override fun setPaperStatus(paperStatus: PaperStatus) {
        this.paperStatus = paperStatus
    }

    /**
     * 检查当前内容是否超过最大字符数
     *
     * @param content 当前内容
     */
    fun checkContentIsOverMax(content: String): String {
        var result = content
        // For example, 2500 characters give the first 1999 plus a toast, and exactly 1999 pass
        // unchanged. Only the returned string is cut; the field's text is left as typed.
        if (result.length > 1999) {
            result = result.substring(0, 1999)
            ToastUtils.toastShort(context, R.string.edit_content_more)
        }
        return result
    }

    private val editWather: TextWatcher = object : TextWatcherWrapper() {
        /**
         * This method is called to notify you that, within `s`,
         * the `count` characters beginning at `start`
         * have just replaced old text that had length `before`.
         * It is an error to attempt to make changes to `s` from
         * this callback.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The listener receives the trimmed content, not the raw field text.
            userMindContent = checkContentIsOverMax(s.toString())
            textChangerListener?.onTextChange(userMindContent)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            super.beforeTextChanged(s, start, count, after)
            beforeInputContent = s.toString()
            // Start offset of the change about to happen.
            beforeStartIndex = start
        }
    }

    private var beforeStartIndex = 0

    private fun setEtFilter(et: EditText?) {
        et ?: return
        // Assigning the array replaces any filters the field had before.
        et.filters = arrayOf(
            InputFilter { source, start, end, dest, dstart, dend ->
                // 表情包正则判断
                val emojiPattern = Pattern.compile(
                    "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|"
                            + "[\\u2600-\\u27ff]|[\\ud83e\\udd00-\\ud83e\\uddff]|[\\u2300-\\u23ff]|[\\u2500-\\u25ff]|"
                            + "[\\u2b00-\\u2bff]|[\\u2d06]|[\\u3030]|[\\u00a9\\u00ae]"
                )
                val emojiMatcher = emojiPattern.matcher(source)
                // Returning "" drops the whole inserted source, so pasting ordinary text together
                // with one matching character inserts nothing. Returning null keeps the input as
                // typed.
                if (emojiMatcher.find()) {
                    ToastUtils.toastShort(context, resources.getString(R.string.exam_edit_do_not_support_emoji))
                    ""
                } else null
            }
        )
    }

    override fun haveOptions(): Boolean = true

    override fun onDestroy() {}
}
