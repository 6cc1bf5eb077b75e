/*
 * Loads an exam paper's questions, keeps a local status for each question, and sends answers to
 * the server for the view behind IPaperBaseView. initData reads the request parameters and paper
 * status from the Bundle. beginGetSubjects then takes one of two paths: in result mode it fetches
 * the graded questions, and otherwise it runs the anti-cheating and ID-card checks before fetching
 * the questions. Both paths end in simpleObserver. It decodes the nested question JSON, builds
 * subjectSequences so it lines up index for index with subjects.subjectList, and copies the server
 * ids back into requestParam. Single-question saves that fail are queued in commitFailedSubjects,
 * and the final submission sends that queue along with the current answer. The pending position is
 * kept in SharedPreferences under a key built from the exam result id.
 */
package com.ralmeren.mexam.paper.presenter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.LogTools
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.api.ExamApi
import com.ralmeren.mexam.model.CheatingConfig
import com.ralmeren.mexam.model.CommonResponse
import com.ralmeren.mexam.model.ENABLE
import com.ralmeren.mexam.model.ExamAntiCheating
import com.ralmeren.mexam.model.PaperResult
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.model.PaperSubjectResponse
import com.ralmeren.mexam.model.PaperSubjects
import com.ralmeren.mexam.model.PapersRequestParam
import com.ralmeren.mexam.model.SubjectFailedList
import com.ralmeren.mexam.model.SubjectRequestParam
import com.ralmeren.mexam.model.SubjectStatus
import com.ralmeren.mexam.paper.contractor.IPaperBaseView
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.disposables.Disposable

class PaperBasePresenter : BaseRxPresenter<IPaperBaseView>() {

    companion object {

        const val TAG = "PaperBasePresenter"

        /**
         * The "no pending answer" marker: hasLastSubject treats any position above -1 as pending.
         */
        const val DEFAULT_LAST_POSITION = -1

    }

    /**
     * Created on first use. shouldCheckIdCard and endCheating call ExamApi.getInstance() directly
     * instead of using this field.
     */
    private val examApi: ExamApi by lazy { ExamApi.getInstance() }

    /**
     * Chooses between result mode and exam mode. Several methods apply !! to showPaperResult(), so
     * this must be set before they run.
     */
    var paperStatus: PaperStatus? = null
    var needClosePaperAfterSubmitError = false

    /**
     * Filled from the Bundle. Its examinationId and examResultId are overwritten by
     * refreshRequestPaper once the questions load, and later submissions use those values.
     */
    private var requestParam: PapersRequestParam? = null
    /**
     * Parsed question set. Every position the view passes in indexes both subjectList and
     * subjectSequences.
     */
    private var subjects: PaperSubjects? = null
    /**
     * Response of the anti-cheating check. finishCheating and shouldCheating read it.
     */
    private var examAntiCheating: ExamAntiCheating? = null

    /**
     * Holds one SubjectStatus per question, in the same order as subjectList. initSubjectStatus
     * clears and rebuilds it on every load.
     */
    val subjectSequences: MutableList<SubjectStatus> = mutableListOf()
    /**
     * Holds the request parameters of single-answer saves that failed, either with an error or
     * with a status other than 200. While it is non-empty, submitPaperAnswer goes through
     * submitPaperWithError.
     */
    val commitFailedSubjects: MutableList<SubjectRequestParam> = mutableListOf()
    /**
     * Set by the view to the question whose answer may still be unsaved. It is persisted through
     * saveLastSubjectPositionToLocal.
     */
    var lastSubjectPosition = DEFAULT_LAST_POSITION

