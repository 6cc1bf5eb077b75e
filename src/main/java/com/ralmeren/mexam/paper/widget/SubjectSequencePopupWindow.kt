/*
 * Shows a full-window answer card for an exam paper: a seven-column grid of subjects, a status
 * legend with counts, a countdown text and a submit control. Callers set paperStatus (and
 * optionally the two listeners) and then call setSubjects, which builds the grid adapter and fills
 * the legend and counts. Each fill checks paperStatus to choose between in-exam wording (answered,
 * pending, unanswered) and result wording (right, wrong, not done). refreshCardStatus redraws the
 * same adapter and counts, and setBottomSubmitStyle swaps the submit text for a spinner while a
 * request runs.
 */
package com.ralmeren.mexam.paper.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.SubjectStatus
import com.ralmeren.mexam.paper.adapter.PaperSubjectSequenceCardAdapter
import com.wang.avi.AVLoadingIndicatorView

class SubjectSequencePopupWindow(context: Activity) : PopupWindow(context) {

    var paperStatus: PaperStatus? = null

    private var sequenceAdapter: PaperSubjectSequenceCardAdapter? = null

    var onItemClickListener: PaperSubjectSequenceCardAdapter.OnItemClickListener? = null

    var bottomSubmitClickListener: OnBottomSubmitClickListner? = null

    /**
     * Holds the constructor's Activity; setSubjects asserts it non-null with !!, so it must not be
     * cleared before then.
     */
    var context: Activity? = null

    /**
     * Every view lookup goes through this inflated layout, so each update does nothing for an id
     * that is not in it.
     */
    var rootView: View? = null

    init {
        this.context=context
        //设置背景颜色透明
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //设置填充布局
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        //设置是否弹出软键盘
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        //设置菜单是否能够获取焦点
        isFocusable = true
        //设置点击菜单外是否会消失
        isOutsideTouchable = true
        //设置mcontentView
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_exam_paper_answer_card, null, false)
        // Inflated without a parent, so the popup's own MATCH_PARENT size decides the content's
        // extent.
        contentView = rootView
        // 返回
        rootView?.findViewById<Button>(R.id.poptitleLeft)?.setOnClickListener(object : View.OnClickListener {
            // 隐藏PopupWindow
            override fun onClick(view: View?) {
                this@SubjectSequencePopupWindow.dismiss()
            }
        })

        // 标题
        rootView?.findViewById<TextView>(R.id.poptitleCenter)?.text = context.resources.getString(R.string.exam_answer_card)

