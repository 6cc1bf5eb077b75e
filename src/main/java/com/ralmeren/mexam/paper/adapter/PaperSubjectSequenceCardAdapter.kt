/*
 * Shows the same numbered subject tiles in a RecyclerView, where each item's background is a
 * status drawable rather than a current-subject highlight. onCreateViewHolder inflates the card
 * layout and wires the click once per holder; onBindViewHolder writes the 1-based number and then
 * sets both text color and background. Both are chosen from the result status or the answer
 * status, depending on paperStatus. Taps on the number view go to the optional onItemClickListener
 * with the holder's position at the moment of the tap.
 */
package com.ralmeren.mexam.paper.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.SubjectStatus

class PaperSubjectSequenceCardAdapter(var context: Context,
                                      var paperStatus: PaperStatus,
                                      private val subjects: List<SubjectStatus>):
        RecyclerView.Adapter<PaperSubjectSequenceCardAdapter.SequenceViewHolder>() {

    /**
     * The click lambda reads this property when a tap happens, so it can be assigned or replaced
     * after holders already exist.
     */
    var onItemClickListener: OnItemClickListener? = null

    /**
     * This is not part of the RecyclerView contract and throws for an index outside the list.
     */
    fun getItem(position: Int): Any {
        return subjects[position]
    }

    /**
     * It is inner so the click lambda can reach the adapter's listener; adapterPosition is read at
     * tap time, not captured at bind time.
     */
    inner class SequenceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tvw_sequence).setOnClickListener {
                onItemClickListener?.onItemClick(adapterPosition)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SequenceViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_exam_subject_sequence_card,
                parent, false)
        return SequenceViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return subjects.size
    }

    /**
     * Holders are recycled, so every bind must set the number, color and background, or a reused
     * view would keep the previous subject's look; both branches of setSequenceStatus set color
     * and background.
     */
    override fun onBindViewHolder(holder: SequenceViewHolder, position: Int) {
        val subjectStatus = subjects[position]
        holder.itemView.findViewById<TextView>(R.id.tvw_sequence).text = "${position + 1}"

        setSequenceStatus(holder.itemView.findViewById(R.id.tvw_sequence), subjectStatus)
    }

    private fun setSequenceStatus(tvSequence: TextView, subjectStatus: SubjectStatus) {
        if (paperStatus.showPaperResult() || paperStatus.showExamResultAfterConfirm()) {
            setSequenceResultStatus(tvSequence, subjectStatus)
        } else {
            setSequenceAnswerStatus(tvSequence, subjectStatus)
        }
    }

    /**
     * The text color and drawable are picked together as a Pair and destructured; any unlisted
     * status falls back to the not-answered pair.
     */
    private fun setSequenceAnswerStatus(tvSequence: TextView, subjectStatus: SubjectStatus) {
        // answer status: 0 = not answered, 1 = done, 2 = wait
        val (resolveColor, resolveBg) = when(subjectStatus.subjectAnswerStatus) {
            SubjectStatus.ANSWER_STATUS_NOT -> Pair(R.color.subject_answer_status_not, R.drawable.bg_subject_answer_status_not)
            SubjectStatus.ANSWER_STATUS_WAIT -> Pair(R.color.subject_answer_status_wait, R.drawable.bg_subject_answer_status_wait)
            SubjectStatus.ANSWER_STATUS_DONE -> Pair(R.color.subject_answer_status_done, R.drawable.bg_subject_answer_status_done)
            else -> Pair(R.color.subject_answer_status_not, R.drawable.bg_subject_answer_status_not)

        }
        tvSequence.setTextColor(ContextCompat.getColor(context, resolveColor))
        tvSequence.setBackgroundResource(resolveBg)
    }

    /**
     * Any result status other than the three named constants uses the not-judged color and
     * drawable.
     */
    private fun setSequenceResultStatus(tvSequence: TextView, subjectStatus: SubjectStatus) {
        // result status: 0 = not judged, 1 = wrong, 2 = right
        val (resolveColor, resolveBg) = when(subjectStatus.subjectResultStatus) {
            SubjectStatus.RESULT_STATUS_NOT -> Pair(R.color.subject_result_status_not, R.drawable.bg_subject_result_status_not)
            SubjectStatus.RESULT_STATUS_RIGHT -> Pair(R.color.subject_result_status_right, R.drawable.bg_subject_result_status_right)
            SubjectStatus.RESULT_STATUS_WRONG -> Pair(R.color.subject_result_status_wrong, R.drawable.bg_subject_result_status_wrong)
            else -> Pair(R.color.subject_result_status_not, R.drawable.bg_subject_result_status_not)
        }
        tvSequence.setTextColor(ContextCompat.getColor(context, resolveColor))
        tvSequence.setBackgroundResource(resolveBg)
    }

}
