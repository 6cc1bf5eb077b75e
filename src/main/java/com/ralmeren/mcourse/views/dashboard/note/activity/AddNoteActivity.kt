/*
 * Screen for writing a new note, or editing an existing one, at a position passed in by the
 * caller. It hands the outcome back through setResult. onCreate calls initData, initView and
 * initListeners in that order, because initView reads the positionStr that initData sets. When the
 * note is sent, edit mode returns the changed NoteItem under "note_item". Create mode returns
 * "note_position" and "note_content" instead.
 */
package com.ralmeren.mcourse.views.dashboard.note.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.huawei.common.base.EdxBaseActivity
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.ralmeren.mcourse.R
import com.huawei.common.base.model.other.NoteItem
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.other.NumberHelper
import com.ralmeren.utils.other.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_add_note.*
import java.io.Serializable

class AddNoteActivity : EdxBaseActivity() {
    private var courseId: String? = null
    /**
     * Set from "is_edit_note"; decides which extras addNote puts in the result.
     */
    private var isEditeNote: Boolean = false
    private var noteItem: NoteItem? = null
    /**
     * Kept as a string; shown in the label and echoed back unchanged when creating.
     */
    private var positionStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        courseId = intent?.getStringExtra("course_id")
        setContentView(R.layout.activity_add_note)

        StatusBarCompat.setLightStatusBar(window, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = android.graphics.Color.TRANSPARENT
        }
        initData()
        initView()
        initListeners()
    }

    fun initData() {

        positionStr = intent.getStringExtra("note_position")
        isEditeNote = intent.getBooleanExtra("is_edit_note", false)
        if (isEditeNote) {
            noteItem = intent.getSerializableExtra("note_item") as NoteItem?
            edit_text.setText(noteItem?.text)
            tv_send.text = getString(R.string.label_ok)
        }
    }

    private fun initView() {
        edit_text.requestFocus()
        tv_send.isEnabled = false
        edit_text.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s?.length ?: 0
                // Any non-empty text enables send, even whitespace only; addNote trims and rejects
                // blank input.
                tv_send.isEnabled = (length >= 1)
            }
        })
        val type = intent.getStringExtra("note_type")
        if (type == "note_type_pdf") {
            tv_position.text = String.format(getString(R.string.pdf_position), positionStr)
        } else {
            // 0L is passed as the fallback value when positionStr is given to
            // NumberHelper.parseLong.
            val position = NumberHelper.parseLong(positionStr, 0L)
            val positionTime = DateUtil.getTime(position)
            tv_position.text = positionTime
        }
    }

    override fun finish() {
        super.finish()
        // Zero for both animations removes the exit transition.
        overridePendingTransition(0, 0)
    }

    private fun initListeners() {
        place_holder.setOnClickListener {
            onBackPressed()
        }
        tv_send.setOnClickListener {
            addNote()
        }
    }

    private fun addNote() {
        // The trimmed text is what gets stored in the note or returned.
        val text = edit_text.text.toString().trim()
        if (text.isEmpty()) {
            ToastUtils.toastShort(this, getString(R.string.not_empty))
        } else {
            if (isEditeNote) {
                // Without a note item in edit mode, no result is set, so the caller receives
                // RESULT_CANCELED.
                if (noteItem != null) {
                    noteItem!!.text = text
                    val intent = Intent()
                    intent.putExtra("note_item", noteItem as Serializable?)
                    setResult(RESULT_OK, intent)
                }
            } else {
                val intent = Intent()
                intent.putExtra("note_position", positionStr)
                intent.putExtra("note_content", text)
                setResult(RESULT_OK, intent)
            }
            finish()
        }
    }

}
