package com.ralmeren.mexam.paper.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.paper.widget.contractor.ISubjectOptionView

/**
 * Answer area of a question type the app cannot answer (programming and other types): a notice
 * only, nothing to select or type.
 */
class NotSupportOptionView : FrameLayout, ISubjectOptionView {

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    override fun initViews() {
        val notice = TextView(context)
        notice.setText(R.string.exam_subject_not_support)
        notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        notice.setTextColor(ContextCompat.getColor(context, R.color.x8A8A8A))
        val padding = (16 * resources.displayMetrics.density).toInt()
        notice.setPadding(padding, padding, padding, padding)
        addView(notice, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun getView(): View = this

    override fun haveOptions(): Boolean = false

    override fun setPaperStatus(paperStatus: PaperStatus) {
    }

    override fun onDestroy() {
    }
}
