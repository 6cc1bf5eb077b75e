/*
 * Builds the numbered subject tiles for a plain list widget, one tile per SubjectStatus, and
 * inflates a new layout on every call with no view reuse. getView writes the 1-based number, sets
 * the tile background from the currentSubject flag, and sets the text color from either the result
 * status or the answer status, depending on what paperStatus reports. refreshCurrentIndex changes
 * the caller's SubjectStatus objects in place, so that only the entry at the given index is
 * flagged current, and then asks the widget to redraw.
 */
package com.ralmeren.mexam.paper.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.SubjectStatus

class PaperSubjectSequenceAdapter(var context: Context,
                                  var paperStatus: PaperStatus,
                                  var subjects: List<SubjectStatus>): BaseAdapter() {

    /**
     * convertView is ignored, so a fresh layout is inflated on every call; a position at or past
     * subjects.size returns the inflated tile with no number or colors applied.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // 切换题目的小圆圈
        val view = LayoutInflater.from(context).inflate(R.layout.item_exam_subject_squence, parent, false)
        if (position < subjects.size) {
            val subjectStatus= subjects[position]
            // The shown number is the position plus one, so position 0 reads "1".
            view.findViewById<TextView>(R.id.tvw_sequence).text = "${position + 1}"
            setCurrentBackground(subjectStatus, view.findViewById(R.id.tvw_sequence))
            setSequenceStatus(view.findViewById(R.id.tvw_sequence), subjectStatus)
        }
        return view
    }

    /**
     * Unlike getView, this throws for an index outside the list.
     */
    override fun getItem(position: Int): Any {
        return subjects[position]
    }

    override fun getCount(): Int {
        return subjects.size
    }

    /**
     * The background comes from a color resource, not a drawable, so only the current tile stands
     * out and status is shown by text color alone.
     */
    private fun setCurrentBackground(subjectStatus: SubjectStatus, tvSequence: TextView) {
        if (subjectStatus.currentSubject) {
            tvSequence.setBackgroundResource(R.color.exam_subject_sequence_current)
        } else {
            tvSequence.setBackgroundResource(R.color.exam_subject_sequence_normal)
        }
    }

    /**
     * When the paper shows results, either directly or after confirmation, the color reflects
     * right or wrong; otherwise it reflects answer progress.
     */
    private fun setSequenceStatus(tvSequence: TextView, subjectStatus: SubjectStatus) {
        if (paperStatus.showPaperResult() || paperStatus.showExamResultAfterConfirm()) {
            setSequenceResultStatus(tvSequence, subjectStatus)
        } else {
            setSequenceAnswerStatus(tvSequence, subjectStatus)
        }
    }

    /**
     * Any status value other than the three named constants gets the not-answered color.
     */
    private fun setSequenceAnswerStatus(tvSequence: TextView, subjectStatus: SubjectStatus) {
        // answer status: 0 = not answered, 1 = done, 2 = wait
        val resolveColor = when(subjectStatus.subjectAnswerStatus) {
            SubjectStatus.ANSWER_STATUS_NOT ->  R.color.subject_answer_status_not
            SubjectStatus.ANSWER_STATUS_WAIT -> R.color.subject_answer_status_wait
            SubjectStatus.ANSWER_STATUS_DONE -> R.color.subject_answer_status_done
            else -> R.color.subject_answer_status_not

        }
        tvSequence.setTextColor(ContextCompat.getColor(context, resolveColor))
    }

    /**
     * Any status value other than the three named constants gets the not-judged color.
     */
    private fun setSequenceResultStatus(tvSequence: TextView, subjectStatus: SubjectStatus) {
        // result status: 0 = not judged, 1 = wrong, 2 = right
        val resolveColor = when(subjectStatus.subjectResultStatus) {
            SubjectStatus.RESULT_STATUS_NOT -> R.color.subject_result_status_not
            SubjectStatus.RESULT_STATUS_RIGHT -> R.color.subject_result_status_right
            SubjectStatus.RESULT_STATUS_WRONG -> R.color.subject_result_status_wrong
            else -> R.color.subject_result_status_not
        }
        tvSequence.setTextColor(ContextCompat.getColor(context, resolveColor))
    }

    /**
     * Every other entry is set to false, so an index outside 0 until size leaves no subject
     * current; notifyDataSetChanged makes the widget call getView again for the visible tiles.
     */
    fun refreshCurrentIndex(position: Int) {
        subjects.forEachIndexed { index, subjectStatus ->
            subjectStatus.currentSubject = (position == index)
        }
        notifyDataSetChanged()
    }

    /**
     * Every item reports -1, so the adapter gives no distinct ids.
     */
    override fun getItemId(position: Int): Long {
        return -1
    }

}