    /**
     * A null Bundle shows the empty state. A Bundle missing either extra also ends in
     * showDataEmpty. The status extra is pushed to the view as soon as it is read, even if the
     * request parameters turn out to be missing.
     */
    override fun initData(bundle: Bundle?) {
        if (bundle == null) {
            mView.showDataEmpty()
        }
        bundle?.apply {
            if (containsKey(ExamRouter.EXTRA_EXAM_PAPER_PARAMS)) {
                requestParam = bundle.getSerializable(ExamRouter.EXTRA_EXAM_PAPER_PARAMS) as PapersRequestParam
            }
            if (containsKey(ExamRouter.EXTRA_EXAM_PAPER_STATUS)) {
                paperStatus = bundle.getSerializable(ExamRouter.EXTRA_EXAM_PAPER_STATUS) as PaperStatus
                //对于这两个status，需要在首次加载到的时候给到UI显示
                mView.fillPaperCurrentSubjectInfo(paperStatus!!)
                mView.fillFooterStatus(paperStatus!!)
            }
            if (requestParam != null && paperStatus != null) {
                //根据请求返回页面标题，以及考试类型进行处理
                mView.fillTitleView(requestParam!!, paperStatus!!)
                beginGetSubjects()
            } else {
                mView.showDataEmpty()
            }
        }
    }

    /**
     * Shows loading, then sends the questions down one of several paths. When examResultId is
     * already present, the questions are fetched directly. When no result id is present,
     * isAllowIdAuth decides: ENABLE goes to the ID-card check, and any other value on a non-null
     * response goes straight to the questions. A null response goes to finishCheating. Nothing is
     * requested when examinationId is null.
     */
    private fun checkEnableAntiCheating() {
        mView.showLoading()
        requestParam?.examinationId?.let { examinationId ->
            addDisposableObserver(
                examApi.checkExamEnableAntiCheating(examinationId).subscribe({ response ->
                    examAntiCheating = response.data
                    // An empty or null examResultId means no earlier result exists, so the ID-auth
                    // setting decides the next step. Any non-empty id skips all the checks.
                    if (examAntiCheating?.examResultId.isNullOrEmpty()) {
                        // For example, a non-null response whose isAllowIdAuth is not ENABLE loads
                        // the questions right away.
                        if (examAntiCheating != null && examAntiCheating?.isAllowIdAuth != ENABLE) {
                            requestSubjects()
                        } else if (examAntiCheating?.isAllowIdAuth == ENABLE) {
                            //需要身份认证时，先检查身份证是否有效
                            shouldCheckIdCard()
                        } else {
                            // Reached only when examAntiCheating is null. In that case
                            // shouldCheating() is false, so finishCheating just requests the
                            // questions.
                            finishCheating()
                        }
                    } else {
                        requestSubjects()
                    }
                }, {
                    // A failed check also goes through finishCheating. If no config was received,
                    // the questions are loaded anyway.
                    finishCheating()
                })
            )
        }
    }

    /**
     * Only reached when isAllowIdAuth is ENABLE. If the server reports a valid card (data ==
     * true), the questions load. A false or null result, or an error, goes to finishCheating,
     * which then opens the anti-cheating page because shouldCheating() is true.
     */
    private fun shouldCheckIdCard() {
        val instance: ExamApi = ExamApi.getInstance()
        addDisposableObserver(
            instance.isIdCardUnexpired()
                .subscribe({
                    if (it.data == true) {
                        requestSubjects()
                    } else {
                        finishCheating()
                    }
                }, {
                    finishCheating()
                })
        )
    }

    /**
     * When ID auth is enabled, the view opens the anti-cheating page and loading is hidden,
     * because no question request is made yet. endCheating resumes from that page.
     */
    private fun finishCheating() {
        if (examAntiCheating != null && shouldCheating()) {
            examAntiCheating?.let {
                mView.openCheatingPage(it, requestParam?.examinationId)
            }
            mView.hideLoading()
        } else {
            //如果不需要进入防作弊提示页面，直接开始请求这套试卷试题
            requestSubjects()
        }
    }