        // 提交按钮
        rootView?.findViewById<RelativeLayout>(R.id.lly_submit_exam)?.setOnClickListener(object : View.OnClickListener {
            // The container and its text both forward to the same listener, so a tap on either
            // submits; nothing happens while the listener is null.
            override fun onClick(view: View?) {
                bottomSubmitClickListener?.onSubmitClick()
            }

        })
        rootView?.findViewById<TextView>(R.id.tvw_submit_exam)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                bottomSubmitClickListener?.onSubmitClick()
            }

        })
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        // Width and height are set again after the call to super.
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    fun setSubjects(subjects: List<SubjectStatus>?) {
        // Does nothing unless paperStatus was assigned first; any earlier adapter stays in the
        // grid.
        if (subjects != null && paperStatus != null) {
            sequenceAdapter = PaperSubjectSequenceCardAdapter(this.context!!, paperStatus!!, subjects)
            sequenceAdapter?.paperStatus = paperStatus!!
            rootView?.findViewById<RecyclerView>(R.id.pop_gv_examcard)?.layoutManager = GridLayoutManager(context, SPAN_COUNT)
            rootView?.findViewById<RecyclerView>(R.id.pop_gv_examcard)?.adapter = sequenceAdapter
            // The listener is copied to the adapter only here, so one assigned after this call has
            // no effect until setSubjects runs again.
            onItemClickListener?.apply {
                sequenceAdapter?.onItemClickListener = this
            }
            showSubjectStatusFlag()
            showSubjectStatusCount(paperStatus!!)
        }
    }

    private fun showSubjectStatusFlag() {
        // True only when both flags are false, and a null paperStatus counts as false for each;
        // e.g. showPaperResult false and showExamResultAfterConfirm true gives false, so the
        // right/wrong icons are shown.
        val notShowResult = !(paperStatus?.showPaperResult() ?: false) && !(paperStatus?.showExamResultAfterConfirm() ?: false)

        // 做对/已答
        rootView?.findViewById<ImageView>(R.id.imgStatusLeft)?.setBackgroundResource(
                if (notShowResult) R.drawable.bg_exam_yida else R.drawable.bg_exam_right
        )

        // 做错/存疑
        rootView?.findViewById<ImageView>(R.id.imgStatusMiddle)?.setBackgroundResource(
                if (notShowResult) R.drawable.bg_exam_cunyi else R.drawable.bg_exam_wrong
        )
        // 未做
        rootView?.findViewById<ImageView>(R.id.imgStatusRight)?.setBackgroundResource(
                R.drawable.bg_exam_weida
        )
    }

    private fun showSubjectStatusCount(paperStatus: PaperStatus) {
        val showPaperResult = paperStatus.showPaperResult()
        // This is the negation of notShowResult, so the count texts always match the legend icons.
        if (showPaperResult || paperStatus.showExamResultAfterConfirm()) {
            showSubjectStatusCountInResutl(paperStatus)
        } else {
            showSubjectStatusCountInExam(paperStatus)
        }
        // Only showPaperResult hides the countdown and submit areas; with just
        // showExamResultAfterConfirm true, result counts appear while both stay visible.
        setLastTimeVisiblity(showPaperResult)
        setSubmitVisiblity(showPaperResult)
    }

    fun refreshCardStatus() {
        sequenceAdapter?.notifyDataSetChanged()
        showSubjectStatusFlag()
        // Throws if paperStatus is null; if setSubjects has not built an adapter yet, only the
        // legend and counts are refreshed.
        showSubjectStatusCount(paperStatus!!)
    }

    fun refreshCountDownText(strTime: String) {
        // The caller passes already formatted text; nothing is formatted here.
        rootView?.findViewById<TextView>(R.id.v2_course_list_tv2_pop)?.text = strTime
    }

    fun setBottomSubmitStyle(inRequest: Boolean) {
        // Both submit views are disabled during a request, so neither can fire onSubmitClick again
        // until this is called with false.
        rootView?.findViewById<RelativeLayout>(R.id.lly_submit_exam)?.isEnabled = !inRequest
        rootView?.findViewById<TextView>(R.id.tvw_submit_exam)?.isEnabled = !inRequest
        rootView?.findViewById<AVLoadingIndicatorView>(R.id.loading_spinner)?.visibility =
                if (inRequest){
                   View.VISIBLE
                } else {
                   View.GONE
                }
        // INVISIBLE rather than GONE keeps the text's space, so the layout holds its size while
        // the spinner shows.
        rootView?.findViewById<TextView>(R.id.tvw_submit_exam)?.visibility =
                if (inRequest){
                    View.INVISIBLE
                }else{
                    View.VISIBLE
                }

    }

    /**
     * A null resultCount passes null as the format argument of each string.
     */
    private fun showSubjectStatusCountInResutl(paperStatus: PaperStatus) {
        // 做对数
        rootView?.findViewById<TextView>(R.id.tvStatusLeft)?.text = context?.resources?.getString(
                R.string.exam_true_count,
                paperStatus.resultCount?.rightCount
        )

        // 做错数
        rootView?.findViewById<TextView>(R.id.tvStatusMiddle)?.text = context?.resources?.getString(
                R.string.exam_false_count,
                paperStatus.resultCount?.wrongCount
        )

        // 未做数目
        rootView?.findViewById<TextView>(R.id.tvStatusRight)?.text = context?.resources?.getString(
                R.string.exam_not_count,
                paperStatus.resultCount?.notCount
        )
    }

    /**
     * Mirrors the result version but reads answerCount, pairing done, wait and not counts with the
     * left, middle and right slots.
     */
    private fun showSubjectStatusCountInExam(paperStatus: PaperStatus) {

        // 已答数
        rootView?.findViewById<TextView>(R.id.tvStatusLeft)?.text = context?.resources?.getString(
                R.string.exam_subject_answered,
                paperStatus.answerCount?.doneCount
        )

        // 待定数
        rootView?.findViewById<TextView>(R.id.tvStatusMiddle)?.text = context?.resources?.getString(
                R.string.exam_subject_answer_wait,
                paperStatus.answerCount?.waitCount
        )

        // 未答数
        rootView?.findViewById<TextView>(R.id.tvStatusRight)?.text = context?.resources?.getString(
                R.string.exam_subject_answer_not,
                paperStatus.answerCount?.notCount
        )
    }

    /**
     * Shown during the exam and hidden when the paper result is displayed.
     */
    private fun setLastTimeVisiblity(showResult: Boolean) {
        rootView?.findViewById<LinearLayout>(R.id.pop_mine_download_lay)?.visibility = if (showResult) View.GONE else View.VISIBLE
    }

    private fun setSubmitVisiblity(showResult: Boolean) {
        rootView?.findViewById<RelativeLayout>(R.id.lly_submit_exam)?.visibility = if (showResult) View.GONE else View.VISIBLE
    }

    /**
     * Implemented by the caller to start the submission; called from both the submit container and
     * its text.
     */
    interface OnBottomSubmitClickListner {

        fun onSubmitClick()
    }

    companion object {


        /**
         * Number of grid columns in the answer card.
         */
        const val SPAN_COUNT: Int = 7
    }
}
