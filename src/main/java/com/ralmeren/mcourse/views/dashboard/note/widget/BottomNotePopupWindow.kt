/*
 * A full-screen popup for adding a new note or editing an existing one, with a text field and a
 * space-separated tag field. Callers first call one of the two setUp overloads to load the note,
 * then call show. show uses adjust-resize for the soft keyboard, tints the status bar when the
 * context is an Activity, and asks for the keyboard after 100 ms. The send button and the mask
 * view both end in the overridden dismiss, which copies text and tags into the note and passes it
 * to the listener with the send and edit flags.
 */
package com.ralmeren.mcourse.views.dashboard.note.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.huawei.common.base.model.other.NoteItem
import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.dashboard.note.listener.OnEditDismissListener
import com.ralmeren.utils.base.DateUtil

class BottomNotePopupWindow(
    private val ctx: Context?,
    private val listener: OnEditDismissListener?
) : PopupWindow(ctx) {
    /**
     * The note being filled in. Each setUp replaces it, and dismiss writes the text and tags into
     * it just before the listener receives it.
     */
    private var noteItem: NoteItem = NoteItem()

    private var isEdit: Boolean = false

    /**
     * Set only by the send button, after its blank-text check passes. dismiss resets it, so a
     * later close through the mask reports false.
     */
    private var clickSend: Boolean = false

    private var edit: EditText?

    private var editTag: EditText?

    private var send: TextView?

    private var tvType: TextView?

    private var mask: View?

    private var tvPosition: TextView?

    fun setUp(blockId: String?, positionStr: String?, noteType: String?) {
        // A new item is created here so that text or tags written by an earlier dismiss do not
        // carry into the new note.
        noteItem = NoteItem()
        noteItem.usageId = blockId
        noteItem.quote = positionStr
        edit?.setText("")
        editTag?.setText("")
        isEdit = false
        send?.text = ctx?.getString(R.string.add)
        tvType?.text = ctx?.getString(R.string.add_note)
        // PDF notes format the raw position into the pdf_position string. Other types parse it as
        // a long, with 0L as the fallback argument, and show it through DateUtil.getTime.
        if (noteType == "note_type_pdf") {
            tvPosition?.text = String.format(ctx?.getString(R.string.pdf_position) ?: "", positionStr)
        } else {
            val time = DateUtil.getTime(NumberHelper.parseLong(positionStr, 0L))
            tvPosition?.text = time
        }
    }

    /**
     * Loads an existing note and shows its text and tags. The caller's isEdit value is passed back
     * unchanged to the listener on dismiss.
     */
    fun setUp(noteItem: NoteItem, noteType: String?, isEdit: Boolean) {
        this.noteItem = noteItem
        this.isEdit = isEdit
        tvType?.text = ctx?.getString(R.string.edit_note)
        send?.text = ctx?.getString(R.string.sure)
        if (noteType == "note_type_pdf") {
            tvPosition?.text = String.format(ctx?.getString(R.string.pdf_position) ?: "", noteItem.quote)
        } else {
            val time = DateUtil.getTime(NumberHelper.parseLong(noteItem.quote, 0L))
            tvPosition?.text = time
        }
        edit?.setText(noteItem.text)
        // Tags are joined with single spaces
        var res = ""
        noteItem.tags?.forEachIndexed { index, item ->
            res += item
            // A space is added only when another tag follows, so there is no trailing space. For
            // example, ["x","y","z"] becomes "x y z".
            if (index + 1 < (noteItem.tags?.size ?: 0)) {
                res += " "
            }
        }
        editTag?.setText(res)
    }

    init {
        noteItem = NoteItem()
        // Width and height fill the screen, so the mask view covers everything outside the edit
        // area, and tapping it closes the popup.
        setBackgroundDrawable(ColorDrawable(0))
        this.contentView = View.inflate(ctx, R.layout.layout_note_bottom_edit, null)
        width = ViewGroup.LayoutParams.FILL_PARENT
        height = ViewGroup.LayoutParams.FILL_PARENT
        isFocusable = true
        isOutsideTouchable = true
        edit = contentView.findViewById(R.id.edit_text)
        editTag = contentView.findViewById(R.id.et_tag)
        send = contentView.findViewById(R.id.tv_send)
        mask = contentView.findViewById(R.id.place_holder)
        tvPosition = contentView.findViewById(R.id.tv_position)
        tvType = contentView.findViewById(R.id.tv_type)
        // Text that is empty after trimming shows a toast and leaves the popup open. Only
        // non-blank text marks the close as a send.
        send?.setOnClickListener {
            val text = edit?.text.toString()
            if (text.trim().isEmpty()) {
                ToastUtils.toastCenterShort(ctx, ctx?.getString(R.string.not_empty))
                return@setOnClickListener
            }
            clickSend = true
            dismiss()
        }
        // Keeps the send button's state in step with every edit to the note text.
        edit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                updateSentBtnStatus(s)

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        mask?.setOnClickListener {
            dismiss()
        }
    }

    fun show(parent: View) {
        // The second assignment overwrites the first, so adjust-resize is the mode in effect when
        // the popup shows.
        softInputMode = SOFT_INPUT_STATE_UNCHANGED
        softInputMode = SOFT_INPUT_ADJUST_RESIZE

        // Sets the button state from the current text before the popup appears.
        updateSentBtnStatus(edit?.text)
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
        updateStatusBarColor(isShowed = true)

        // The keyboard request is posted 100 ms after showAtLocation rather than made at once.
        contentView.postDelayed(
            {
                (ctx?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                    edit,
                    0
                )
            },
            100
        )

    }

    /**
     * The button is enabled only when the trimmed text is non-empty. For example, "  " disables it
     * and dims it to alpha 0.37.
     */
    private fun updateSentBtnStatus(editable: Editable?) {
        val text = editable.toString()
        if (text.trim().isNotEmpty()) {
            send?.isEnabled = true
            send?.alpha = 1f
        } else {
            send?.isEnabled = false
            send?.alpha = 0.37f
        }
    }

    /**
     * Does nothing unless ctx is an Activity. Showing uses the half_transport color, and closing
     * uses transparent.
     */
    private fun updateStatusBarColor(isShowed: Boolean) {
        val activity = ctx as? Activity
        activity?.let {
            val window = it.window
            window.statusBarColor = if (isShowed)
                ContextCompat.getColor(it, R.color.half_transport)
            else
                ContextCompat.getColor(it, R.color.transparent)
        }
    }

    /**
     * The parent closes the window first, then the status bar color is restored, and then the
     * fields are collected. For example, a tag field of "a  b" gives ["a","b"].
     */
    override fun dismiss() {
        super.dismiss()
        updateStatusBarColor(isShowed = false)
        // An empty tag field or repeated spaces give empty pieces, which are dropped.
        val tags = editTag?.text.toString().split(" ").filter { it.isNotEmpty() }
        val text = edit?.text.toString()
        noteItem.text = text
        noteItem.tags = tags
        listener?.onDismissed(noteItem, clickSend, isEdit)
        // Reset after the listener call, so the next show starts as a cancel unless send is
        // pressed.
        clickSend = false
    }
}
