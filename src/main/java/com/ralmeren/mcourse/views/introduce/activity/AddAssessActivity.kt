/*
 * Collects a reply text and hands it back to the caller as the "response_result" extra with
 * RESULT_OK. A draft is kept in SharedPreferences under a key built from the course id. onCreate
 * loads the draft into the edit box, and leaving by back writes the trimmed text again, so an
 * unfinished reply survives reopening. The send button turns on for any text, but a reply is
 * returned only when its trimmed length is at least five.
 */
package com.ralmeren.mcourse.views.introduce.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.EditText

import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.mcourse.R
import com.ralmeren.utils.other.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_add_assess.*

class AddAssessActivity : BaseAppActivity() {
    // Read from the "edxCourseId" extra; it forms the draft key, and when it is null the draft is
    // never saved.
    private var courseId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before initView so buildSaveKey has the id when the draft is restored.
        courseId = intent?.getStringExtra("edxCourseId")
        setContentView(R.layout.activity_add_assess)
        StatusBarCompat.setLightStatusBar(window, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }
        initView()
        initListeners()
    }

    private fun initView() {
        findViewById<EditText>(R.id.edit_text).requestFocus()
        // Starts disabled; the watcher turns it on for any non-empty text, even whitespace, which
        // addEvaluationResponse then refuses.
        tv_send.isEnabled = false
        edit_text.addTextChangedListener(object:SimpleTextWatcher(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val size = s?.length ?: 0
                tv_send.isEnabled = size >= 1
            }
        })
        // Restored after the watcher is attached, so setText enables send for a non-empty draft.
        val replyContent = SharedPreferencesUtil.getString(this, buildSaveKey())
        if (replyContent != null) {
            edit_text.setText(replyContent)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    private fun initListeners() {
        place_holder.setOnClickListener {
            onBackPressed()
        }
        tv_send.setOnClickListener {
            addEvaluationResponse()
        }
    }

    private fun addEvaluationResponse() {
        val comment = edit_text.text.trim().toString()
        // For example, "  abc  " trims to 3 characters, so a toast is shown and the activity stays
        // open.
        if (comment.length < 5) {
            ToastUtils.toastShort(this, getString(R.string.ten_at_least))
            return
        }
        val data = Intent()
                .putExtra("response_result", comment)
        setResult(Activity.RESULT_OK, data)
        // Finishing here skips saveCommentContentBeforeLeave, so the stored draft remains until
        // the caller clears it.
        finish()
    }

    override fun onBackPressed() {
        // Saved before super, because super.onBackPressed finishes the activity.
        saveCommentContentBeforeLeave()
        super.onBackPressed()
    }

    private fun saveCommentContentBeforeLeave() {
        if (courseId == null)
            return
        val comment = edit_text.text.trim().toString()
        SharedPreferencesUtil.putString(this, buildSaveKey(), comment)
    }

    private fun buildSaveKey(): String {
        // For example, course id "c1" gives "reply_comment_keyc1", the same key
        // AssessMessageActivity clears after posting.
        return "reply_comment_key" + courseId
    }

    override fun enterTransition() {}

    override fun exitTransition() {}
}
