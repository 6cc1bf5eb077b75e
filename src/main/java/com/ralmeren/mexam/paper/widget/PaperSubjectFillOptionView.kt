/*
 * Shows one input row per blank of a fill-in subject, and each row has a number label, a text
 * field and a clear button. setPaperStatus has to run before fillOptions, because fillOptions
 * reads the exam flags it sets to decide whether the rows can be edited. When a row is typed in or
 * cleared, its text is written into answers at that row's index and updateEditState is called.
 * updateEditState refreshes that row's enabled state and clear button, then passes all answers,
 * joined with "|||", to the callback from setTextChangeWatcher. setAnswerDone goes through the
 * same path with -1 to lock every row.
 */
package com.ralmeren.mexam.paper.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.paper.widget.contractor.ISubjectOptionFillView

class PaperSubjectFillOptionView : LinearLayout, ISubjectOptionFillView {

    //手动输入答案布局
    private var isInExam: Boolean = false
    private var isShowResultAfterConfirm: Boolean = false
    private var isEditable: Boolean = false
    /**
     * Holds the row views in blank order, so index i here matches answers[i].
     */
    private val editList = arrayListOf<View>()
    /**
     * Holds one string per blank, index-aligned with editList, and is the source of the joined
     * value sent to the watcher.
     */
    private val answers = arrayListOf<String>()
    private var textWatcher: ((values: String) -> Unit)? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    override fun initViews() {
        orientation = VERTICAL
    }

    override fun getView(): View {
        return this
    }

    override fun setPaperStatus(paperStatus: PaperStatus) {
        isInExam = paperStatus.enableOptions()
        isShowResultAfterConfirm = paperStatus.showExamResultAfterConfirm()
    }

    override fun haveOptions(): Boolean {
        return false
    }

    override fun fillOptions(subject: PaperSubject) {
        // Outside an exam, rows are never editable. Inside one, an answerStatus of "1" locks them
        // only when results are shown after confirm: for example, "1" with that flag set gives
        // false, while "0" gives true.
        isEditable = isInExam && (subject.answerStatus != "1" || !isShowResultAfterConfirm)
        val blankSize = subject.blankNum
        // For example, "a|||b" with blankNum 3 fills rows with "a", "b" and "" through getOrNull,
        // parts beyond blankNum are dropped, and a null answer leaves every row empty.
        val userOption = subject.subjectiveUserAnswer?.split("|||")
        // A blankNum of zero or less adds no rows and leaves the rows and answers untouched.
        // Otherwise the rows of an earlier fill are replaced, not added to.
        if (blankSize > 0) {
            answers.clear()
            removeAllViews()
            editList.clear()
            repeat(blankSize) {
                val answer = userOption?.getOrNull(it) ?: ""
                answers.add(answer)
                val item = createEditItem(it)
                addView(item)
                editList.add(item)
            }
        }
    }

    private fun createEditItem(position: Int): View {
        // answers must already hold this index; fillOptions adds the entry before calling here.
        val answer = answers[position]
        val no = "(${position + 1})"
        val rootView =
            View.inflate(context, R.layout.item_subject_fill_option_view, null).apply itemView@{
                findViewById<TextView>(R.id.option_no).text = no
                findViewById<EditText>(R.id.fill_edit).apply {
                    // The text is set before the watcher below is attached, so filling rows does
                    // not call updateEditState or the callback.
                    setText(answer)
                    isEnabled = isEditable
                }

                findViewById<ImageView>(R.id.clear_btn).apply {
                    visibility = if (isEditable && answer.isNotBlank()) View.VISIBLE else View.GONE
                    setOnClickListener {
                        answers[position] = ""
                        updateEditState(position)
                        // Setting empty text fires afterTextChanged, which stores "" again and
                        // calls updateEditState a second time.
                        this@itemView.findViewById<EditText>(R.id.fill_edit).setText(null)
                    }
                }

                findViewById<EditText>(R.id.fill_edit).apply {
                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            // A null Editable is stored as an empty string.
                            answers[position] = s?.toString() ?: ""
                            updateEditState(position)
                        }

                    })
                }
            }
        return rootView
    }

    override fun onDestroy() {}

    override fun setAnswerDone() {
        isEditable = false
        // -1 is the marker that updateEditState treats as every row.
        updateEditState(-1)
    }

    fun setTextChangeWatcher(block: (String) -> Unit) {
        textWatcher = block
    }

    /**
     * The clear button's visibility is read from the field's current text, not from answers. With
     * an index outside editList, no row changes, but the callback still runs.
     */
    private fun updateEditState(position: Int) {
        if (position == -1) {
            editList.forEach {
                it.findViewById<EditText>(R.id.fill_edit).apply {
                    isEnabled = isEditable
                    it.findViewById<ImageView>(R.id.clear_btn).apply {
                        visibility =
                            if (isEditable && it.findViewById<EditText>(R.id.fill_edit).text.isNotBlank()) View.VISIBLE else View.GONE
                    }
                }
            }
        } else {
            editList.getOrNull(position)?.findViewById<EditText>(R.id.fill_edit)?.apply {
                isEnabled = isEditable
                editList[position].findViewById<ImageView>(R.id.clear_btn).apply {
                    visibility =
                        if (isEditable && editList[position].findViewById<EditText>(R.id.fill_edit).text.isNotBlank()) View.VISIBLE else View.GONE
                }
            }
        }
        // For example, answers "x", "" and "y" produce "x||||||y".
        textWatcher?.invoke(answers.joinToString("|||"))
    }
}
