/*
 * Renders a survey as a RecyclerView list, one row per subject, showing the title, a choice list,
 * an optional free-text box and an optional comment box. Choice taps and text edits write into
 * userAnswers, keyed by question uuid, and each choice tap or answer-text change reports
 * completeness through answerWatch. When status equals SurveyListFragment.STATUS_DONE, rows show
 * the subject's own surveyAnswer read-only; otherwise they show and edit userAnswers. Set status
 * and userAnswers before calling freshAdapter, because that call and every tap rebind rows from
 * these fields. Recycled rows are reset on each bind: choice views are re-inflated, and old text
 * watchers are detached before new ones are attached.
 */
package org.soltenex.mobile.view.business.spoc.survey.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.library.listener.TextWatcherWrapper
import com.huawei.common.utils.other.Language
import com.huawei.common.utils.other.ToastUtils

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.regex.Pattern

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.survey.SurveyAnswer
import org.soltenex.mobile.model.data.survey.SurveySubject
import org.soltenex.mobile.view.business.spoc.survey.fragment.SurveyListFragment

class SurveyDetailAdapter(val context: Context) : RecyclerView.Adapter<SurveyDetailAdapter.ViewHolder>() {

    /**
     * Private copy of the subjects, kept sorted by order; row position indexes into this list.
     */
    private val surveySubjects: MutableList<SurveySubject> = ArrayList()
    /**
     * 当前用户答案
     */
    var userAnswers: MutableMap<String, SurveyAnswer> = LinkedHashMap()

    /**
     * 1:已提交
     */
    var status = 0

    /**
     * 回答监控
     */
    var answerWatch: AnswerWatch? = null


