/*
 * Shows one exam question. The title is rendered as HTML in a WebView, an answer widget is picked
 * by question type, and the result, score, analysis, comment and knowledge blocks are filled when
 * the presenter calls the view methods. PaperSubjectPresenter holds the subject and the paper
 * status, and the fragment reads them to choose texts, colours and visibility. Answer changes from
 * the widgets pass through two listener objects into the presenter and then out to
 * onSubjectOptionClickListener. The WebView serves matching attachment images through Glide, and
 * it follows the fragment's resume, pause and view destruction.
 */
package com.ralmeren.mexam.paper.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.bumptech.glide.Glide
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.valueFalse
import com.huawei.common.utils.image.BitmapUtil
import com.huawei.common.utils.other.LogTools
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.image.DragToFinishFullImageActivity
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.constants.Config
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.model.PaperSubjectKownledge
import com.ralmeren.mexam.model.PaperSubjectOption
import com.ralmeren.mexam.paper.contractor.IPaperSubjectFragmentView
import com.ralmeren.mexam.paper.contractor.OnSubjectOptionClickListener
import com.ralmeren.mexam.paper.presenter.PaperSubjectPresenter
import com.ralmeren.mexam.paper.utils.ExamHtmlUtils
import com.ralmeren.mexam.paper.utils.ScoreFormat
import com.ralmeren.mexam.paper.widget.NotSupportOptionView
import com.ralmeren.mexam.paper.widget.PaperSubjectFillOptionView
import com.ralmeren.mexam.paper.widget.PaperSubjectMindOptionView
import com.ralmeren.mexam.paper.widget.PaperSubjectMutiOptionView
import com.ralmeren.mexam.paper.widget.PaperSubjectSingleOptionView
import com.ralmeren.mexam.paper.widget.contractor.ISubjectOptionView
import com.ralmeren.mexam.paper.widget.contractor.OnOptionClickListener
import com.ralmeren.module.webview.WebViewUtils
import com.ralmeren.utils.common.UrlUtil
import kotlinx.android.synthetic.main.fragment_exam_paper_subject.*

import java.io.ByteArrayInputStream
import java.util.concurrent.ExecutionException
import java.util.regex.Pattern

class PaperSubjectFragment : BaseMvpFragment<PaperSubjectPresenter>(), IPaperSubjectFragmentView {

    /**
     * Receives each answer change made on this page. When it is null, the presenter still computes
     * or stores the answer, but nothing is forwarded.
     */
    var onSubjectOptionClickListener: OnSubjectOptionClickListener? = null

    override fun initPresenter(): PaperSubjectPresenter {
        return PaperSubjectPresenter()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_exam_paper_subject
    }

    override fun initViews() {
        initWebTitleSetting()
    }

    override fun initListeners() {
        // All three click handlers only show a short toast: feedback and the learning link use
        // v2_wait, and the document name uses v2_course_pc.
        tvw_feedback?.setOnClickListener { ToastUtils.toastShort(mContext, resources.getString(R.string.v2_wait)) }
        tvw_relative_go_ilearning?.setOnClickListener { ToastUtils.toastShort(mContext, resources.getString(R.string.v2_wait)) }
        tv_doc_name?.setOnClickListener { ToastUtils.toastShort(mContext, resources.getString(R.string.v2_course_pc)) }
    }

    override fun onStop() {
        super.onStop()
        LogTools.i(TAG, "stop-> title: ${mPresenter.subject?.subjectTitle}")
    }

    override fun onResume() {
        super.onResume()
        // Forwards the lifecycle so the WebView pauses and resumes together with the fragment.
        webview_subject?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webview_subject?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is torn down with the view hierarchy, so a recreated view always gets a
        // fresh one.
        webview_subject?.let { WebViewUtils.destroyWebView(it) }
    }

    /**
     * These state callbacks are empty, so this page shows no loading, empty or network states of
     * its own.
     */
    override fun showNetworkDisable() {
    }

    override fun showDataEmpty() {
    }

    override fun hideLoading() {
    }

    override fun showLoading() {
    }