    /**
     * Gives false when no anti-cheating response is stored.
     */
    private fun shouldCheating(): Boolean {
        return examAntiCheating?.isAllowIdAuth == ENABLE
    }

    /**
     * requestSubjects and requestSubjectsResult both feed the same simpleObserver, so exam mode
     * and result mode share all response handling.
     */
    private fun requestSubjects() {
        //根据参数请求
        requestParam?.examinationId?.let {
            examApi?.getPaperSubjects(it)?.subscribe(simpleObserver)
        }
    }

    private fun requestSubjectsResult() {
        //根据参数请求
        requestParam?.examinationId?.let {
            // Result mode also sends examResultId, which may be null at this point.
            examApi?.getPaperSubjectsResult(it, requestParam?.examResultId)?.subscribe(simpleObserver)
        }
    }

    /**
     * A single shared observer instance. Each subscription adds its own Disposable in onSubscribe,
     * so the base presenter can dispose it.
     */
    private val simpleObserver = object : SimpleObserver<CommonResponse<PaperSubjectResponse>>() {

        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            addDisposableObserver(d)
            mView.showLoading()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            mView.showRequestException()
        }

        override fun onNext(t: CommonResponse<PaperSubjectResponse>) {
            super.onNext(t)
            mView.hideLoading()
            // A response status of 5 is handed to the view as-is, and no data is parsed.
            if (t.status == 5) {
                mView.showErrorStatus(t.status)
                return
            }
            // A null payload shows the empty state, and the let block below is skipped.
            if (t.data == null) {
                mView.showDataEmpty()
            }
            t.data?.let {
                //解析服务端试题数据
                if (EmptyHelper.isEmptyOrNull(it.examinQuestions)) {
                    //试题数据空错误
                    mView.showDataEmpty()
                } else {
                    // examinQuestions is itself a JSON string that wraps a CommonResponse of
                    // PaperSubjects. It is decoded a second time here, and the anonymous TypeToken
                    // keeps the generic type so Gson can build it.
                    val resp: CommonResponse<PaperSubjects>? = Gson().fromJson(it.examinQuestions,
                            object : TypeToken<CommonResponse<PaperSubjects>>() {}.type)
                    subjects = resp?.data
                    // Processing goes on after showing the empty state. The subjectList checks
                    // below then skip filling the view.
                    if (subjects == null) {
                        //试题数据错误
                        mView.showDataEmpty()
                    }
                    //只显示错题，对试题进行过滤
                    paperStatus?.let { status ->
                        if (status.showPaperResult() && status.showWrongSubjectOnly) {
                            // Only applies in result mode with showWrongSubjectOnly set. For
                            // example, ten questions with three wrong answers leave three entries,
                            // and subjectSequences is then built from those three.
                            subjects?.let { model ->
                                model.subjectList = model.subjectList?.filter { paperSubject -> paperSubject.subjectUserAnswerWrong() }
                            }
                        }
                    }
                    //---- 如果没有试题列表，需要显示没有试题
                    if (subjects?.subjectList == null) {
                        mView.showDataEmpty()
                    }
                    //刷新试题状态
                    if (subjects?.subjectList != null) {
                        // Must run before fillPaperSubjects, so the view gets statuses that line
                        // up with the list it is handed.
                        initSubjectStatus()//初始化本地状态
                        mView.fillPaperSubjects(subjects?.subjectList)
                        // Requires a non-null examResultId in the decoded paper.
                        mView.fillPaperInExamStatusAndTime(paperStatus!!, subjects?.examRemainderTime, subjects?.examResultId!!)
                    }
                    //更新请求试题参数
                    refreshRequestPaper(it)
                }
            }

        }

    }

    /**
     * 请求试题成功之后，更新请求参数
     */
    private fun refreshRequestPaper(paperSubjectResponse: PaperSubjectResponse) {
        requestParam?.examinationId = paperSubjectResponse.examinationId?.toString()
        requestParam?.examResultId = paperSubjectResponse.examResultId?.toString()
        paperStatus?.showAnalysis = paperSubjectResponse.showAnalysis.toString()
        paperStatus?.showExamResultFlag = paperSubjectResponse.showExamResultFlag
        paperStatus?.apply {
            mView.startListenerSwitch(this.switchCount, subjects?.examResultId
                    ?: "", paperSubjectResponse.actionAfterCheat)
        }
    }

    /**
     * Public so the view can reload the paper. paperStatus must be non-null, because !! on
     * showPaperResult() throws otherwise.
     */
    fun beginGetSubjects() {
        //根据传递到当前页面的考试状态，来判定如何获取试卷试题
        if (paperStatus?.showPaperResult()!!) {
            //显示试卷结果时，需要请求试卷结果试题
            requestSubjectsResult()
        } else {
            checkEnableAntiCheating()
        }
    }

    /**
     * Returns null until the questions have loaded.
     */
    fun countOfSubjects(): Int? {
        return subjects?.subjectList?.size
    }

    /**
     * 根据服务端返回的试题初始化本地试题状态
     */
    fun initSubjectStatus() {
        subjectSequences.clear()
        subjects?.subjectList?.let { list ->
            list.forEachIndexed { index, paperSubject ->
                val subjectStatus = SubjectStatus(paperSubject.subjectId!!, index == 0, judeAnswerStatus(paperSubject), judeResultStatus(paperSubject))
                subjectStatus.submitResult = calcSubjectSubmitResult(paperSubject)
                subjectStatus.submitV4Result = calcSubjectV4SubjectResult(paperSubject)
                subjectSequences.add(subjectStatus)
            }
        }
        calcSubjectResultAnswerCount()
        mView.fillHorizontalPaperIndexs()
    }

    /**
     * 根据试题类型计算试题提交结果
     * @return submitResult
     */
    fun calcSubjectSubmitResult(paperSubject: PaperSubject): String? {
        return when (paperSubject.subjectType) {
            PaperSubject.TYPE_MIND, PaperSubject.TYPE_FILL -> {
                //主观性试题.填空性试题- answer 字段
                paperSubject.subjectiveUserAnswer
            }
            else -> {
                var answer = ""
                paperSubject.optionList?.forEach {
                    if (it.userSelected()) {
                        answer += "&" + it.optionId
                    }
                }
                if (answer.isNotEmpty()) answer = answer.substring(1, answer.length)
                answer
            }
        }
    }

    /**
     * Builds the answer the same way as calcSubjectSubmitResult but from examSubRecordOptionId.
     * The result is stored as submitV4Result.
     */
    fun calcSubjectV4SubjectResult(subject: PaperSubject): String? {
        return when (subject.subjectType) {
            PaperSubject.TYPE_MIND, PaperSubject.TYPE_FILL -> {
                subject.subjectiveUserAnswer
            }
            else -> {
                var optionAnswer = ""
                subject.optionList?.forEach {
                    if (it.userSelected()) {
                        optionAnswer += "&" + it.examSubRecordOptionId
                    }
                }
                if (optionAnswer.isNotEmpty()) optionAnswer = optionAnswer.substring(1, optionAnswer.length)
                optionAnswer
            }
        }
    }

    /**
     * Grades a question locally and writes "1" or "0" into subject.subjectAnswerIsRigth as a side
     * effect. For choice questions, a question counts as right when no option flagged "1" is left
     * unselected and no option flagged "0" is selected. For example, with flags 1,0,1, selecting
     * the first and third options is right, and also selecting the second is wrong. Options with
     * other flags are ignored, and a null optionList counts as right.
     */
    private fun calcSubjectResultStatus(subject: PaperSubject): Int {
        val isRight = when (subject.subjectType) {
            PaperSubject.TYPE_MIND -> !TextUtils.isEmpty(subject.subjectiveUserAnswer)// 主观题
            PaperSubject.TYPE_FILL -> subject.isFillAllRight()
            else -> {
                //正确选项必须选中，错误选项不能选中
                subject.optionList?.none {
                    (it.isRightFlag == "1" && !it.userSelected()) || (it.isRightFlag == "0" && it.userSelected())
                } ?: true
            }
        }
        subject.subjectAnswerIsRigth = if (isRight) "1" else "0"
        // Questions for which mindSubject() is true ignore the grade and count as right once any
        // text is entered.
        return if (subject.mindSubject()) {
            if (!EmptyHelper.isEmptyOrNull(subject.subjectiveUserAnswer)) SubjectStatus.RESULT_STATUS_RIGHT else SubjectStatus.RESULT_STATUS_NOT
        } else {
            if (subject.subjectAnswerIsRigth?.toInt() == PaperSubject.RESULT_STATUS_RIGHT) SubjectStatus.RESULT_STATUS_RIGHT else if (subject.subjectAnswerIsRigth?.toInt() == PaperSubject.RESULT_STATUS_WRONG) SubjectStatus.RESULT_STATUS_WRONG else SubjectStatus.RESULT_STATUS_NOT
        }
    }

    /**
     * 判断结果状态，对 mindSubject 类型的试题单独处理
     * @return 结果状态
     */
    private fun judeResultStatus(paperSubject: PaperSubject): Int {
        return if (paperSubject.mindSubject()) {
            if (!EmptyHelper.isEmptyOrNull(paperSubject.subjectiveUserAnswer)) SubjectStatus.RESULT_STATUS_RIGHT else SubjectStatus.RESULT_STATUS_NOT
        } else {
            if (paperSubject.answerStatus?.toInt() == SubjectStatus.ANSWER_STATUS_NOT) {
                SubjectStatus.RESULT_STATUS_NOT
            } else {
                if (paperSubject.subjectAnswerIsRigth != null)
                    if (paperSubject.subjectAnswerIsRigth?.toInt() == PaperSubject.RESULT_STATUS_RIGHT) SubjectStatus.RESULT_STATUS_RIGHT else if (paperSubject.subjectAnswerIsRigth?.toInt() == PaperSubject.RESULT_STATUS_WRONG) SubjectStatus.RESULT_STATUS_WRONG else SubjectStatus.RESULT_STATUS_NOT
                else SubjectStatus.RESULT_STATUS_NOT
            }
        }
    }

    /**
     * A null or empty answerStatus becomes 0. Any other value is parsed, and a non-numeric value
     * makes toInt() throw.
     */
    private fun judeAnswerStatus(paperSubject: PaperSubject): Int {
        return if (EmptyHelper.isEmptyOrNull(paperSubject.answerStatus)) 0 else paperSubject.answerStatus!!.toInt()
    }

    /**
     * 统计本地的试题答题情况
     */
    private fun calcSubjectResultAnswerCount() {
        val resultCount = PaperStatus.ResultCount()
        val answerCount = PaperStatus.AnswerCount()
        subjectSequences.forEach {
            if (paperStatus?.showPaperResult() == true || paperStatus?.showExamResultAfterConfirm() == true) {
                when (it.subjectResultStatus) {
                    SubjectStatus.RESULT_STATUS_WRONG -> resultCount.wrongCount++
                    SubjectStatus.RESULT_STATUS_RIGHT -> resultCount.rightCount++
                    else -> resultCount.notCount++
                }
            } else {
                if (EmptyHelper.isNotEmptyOrNotNull(it.submitResult)) {
                    answerCount.doneCount++
                } else {
                    answerCount.notCount++
                }
                if (it.subjectAnswerStatus == SubjectStatus.ANSWER_STATUS_WAIT) {
                    answerCount.waitCount++
                }
            }
        }
        paperStatus?.resultCount = resultCount
        paperStatus?.answerCount = answerCount
    }

    /**
     * 统计本地的试题答题情况
     */
    private fun calcSubjectAnswerCount() {
        val answerCount = PaperStatus.AnswerCount()
        subjectSequences.forEach {
            if (!paperStatus?.showPaperResult()!!) {
                if (EmptyHelper.isNotEmptyOrNotNull(it.submitResult)) {
                    answerCount.doneCount++
                } else {
                    answerCount.notCount++
                }
                if (it.subjectAnswerStatus == SubjectStatus.ANSWER_STATUS_WAIT) {
                    answerCount.waitCount++
                }
            }
        }
        paperStatus?.answerCount = answerCount
    }

    /**
     * 更新试题的答题状态，当考试为确认后显示结果的时候，需要对结果进行计算
     */
    fun refreshSequences(subject: PaperSubject, submitResult: String?, submitV4Result: String?, answered: Boolean) {
        subjectSequences.forEachIndexed { _, s ->
            val subjectId = subject.subjectId
            if (s.subjectId == subjectId) {
                s.submitResult = submitResult
                s.submitV4Result = submitV4Result
                if (answered) s.markAnswerStatusDone() else s.markAnswerStatusNot()
                //确认后显示结果的考试，需要对当前试题进行判题
                if (paperStatus?.showExamResultAfterConfirm() == true) {
                    s.subjectResultStatus = calcSubjectResultStatus(subject)
                }
            }
        }
        calcSubjectAnswerCount()
        //确认后显示结果的考试，需要统计页面试题结果状态
        if (paperStatus?.showExamResultAfterConfirm() == true) {
            calcSubjectResultAnswerCount()
        }
    }

    /**
     * Returns true only when the list is loaded and 0 <= position < size. For example, position 5
     * on a five-question list fails.
     */
    private fun checkSubjectIndex(position: Int): Boolean {
        return subjects?.subjectList != null && position >= 0 && position < subjects?.subjectList?.size!!
    }

    private fun checkSequenceIndex(position: Int): Boolean {
        return position >= 0 && position < subjectSequences.size
    }

    /**
     * Ignored in result mode. If any single saves failed earlier, submitPaperWithError takes over
     * so the queued answers are sent too. Otherwise the answer at currentPosition goes in the
     * final submission, which needs a non-null examResultId.
     */
    fun submitPaperAnswer(context: Context, currentPosition: Int) {
        if (paperStatus?.showPaperResult()!!) return
        if (commitFailedSubjects.size > 0) {
            submitPaperWithError(context, currentPosition)
            return
        }
        //正常提交各个确定所提交的试题index
        if (!checkSequenceIndex(currentPosition)) return
        if (!checkSubjectIndex(currentPosition)) return
        val subject = subjects?.subjectList!![currentPosition]
        val sequence = subjectSequences[currentPosition]
        // Requires examResultId, which comes from the Bundle or from refreshRequestPaper.
        val param = SubjectRequestParam.buildCommitAllSubjectAnswer(subject, sequence, requestParam?.examResultId!!)
        examApi?.submitAllSubject(param)?.subscribe(object : SimpleObserver<CommonResponse<String>>() {

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
                mView.paperSubmitStart()
            }

            override fun onNext(t: CommonResponse<String>) {
                super.onNext(t)
                // The data field is itself JSON. Success needs a decoded object with non-null data
                // and a status of 1, and anything else is reported as a submit error.
                val parsed: CommonResponse<PaperResult>? = Gson().fromJson(t.data, object : TypeToken<CommonResponse<PaperResult>>() {}.type)
                if (parsed != null && parsed.data != null && parsed.status == 1) {
                    onSubmitPaperSuccess(context, parsed.data!!)
                } else mView.paperSubmitError()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.paperSubmitError()
            }

        })
    }

    /**
     * Sends the current question's answer together with every queued failed save, passed as
     * noSaveSubjectAnswers. Both examinationId and examResultId must be non-null. The local named
     * subjectId holds the whole PaperSubject at currentPosition.
     */
    private fun submitPaperWithError(context: Context, currentPosition: Int) {
        if (paperStatus?.showPaperResult()!!) return
        if (!checkSequenceIndex(currentPosition)) return
        val sequence = subjectSequences[currentPosition]
        val subjectId = subjects?.subjectList!![currentPosition]
        val subjectFailedList = SubjectFailedList(requestParam?.examinationId!!, sequence.subjectAnswerStatus, requestParam?.examResultId!!)
        subjectFailedList.apply {
            answer = sequence.submitResult
            this.subjectId = subjectId.subjectId
            subjectScore = subjectId.subjectScore
            subjectType = subjectId.subjectType
            noSaveSubjectAnswers = commitFailedSubjects
            examSubRecordId = subjectId.examSubRecordId
        }
        examApi?.submitAllWithHistorySubject(subjectFailedList)?.subscribe(object : SimpleObserver<CommonResponse<String>>() {

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
                mView.paperSubmitStart()
            }

            override fun onNext(t: CommonResponse<String>) {
                super.onNext(t)
                // Uses the same nested decoding and success rule (status 1 with data) as
                // submitPaperAnswer.
                val parsed: CommonResponse<PaperResult>? = Gson().fromJson(t.data, object : TypeToken<CommonResponse<PaperResult>>() {}.type)
                if (parsed != null && parsed.data != null && parsed.status == 1) {
                    onSubmitPaperSuccess(context, parsed.data!!)
                } else mView.paperSubmitError()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.paperSubmitError()
            }

        })
    }

    /**
     * 根据 lastSubjectPosition 来判断当前有没有未提交的答案
     */
    private fun hasLastSubject(): Boolean {
        LogTools.i(TAG, "[hasLastSubject] lastSubjectPosition : $lastSubjectPosition")
        return lastSubjectPosition > -1
    }

    /**
     * Steps run in this order. The view gets the result, the result screen opens, an RxBus event
     * announces the submission, and the stored pending position is reset to -1.
     */
    private fun onSubmitPaperSuccess(context: Context, paperResult: PaperResult) {
        mView.paperSubmitSuccess(paperResult, requestParam?.examResultId!!)
        ExamRouter.showPaperResult(context, paperStatus, requestParam, paperResult)
        //提交结束之后，需要恢复lastSubject字段
        broadcastSubmissionSuccess()
        clearLastSUbjectPositionAtLocal()
    }

    /**
     * Saves the answer of the question the user just left. It is skipped in result mode or when no
     * position is pending. A failed save, by error or by a status other than 200, queues the
     * request so the final submission resends it. A successful save of a non-empty answer marks
     * the question's answerStatus as done.
     */
    fun submitSingleAnswer(lastPosition: Int) {
        if (paperStatus?.showPaperResult()!!) return
        if (!hasLastSubject()) return
        if (!checkSequenceIndex(lastPosition)) return
        if (!checkSubjectIndex(lastPosition)) return
        val subject = subjects?.subjectList!![lastPosition]
        val lastSequence = subjectSequences[lastPosition]
        val param = SubjectRequestParam.buildCommitSigleSubjectAnswer(subject, lastSequence, requestParam?.examResultId!!)
        examApi?.submitSingleSubject(param)?.subscribe(object : SimpleObserver<CommonResponse<String>>() {

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                LogTools.i(TAG, "[submit single ]error : $e")
                commitFailedSubjects.add(param)
            }

            override fun onNext(t: CommonResponse<String>) {
                super.onNext(t)
                LogTools.i(TAG, "[submit single ]response : $t")
                if (t.status != 200) {
                    commitFailedSubjects.add(param)
                    return
                }
                //标记为已答，因为已经单独提交成功了
                if (lastSequence.submitResult?.isNotEmpty() == true) {
                    subject.answerStatus = SubjectStatus.ANSWER_STATUS_DONE.toString()
                }
            }

        })
    }

    /**
     * Sends the question through the same single-answer request. A response with status 200 sets
     * answerStatus to "2", sets the sequence to wait, shows a toast, recounts, and tells the view
     * whether this was the last question. Failures are only logged and are not queued.
     */
    fun markSubjectDoubt(markPosition: Int) {
        if (paperStatus?.showPaperResult()!!) return
        if (!checkSequenceIndex(markPosition)) return
        if (!checkSubjectIndex(markPosition)) return
        val subject = subjects?.subjectList!![markPosition]
        val markSequence = subjectSequences[markPosition]
        val param = SubjectRequestParam.buildCommitSigleSubjectAnswer(subject, markSequence, requestParam?.examResultId!!)
        examApi?.submitSingleSubject(param)?.subscribe(object : SimpleObserver<CommonResponse<String>>() {

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                LogTools.i(TAG, "[submit mark ]error : $e")
            }

            override fun onNext(t: CommonResponse<String>) {
                super.onNext(t)
                LogTools.i(TAG, "[submit mark ]response : $t")
                if (t.status != 200) return
                //标记为待定状态，因为已经单独提交成功了
                subject.answerStatus = 2.toString()
                markSequence.markAnswerStatusWait()
                ToastUtils.toastShort(BaseApplication.getApplication(), R.string.exam_subject_doubt_successful)
                calcSubjectAnswerCount()
                //通知页面标记成功，并告知是否为最后一题
                val currentStatusIsLast: Boolean = markPosition == subjects!!.subjectList!!.size - 1
                mView.markSubjectSuccess(currentStatusIsLast)
            }

        })
    }

    /**
     * 更新切屏次数到服务端
     */
    fun recordSwitchScreen() {
        val sid: String = requestParam?.examResultId ?: ""
        val eid: String = requestParam?.examinationId ?: ""
        //防作弊-切屏累计接口
        addDisposableObserver(
                examApi.updateSwitchWindowTimes(eid, sid).subscribe({
                    // 更新切屏次数成功
                }, {
                    LogTools.i(TAG, "[switch window ]error : $it")
                })
        )
    }

    fun saveLastSubjectPositionToLocal() {
        // The key is "PaperBasePresenter-" followed by the examResultId in requestParam. A null id
        // becomes the text "null" in the key.
        SharedPreferencesUtil.putInt(BaseApplication.getApplication(), "PaperBasePresenter-${requestParam?.examResultId}", this.lastSubjectPosition)
    }

    private fun clearLastSUbjectPositionAtLocal() {
        SharedPreferencesUtil.putInt(BaseApplication.getApplication(), "PaperBasePresenter-${requestParam?.examResultId}", -1)
    }

    /**
     * Builds its key from the loaded paper's examResultId, so the questions must be loaded first.
     * Returns -1 when nothing is stored.
     */
    fun readLastSubjectPositionAtLocal(): Int {
        return SharedPreferencesUtil.getInt(BaseApplication.getApplication(), "PaperBasePresenter-${subjects?.examResultId}", -1)
    }

    /**
     * 当试卷交卷成功之后，发送交卷成功的广播事件
     */
    private fun broadcastSubmissionSuccess() {
        // Other screens can subscribe to RxBus for this event.
        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_EXAM_SUBMISSON_SUCCESS))
    }

    /**
     * 防作弊页面点击确定按钮，更新防作弊配置信息到服务端
     * 同时开始请求试题
     */
    fun endCheating(config: CheatingConfig) {
        addDisposableObserver(
                ExamApi.getInstance().saveSettingsBeforeExam(config).subscribe({
                    Log.i("saveCheatingConfig", "it:$it")
                }, {
                    Log.i("saveCheatingConfig", "error:$it")
                })
        )
        mView.showLoading()
        requestSubjects()
    }

}