    /**
     * Replaces the subjects and refreshes the list. A null or empty argument keeps the current
     * subjects but still rebinds every row.
     */
    fun freshAdapter(surveySubjects: List<SurveySubject>?) {
        if (surveySubjects != null && !surveySubjects.isEmpty()) {
            this.surveySubjects.clear()
            this.surveySubjects.addAll(surveySubjects)
            if (this.surveySubjects.size > 1) {
                // sortBy is stable, so subjects with equal order keep their incoming order; for
                // example, orders [3, 1, 1'] become [1, 1', 3].
                this.surveySubjects.sortBy { it.order }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 判断题目有没有作答完对
     */
    fun checkAnswerStatusNotFinished(): Boolean {
        // Returns true as soon as any required subject has no entry, a null content list or an
        // empty content list. Unrequired subjects are skipped. The loop checks every subject
        // without breaking early.
        var isNotAnswered = false
        for (subject in surveySubjects) {
            if (subject.required) {
                val userAnswer = userAnswers[subject.uuid]
                val content = userAnswer?.content
                // An entry created only by the comment box has an empty content list, so it still
                // counts as unanswered here.
                isNotAnswered = isNotAnswered || (userAnswer == null || content == null || content.isEmpty())
            }
        }
        return isNotAnswered
    }

    override fun getItemCount(): Int = surveySubjects.size
    /**
     * Each row inflates row_spoc_survey_detail_row into the parent without attaching it, as
     * RecyclerView requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_spoc_survey_detail_row,
                    parent, false))

    /**
     * Views are looked up on every bind because ViewHolder caches nothing. Every visibility and
     * child list is set on both branches, so a recycled row does not keep state from an earlier
     * subject.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subject = surveySubjects.getOrNull(position)
        subject?.apply {
            holder.itemView.findViewById<TextView>(R.id.tv_survey_name).text = if (subject.required)
                buildTitleRequired(subject.titleWithLanguage()) else subject.titleWithLanguage()
            if (!choices.isNullOrEmpty()) {
                fillChoices(holder, subject)
            } else {
                // Clears choices left by an earlier subject bound to this recycled row.
                holder.itemView.findViewById<LinearLayout>(R.id.llt_survey_options).removeAllViews()
            }

            // The free-text box shows only for type "text", compared exactly.
            if ("text" == this.type) {
                holder.itemView.findViewById<EditText>(R.id.et_survey_text).visibility = View.VISIBLE
                fillTextSubject(holder.itemView.findViewById(R.id.et_survey_text), subject)
            } else {
                holder.itemView.findViewById<EditText>(R.id.et_survey_text).visibility = View.GONE
            }

            if (subject.with_comment) {
                holder.itemView.findViewById<EditText>(R.id.et_survey_comment).visibility = View.VISIBLE
                fillOtherTextSubject(holder.itemView.findViewById(R.id.et_survey_comment), subject)
            } else {
                holder.itemView.findViewById<EditText>(R.id.et_survey_comment).visibility = View.GONE
            }
        }
        // Hides the divider under the last row only; with 4 items, position 3 is INVISIBLE and
        // positions 0 to 2 are VISIBLE.
        holder.itemView.findViewById<View>(R.id.divider).visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
    }


    /**
     * Prefixes the title with "* " and colours and bolds only index 0 to 1, the asterisk.
     */
    private fun buildTitleRequired(title: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder("* $title")
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.topbar_red_ff5c52)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * 填充选项
     */
    private fun fillChoices(holder: ViewHolder, subject: SurveySubject) {
        //Remove all old views.
        holder.itemView.findViewById<LinearLayout>(R.id.llt_survey_options).removeAllViews()
        // Each choice gets a freshly inflated row, so setChoiceStyle hiding the icon never has to
        // be undone for later subjects.
        val choices = subject.choices
        if (choices != null) {
            for (choice in choices) {
                val view = LayoutInflater.from(context).inflate(R.layout.row_spoc_survey_subject_choice, null)
                val isSelected = composeCheckStatus(subject.surveyAnswer, choice, userAnswers[subject.uuid])
                setChoiceStyle(view.findViewById(R.id.img_option_id), isSelected, subject.type)
                setChoiceText(view.findViewById(R.id.tvw_option_title), choice)
                setChoiceListener(view.findViewById(R.id.rlt_option), choice, subject.uuid, subject.type)

                holder.itemView.findViewById<LinearLayout>(R.id.llt_survey_options).addView(view)
            }
        }
    }

    /**
     * Decides if an option shows as checked. After submission it reads the subject's stored
     * surveyAnswer; before submission it reads this user's entry. Both compare the option title by
     * exact string equality, and a null answer means unchecked.
     */
    private fun composeCheckStatus(correctAnswers: SurveyAnswer?, optionTitle: String, userAnswers: SurveyAnswer?): Boolean {
        //1: already submitted
        return if (status == SurveyListFragment.STATUS_DONE) {
            if (correctAnswers == null) {
                return false
            }
            var isOptionSelected = false
            for (answer in correctAnswers.content.orEmpty()) {
                if (answer == optionTitle) {
                    isOptionSelected = true
                    break
                }
            }
            isOptionSelected
        } else {
            //Base on user's created answers to set the checkbox status
            if (userAnswers == null) {
                return false
            }
            var isOptionSelected = false
            for (answer in userAnswers.content.orEmpty()) {
                if (answer == optionTitle) {
                    isOptionSelected = true
                    break
                }
            }
            isOptionSelected
        }
    }

    /**
     * 某个题目下的选项 样式
     *
     * @param choiceImg    选项图标
     * @param choiceStatus true:选中 false:未选中
     * @param subjectType  题目类型
     */
    private fun setChoiceStyle(choiceImg: ImageView, choiceStatus: Boolean, subjectType: String?) {
        // Type matching here ignores case, so "Radio" and "RADIO" both get the single-select
        // icons.
        if ("radio".equals(subjectType, ignoreCase = true)) {    //单选题选中图标
            choiceImg.setImageResource(if (choiceStatus) R.drawable.ic_exam_subject_single_select else R.drawable.ic_exam_subject_single_nor)
        } else if ("select-multiple".equals(subjectType, ignoreCase = true)) {  //多选题选中图标
            choiceImg.setImageResource(if (choiceStatus) R.drawable.ic_exam_subject_muti_select else R.drawable.ic_exam_subject_muti_nor)
        } else {  //其他类型题，选中图标隐藏
            choiceImg.visibility = View.GONE
        }
    }

    //选项文本
    private fun setChoiceText(choiceView: TextView, title: String) {
        // SurveySubject.surveySplit gives the per-language parts of the title: element 0 when the
        // app language is Chinese, element 1 otherwise. A null result shows empty text.
        val splitArray = SurveySubject.surveySplit(title)
        val choiceText: String

        choiceText = if (Language.isZHLanguage()) {
            splitArray?.get(0) ?: ""
        } else {
            splitArray?.get(1) ?: ""
        }

        choiceView.text = choiceText
    }

    /**
     * 某个题目下的选项 点击事件监听(已提交的不处理)
     *
     * @param choiceRootView 每个选项的布局
     * @param optionTitle    选项的文案
     * @param questionUuid   问题id
     * @param type           问题的类型
     */
    private fun setChoiceListener(choiceRootView: View, optionTitle: String, questionUuid: String?, type: String?) {
        // Submitted surveys get no click listener, and the row is made non-clickable.
        if (status == SurveyListFragment.STATUS_DONE) {
            choiceRootView.isClickable = false
            return
        }
        choiceRootView.isClickable = true
        // The uuid travels on the view tag and is read back as a String when clicked.
        choiceRootView.setTag(R.id.tag_first, questionUuid)
        choiceRootView.setOnClickListener { v ->
            val qiestionUuid = v.getTag(R.id.tag_first) as String
            // Toggle rules: an option already in the list is removed. Otherwise, a "radio" subject
            // (exact match) replaces the list, and other types append. Example: radio ["A"] then
            // tap B gives ["B"], and tapping B again gives []. Multiple ["A"] then tap B gives
            // ["A","B"].
            if (userAnswers.containsKey(qiestionUuid)) {
                var isOptionSelected = false
                userAnswers[qiestionUuid]?.content?.takeIf { stringList ->
                    stringList.any { it == optionTitle }
                }?.apply { isOptionSelected = this.isNotEmpty() }
                if (isOptionSelected) { //如果已经选中则取消选中，移除答案
                    userAnswers[qiestionUuid]?.content?.remove(optionTitle)
                } else {                //如果没有选中，则添加答案
                    if ("radio" == type) {           //如果是单选题，则替换之前的答案
                        userAnswers[qiestionUuid]?.content?.clear()
                        userAnswers[qiestionUuid]?.content?.add(optionTitle)
                    } else {
                        userAnswers[qiestionUuid]?.content?.add(optionTitle)
                    }
                }
            } else {
                // First tap on a question creates its entry holding only this option.
                val answer = SurveyAnswer()
                answer.question_uuid = qiestionUuid
                //Refresh the answers content
                answer.content = ArrayList()
                answer.content?.add(optionTitle)
                userAnswers[qiestionUuid] = answer
            }
            // Rebinds all rows so every choice icon reflects the changed answers, then reports
            // completeness.
            notifyDataSetChanged()
            watchAnswered()
        }
    }


    /**
     * 处理文本填空类型的 题目
     */
    private fun fillTextSubject(editText: EditText?, subject: SurveySubject) {
        (editText?.getTag(R.id.tag_first) as? TextWatcher)?.let { editText?.removeTextChangedListener(it) }
        // The old watcher is detached first, so this reset and the restored text below do not
        // write into the answer of the subject previously bound to this recycled view.
        editText?.setText("")
        if (status == SurveyListFragment.STATUS_DONE) {    //如果已提交不能操作
            // setFocusable(int) exists only from API 26 (O); older devices rely on isEnabled and
            // isFocusableInTouchMode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                editText?.setFocusable(View.NOT_FOCUSABLE)
            }
            editText?.isEnabled = false
            editText?.isFocusableInTouchMode = false
            editText?.hint = ""
            //已提交的自行显示已有答案
            val submittedContent = subject.surveyAnswer?.content
            if (submittedContent != null && !submittedContent.isEmpty()) {
                // Only the first element of the submitted content is shown.
                editText?.setText(submittedContent[0])
            }
        } else {                    //未提交时可以填写
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                editText?.setFocusable(View.FOCUSABLE)
            }
            editText?.isEnabled = true
            editText?.isFocusableInTouchMode = true

            val userAnswer = userAnswers[subject.uuid]
            val userContent = userAnswer?.content
            if (userContent != null && !userContent.isEmpty()) {
                // Text is restored before the new watcher is attached, so restoring it does not
                // count as an edit.
                editText?.setText(userContent[0])
            }
            setEtFilter(editText)
            // A null uuid falls back to "" as the map key.
            val questionUuid = subject.uuid ?: ""
            val watcher = object : TextWatcherWrapper() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    //输入框输入字符长度限制
                    val content = checkContentIsOverMax(s.toString())
                    // Each change replaces the content with one string, capped at 1999 characters,
                    // then reports completeness.
                    if (userAnswers.containsKey(questionUuid)) {
                        userAnswers[questionUuid]?.content?.clear()
                        userAnswers[questionUuid]?.content?.add(content)
                    } else {
                        val answer = SurveyAnswer()
                        answer.question_uuid = questionUuid
                        //Refresh the answers content
                        answer.content = ArrayList<String>()
                        answer.content?.add(content)
                        userAnswers[questionUuid] = answer
                    }
                    watchAnswered()
                }
            }
            editText?.addTextChangedListener(watcher)
            editText?.setTag(R.id.tag_first, watcher)
        }
    }

    /**
     * 处理题目的附加评论输入框
     */
    private fun fillOtherTextSubject(editText: EditText?, subject: SurveySubject) {
        (editText?.getTag(R.id.tag_first) as? TextWatcher)?.let { editText?.removeTextChangedListener(it) }
        // Same detach-then-reset order as fillTextSubject, for the comment box.
        editText?.setText("")
        if (status == SurveyListFragment.STATUS_DONE) {    //如果已提交不能操作
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                editText?.setFocusable(View.NOT_FOCUSABLE)
            }
            editText?.isEnabled = false
            editText?.isFocusableInTouchMode = false
            editText?.hint = ""
            //已提交的自行显示已有答案
            val submittedComment = subject.surveyAnswer?.comment
            // The submitted comment is shown as is, even when empty.
            if (submittedComment != null) {
                editText?.setText(submittedComment)
            }
        } else {                    //未提交时可以填写
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                editText?.setFocusable(View.FOCUSABLE)
            }
            editText?.isEnabled = true
            editText?.isFocusableInTouchMode = true

            val userAnswer = userAnswers[subject.uuid]
            val userComment = userAnswer?.comment
            if (userComment != null) {
                editText?.setText(userComment)
            }
            setEtFilter(editText)
            val questionUuid = subject.uuid ?: ""
            val watcher = object : TextWatcherWrapper() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val content = checkContentIsOverMax(s.toString())
                    // Only the comment field is set; content is left alone, and completeness is
                    // not reported, because checkAnswerStatusNotFinished reads content only.
                    if (userAnswers.containsKey(questionUuid)) {
                        userAnswers[questionUuid]?.comment = content
                    } else {
                        // A comment typed before any answer creates an entry with an empty content
                        // list, which still counts as unanswered.
                        val answer = SurveyAnswer()
                        answer.question_uuid = questionUuid
                        //Refresh the answers content
                        answer.content = ArrayList<String>()
                        answer.comment = content
                        userAnswers[questionUuid] = answer
                    }
                }
            }
            editText?.addTextChangedListener(watcher)
            editText?.setTag(R.id.tag_first, watcher)
        }
    }

    /**
     * Assigning filters replaces any filters already on the view with this single one.
     */
    private fun setEtFilter(et: EditText?) {
        // The pattern is compiled on every input event and tested against only the inserted text.
        et?.filters = arrayOf<InputFilter>(InputFilter { source, start, end, dest, dstart, dend ->
            val emojiMatcher = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]|" +
                    "[\\ud83e\\udd00-\\ud83e\\uddff]|[\\u2300-\\u23ff]|[\\u2500-\\u25ff]|[\\u2b00-\\u2bff]|[\\u2d06]|[\\u3030]|[\\u00a9\\u00ae]").matcher(source)
            // Returning "" drops the whole inserted chunk and shows a toast; returning null
            // accepts the input unchanged.
            if (emojiMatcher.find()) {
                ToastUtils.toastShort(context, context.resources.getString(R.string.exam_edit_do_not_support_emoji))
                ""
            } else null
        })
    }

    /**
     * 文本填空需要限制输入的长度
     */
    private fun checkContentIsOverMax(content: String): String {
        // Caps stored answers at 1999 characters: a 2500-character string is cut to its first 1999
        // and a toast is shown, while exactly 1999 passes unchanged.
        return if (content.length > 1999) {
            ToastUtils.toastShort(context, R.string.edit_content_more)
            content.substring(0, 1999)
        } else content
    }

    /**
     * Holds no view references; onBindViewHolder looks views up each time.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Passes true to the listener while any required subject is unanswered; nothing happens when
     * no listener is set.
     */
    private fun watchAnswered() {
        answerWatch?.onAnswered(checkAnswerStatusNotFinished())
    }

    interface AnswerWatch {
        /**
         * notFinished is the result of checkAnswerStatusNotFinished at the moment of the change.
         */
        fun onAnswered(notFinished: Boolean)
    }
}