    /**
     * Hides the six result parts. Unlike most of the other methods, it accesses the views without
     * ?., so the view must exist when this is called.
     */
    override fun hideResultSubject() {
        answer_result_line.visibility = View.GONE
        rly_user_subject_result.visibility = View.GONE
        line.visibility = View.GONE
        lly_teachercomment.visibility = View.GONE
        lly_answer_analysis.visibility = View.GONE
        rly_knowledge.visibility = View.GONE
    }

    override fun fillSubject(subject: PaperSubject, subjectPosition: Int) {
        fillSubjectTitle()
        fillSubjectiveDocumentName(subject.docName)
        fillSubjectOptions(subject)
    }

    /**
     * Fills the result background first, then the score, then the status and right-answer texts.
     */
    override fun fillSubjectUserAnswer(subject: PaperSubject) {
        fillSubjectAnswerResultLayout(subject)
        fillSubjectUserScore(subject)
        fillSubjectRightAnswer(subject)
    }

    override fun fillSubjectiveCommment(mindSubject: Boolean, comment: String?) {
        // Only subjective questions with a non-empty comment show the teacher block; every other
        // case hides it.
        if (mindSubject && EmptyHelper.isNotEmptyOrNotNull(comment)) {
            lly_teachercomment?.visibility = View.VISIBLE
            tv_teacher_comment?.text = comment
        } else {
            lly_teachercomment?.visibility = View.GONE
        }
    }

    override fun fillSubjectAnalysis(analysis: String?, subjectIsRight: Boolean) {
        val showAnalysis = mPresenter?.paperStatus?.showAnalysis
        // Both the paper's showAnalysis setting and the analysis text must be present; otherwise
        // the block is hidden before the mode is read.
        if (EmptyHelper.isEmptyOrNull(showAnalysis)) {
            lly_answer_analysis?.visibility = View.GONE
            return
        }
        if (EmptyHelper.isEmptyOrNull(analysis)) {
            lly_answer_analysis?.visibility = View.GONE
            return
        }
        // formatAnalysis is the only call that makes the block visible. For example, in
        // ANALYSIS_SHOW_WRONG mode with a right answer, nothing is called, so the block keeps
        // whatever visibility it already had.
        when (mPresenter?.paperStatus?.showAnalysis?.toInt()) {
            ExamDetail.ANALYSIS_HIDE -> lly_answer_analysis?.visibility = View.GONE
            ExamDetail.ANALYSIS_SHOW_WRONG -> if (!subjectIsRight) {
                formatAnalysis(analysis)
            }
            ExamDetail.ANALYSIS_SHOW_RIGHT -> if (subjectIsRight) {
                formatAnalysis(analysis)
            }
            ExamDetail.ANALYSIS_SHOW_ALL -> formatAnalysis(analysis)
            else -> lly_answer_analysis?.visibility = View.GONE
        }
    }

    override fun fillSubjectKnowledge(knowledges: List<PaperSubjectKownledge>?) {
        if (EmptyHelper.isEmpty(knowledges)) {
            rly_knowledge?.visibility = View.GONE
            return
        }
        // Only the first knowledge entry is shown. The null check lets the compiler treat the list
        // as non-null.
        if (knowledges != null) {
            val knowledge = knowledges[0]
            tvw_knowledge_course_name?.text = knowledge.knowName
        }

    }

    private fun initWebTitleSetting() {
        val cacheDir = mContext.cacheDir
        val appCachePath = cacheDir.absolutePath
        val webSettings = webview_subject?.settings
        // Throws if the WebView is not inflated, so this must run only after the layout exists.
        // WebView has no AppCache any more (setAppCacheEnabled/setAppCachePath are gone from API 33);
        // the HTTP cache mode below is what remains.
        webSettings!!.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.setDomStorageEnabled(true)
        webSettings.allowFileAccess = true
        webSettings.useWideViewPort = true
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        // Together with loadWithOverviewMode and zoom turned off, the single-column layout fits
        // the content to the screen width without horizontal scrolling.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)
        webSettings.useWideViewPort = true
        webSettings.defaultTextEncodingName = "UTF-8"
        webview_subject?.isHorizontalScrollBarEnabled = false
        // Exam attachment images are loaded through Glide and handed to the WebView
        webview_subject?.webViewClient = object : WebViewClient() {
            // WebView calls this on a background thread, so the blocking future.get() below waits
            // there and not on the UI thread.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                val url = request?.url ?: return super.shouldInterceptRequest(view, request)
                val pattern = Pattern.compile("http.*/examweb/servlet/download\\?dlType.*attachmentId=(.*)\\&attachmentType.*")
                val matcher = pattern.matcher(url.toString())
                if (matcher.matches()) {
                    val group1 = matcher.group(1)
                    Log.i(TAG, "uri: " + url.toString())
                    if (group1 != null) {
                        try {
                            view?.context?.let {
                                // The captured id is turned into a URL by
                                // UrlUtil.appendExamCourseUrl and loaded as a bitmap. If the view
                                // has no context, this block is skipped and the default handling
                                // below is used.
                                val future = Glide.with(it).asBitmap().load(UrlUtil.appendExamCourseUrl(group1)).submit()
                                try {
                                    // The bitmap is returned as an image response built from its
                                    // bytes. The encoding argument does not matter for image data.
                                    return WebResourceResponse("image/*", "utf-8", ByteArrayInputStream(BitmapUtil.toBytes(future.get())))
                                } finally {
                                    // The finally block releases Glide's request after the bytes
                                    // are copied, and it also runs when get() throws.
                                    Glide.with(it).clear(future)
                                }
                            }
                        } catch (e: ExecutionException) {
                            // A failed Glide load falls back to WebView's own network request for
                            // the same URL.
                            return super.shouldInterceptRequest(view, request)
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    private fun fillSubjectTitle() {
        // The sequence label and the title HTML both come from the presenter, which owns the
        // current subject.
        tvwSubjectSequence?.text = mPresenter.getSubjectSequenceTitle()
        val text = mPresenter.regexSubjectTitle()
        // The exam host plus "examcloud/" is the base URL, so relative paths in the title HTML
        // resolve against that server.
        webview_subject?.loadDataWithBaseURL("${Config.getInstance().examHostUrl}examcloud/", text, "text/html", "utf-8", "")
    }

    private fun fillSubjectiveDocumentName(document: String?) {
        // An empty name returns without touching the view, so the name keeps the visibility set in
        // the layout.
        if (EmptyHelper.isEmpty(document)) return
        tv_doc_name?.visibility = View.VISIBLE
        tv_doc_name?.text = document ?: ""
    }

    private fun fillSubjectOptions(subject: PaperSubject) {
        // Removes the previous widget so that filling again never stacks two answer widgets.
        fly_options?.removeAllViews()
        // The option widget is chosen by the subject type code
        val optionView: ISubjectOptionView = when (subject.subjectType) {
            PaperSubject.TYPE_SINGLE,
            PaperSubject.TYPE_JUDGE -> {
                PaperSubjectSingleOptionView(mContext)
                        .apply {
                            // The paper status must already be set in the presenter; otherwise the
                            // !! throws.
                            setPaperStatus(mPresenter.paperStatus!!)
                            fillOptions(subject)
                            optionClickListener = this@PaperSubjectFragment.optionClickListener
                        }
            }
            PaperSubject.TYPE_MULIPLE -> {
                PaperSubjectMutiOptionView(mContext)
                        .apply {
                            setPaperStatus(mPresenter.paperStatus!!)
                            fillOptions(subject)
                            optionClickListener = this@PaperSubjectFragment.optionClickListener
                        }
            }
            PaperSubject.TYPE_MIND -> {
                PaperSubjectMindOptionView(mContext)
                        .apply {
                            setPaperStatus(mPresenter.paperStatus!!)
                            // Subjective questions restore the stored typed answer instead of
                            // filling option rows.
                            fillMindResult(subject.subjectiveUserAnswer)
                            textChangerListener = mindSubjectTextChange
                        }
            }
            PaperSubject.TYPE_FILL -> {
                PaperSubjectFillOptionView(mContext).apply {
                    setPaperStatus(mPresenter.paperStatus!!)
                    fillOptions(subject)
                    // Fill-in answers go through the same listener as subjective text, so both
                    // reach setMindSubjectAnswer.
                    setTextChangeWatcher { mindSubjectTextChange.onTextChange(it) }
                }
            }
            else -> NotSupportOptionView(mContext)
        }
        // Questions of unknown type get NotSupportOptionView and no listener.
        fly_options?.addView(optionView.getView())
    }

    /**
     * Both listener objects are created when the fragment is constructed, before any widget can be
     * built from them.
     */
    private val optionClickListener = object : OnOptionClickListener {
        override fun onOptionClick(option: PaperSubjectOption) {
            // Computes the result in two formats. The last argument passed on is whether
            // submitResult is non-empty.
            val submitResult = mPresenter.calcSubjectSubmitResult()
            val v4SubmitResult = mPresenter.calcSubjectV4SubjectResult()
            onSubjectOptionClickListener?.onSubjectOptionClick(mPresenter.subject!!,
                    submitResult, v4SubmitResult, EmptyHelper.isNotEmptyOrNotNull(submitResult))
        }

        override fun onOptionImageClick(position: Int, images: List<String>, view: View) {
            // Opens the full-screen image viewer at the tapped position, animating from the tapped
            // view.
            DragToFinishFullImageActivity.showFullImage(mContext, images, position, view)
        }

    }

    private fun fillSubjectRightAnswer(subject: PaperSubject) {
        // Subjective questions skip status colours and the right answer entirely.
        if (subject.mindSubject()) {
            tvw_subject_my_status?.visibility = View.GONE
            return
        } else {
            tvw_subject_my_status?.visibility = View.VISIBLE
            tvw_subject_my_status?.setTextColor(
                    if (subject.subjectUserAnswerRight())
                        ContextCompat.getColor(mContext, R.color.subject_result_right_text)
                    else
                        ContextCompat.getColor(mContext, R.color.subject_result_wrong_text))
            tvw_right_answer?.setTextColor(
                    if (subject.subjectUserAnswerRight())
                        ContextCompat.getColor(mContext, R.color.subject_result_right_text)
                    else
                        ContextCompat.getColor(mContext, R.color.subject_result_wrong_text))
        }
        // showRight holds a View visibility constant and is applied to the right-answer text
        // afterwards.
        var showRight = 0
        // For a right answer with showUserAnsweredRight unset, statusText is "", and
        // showRightAnswer alone decides whether the right answer appears. Wrong answers follow the
        // same steps with the wrong-answer settings.
        val statusText = if (subject.subjectUserAnswerRight()) {
            (if (mPresenter.paperStatus?.showUserAnsweredRight().valueFalse()) {
                resources.getString(R.string.exam_subject_user_right)
            } else "")
                    .also { showRight = if (mPresenter.paperStatus?.showRightAnswer().valueFalse()) View.VISIBLE else View.GONE }
        } else {
            (if (mPresenter.paperStatus?.showUserAnsweredWrong().valueFalse()) {
                resources.getString(R.string.exam_subject_user_wrong)
            } else "")
                    .also { showRight = if (mPresenter.paperStatus?.showErrorAnswer() == true) View.VISIBLE else View.GONE }
        }
        // INVISIBLE keeps the status text's space, so the views beside it do not shift.
        if (statusText.isEmpty()) {
            tvw_subject_my_status?.visibility = View.INVISIBLE
        } else {
            tvw_subject_my_status?.text = statusText
        }
        //是否显示正确答案
        tvw_right_answer.visibility = showRight
        if (showRight == View.VISIBLE) {
            // A missing right answer gives an empty text. Fill questions use the subject's own
            // formatting, and the other types insert the answer into a string resource.
            tvw_right_answer.text =
                    if (subject.subjectAnswerRight.isNullOrEmpty()) ""
                    else if (subject.fillSubject()) {
                        subject.formatFillAnswer(mContext)
                    } else {
                        resources.getString(R.string.exam_subjet_right_answer
                                , subject.subjectAnswerRight)
                    }
        }
    }


    private fun fillSubjectAnswerResultLayout(subject: PaperSubject) {
        if (subject.mindSubject()) {
            // Subjective questions use a neutral background; the others are coloured by right or
            // wrong.
            rly_user_subject_result?.setBackgroundResource(R.drawable.bg_subject_result_mind)
        } else {
            rly_user_subject_result?.setBackgroundResource(
                    if (subject.subjectUserAnswerRight()) R.drawable.bg_subject_result_right
                    else R.drawable.bg_subject_result_wrong)
        }
    }

    private fun fillSubjectUserScore(subject: PaperSubject) {
        if (subject.mindSubject()) {
            // The rules are swapped rather than only added, so a view reused across both kinds
            // keeps a single alignment. Subjective scores sit at the start and the others at the
            // end.
            if (tvw_subject_my_score?.layoutParams is RelativeLayout.LayoutParams) {
                val layoutParams = tvw_subject_my_score?.layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            }
            tvw_subject_my_score?.setTextColor(ContextCompat.getColor(mContext, R.color.x333333))
            // A graded subjective question shows the user's score, defaulting to "0" when the
            // score is null; an ungraded one shows the lecturer-marking text.
            if (subject.mindSubjectGrade()) {
                tvw_subject_my_score?.text = resources.getString(R.string.exam_subject_my_score, ScoreFormat.formatString(subject.subjectiveUserScore ?: "0"))
            } else {
                tvw_subject_my_score?.text = resources.getString(R.string.exam_subject_lecturer_marking)
            }
        } else {
            if (tvw_subject_my_score?.layoutParams is RelativeLayout.LayoutParams) {
                val layoutParams = tvw_subject_my_score?.layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            //题目得分
            tvw_subject_my_score?.text = resources.getString(R.string.exam_subject_score, ScoreFormat.formatString(subject.subjectiveUserScore ?: "0"))
            tvw_subject_my_score?.setTextColor(
                    if (subject.subjectUserAnswerRight()) ContextCompat.getColor(mContext, R.color.subject_result_right_text)
                    else ContextCompat.getColor(mContext, R.color.subject_result_wrong_text))
        }
    }

    private val mindSubjectTextChange = object : PaperSubjectMindOptionView.OnTextChangerListener {
        override fun onTextChange(content: String?) {
            // Changes that arrive while the fragment is not resumed are dropped, so they never
            // reach the presenter or the listener.
            if (!isResumed) {
                return
            }
            mPresenter.setMindSubjectAnswer(content)
            // The typed text is passed as both result formats. Its flag is true only when the text
            // is non-empty.
            onSubjectOptionClickListener?.onSubjectOptionClick(mPresenter.subject!!, content, content, EmptyHelper.isNotEmptyOrNotNull(content))
        }
    }

    private fun formatAnalysis(analysis: String?) {
        lly_answer_analysis?.visibility = View.VISIBLE
        // ExamHtmlUtils renders the analysis HTML into the text view after the block is made
        // visible.
        ExamHtmlUtils.formatAnalysisHtml(mContext, tvw_answer_analysis, analysis)
    }

    fun setAnswerDone() {
        // Only fill-in widgets are told the answer is done; the other option widgets are left
        // unchanged.
        fly_options?.children?.forEach { view ->
            if (view is PaperSubjectFillOptionView) {
                view.setAnswerDone()
            }
        }
    }

    companion object {
        const val TAG = "PaperSubjectFragment"
        /**
         * Puts the position, paper status and subject into the arguments bundle under ExamRouter
         * keys. The status and subject must therefore be Serializable.
         */
        fun newInstance(position: Int, status: PaperStatus, subject: PaperSubject): PaperSubjectFragment {
            val fragment = PaperSubjectFragment()
            val bundle = Bundle()
            bundle.putInt(ExamRouter.EXTRA_EXAM_SUBJECT_POSITION, position)
            bundle.putSerializable(ExamRouter.EXTRA_EXAM_PAPER, status)
            bundle.putSerializable(ExamRouter.EXTRA_EXAM_SUBJECT, subject)
            fragment.arguments = bundle
            return fragment
        }
    }
}
