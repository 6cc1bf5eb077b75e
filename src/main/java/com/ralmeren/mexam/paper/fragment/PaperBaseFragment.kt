/*
 * Runs one exam paper screen: a pager of subject pages, a horizontal index strip, an answer-card
 * popup, footer navigation, a countdown and a screen-switch monitor, all driven by
 * PaperBasePresenter through the IPaperBaseView callbacks. The presenter pushes data in through
 * the fill* methods, and the fragment sends user actions back to it. Changing pages always goes
 * through onSubjectFragmentChanged. That method refreshes the footer, type label and strip, then
 * submits the answer of the page just left, using the presenter's lastSubjectPosition. Several
 * views carry state in the R.id.tag_first tag, which click handlers read back. Most methods read
 * view!!, so they must only run while the fragment's view exists.
 */
package com.ralmeren.mexam.paper.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.business.exam.DefaultSwitchScreen
import com.huawei.common.business.exam.ExamSwitchScreenMonitor
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.FixFullScreenAdjustResize
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.cheating.ExamAntiCheatingActivity
import com.ralmeren.mexam.model.CheatingConfig
import com.ralmeren.mexam.model.ENABLE
import com.ralmeren.mexam.model.ExamAntiCheating
import com.ralmeren.mexam.model.PaperResult
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.model.PapersRequestParam
import com.ralmeren.mexam.model.SubjectStatus
import com.ralmeren.mexam.paper.adapter.PaperSubjectSequenceAdapter
import com.ralmeren.mexam.paper.adapter.PaperSubjectSequenceCardAdapter
import com.ralmeren.mexam.paper.adapter.PaperViewPagerAdapter
import com.ralmeren.mexam.paper.contractor.IPaperBaseView
import com.ralmeren.mexam.paper.contractor.OnSubjectOptionClickListener
import com.ralmeren.mexam.paper.presenter.PaperBasePresenter
import com.ralmeren.mexam.paper.utils.ExamCountDown
import com.ralmeren.mexam.paper.widget.HorizontalListView
import com.ralmeren.mexam.paper.widget.SubjectResultDialogFragment
import com.ralmeren.mexam.paper.widget.SubjectSequencePopupWindow
import com.ralmeren.widget.dialog.AlertDialogFragment
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * CheckResult is suppressed because Rx subscriptions, such as the scroll delay, are kept in fields
 * or dropped rather than used as return values.
 */
@SuppressLint("CheckResult")
class PaperBaseFragment : BaseMvpFragment<PaperBasePresenter>(), IPaperBaseView {
    /**
     * Pending delayed strip scroll. It is replaced on every page change so that only the latest
     * one runs.
     */
    private var scrollDispose: Disposable? = null
    /**
     * Countdown bound to the current exam result id. It stays null when no time is left or when
     * the paper is shown as a result.
     */
    private var examCountDown: ExamCountDown? = null
    var mViewPagerAdapter: PaperViewPagerAdapter? = null
    var papersubjectSequenceAdapter: PaperSubjectSequenceAdapter? = null
    /**
     * Answer-card popup. It is created lazily by initAnswerCardPopup and reused across openings.
     */
    var subjectSequenceCardPopupWindow: SubjectSequencePopupWindow? = null

    /**
     * Only page selection matters here. Each selected page, whether reached by swipe or by setting
     * currentItem, is routed to onSubjectFragmentChanged.
     */
    private val mViewPagerChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            onSubjectFragmentChanged(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    override fun initPresenter(): PaperBasePresenter = PaperBasePresenter()

    override fun getLayoutResourceId(): Int = R.layout.fragment_exam_paper_base_

    override fun initListeners() {
        // All lookups use view!!, so this must run after the fragment view is created.
        view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.addOnPageChangeListener(mViewPagerChangeListener)
        view!!.findViewById<TextView>(R.id.tvw_to_previous_subject)?.setOnClickListener { v ->
            footerLeftClick(v)
        }
        view!!.findViewById<TextView>(R.id.tvw_to_next_subject)?.setOnClickListener { v ->
            footerRightClick(v)
        }
        view!!.findViewById<TextView>(R.id.tvw_doubt_subject)?.setOnClickListener { v ->
            footerDoubtClick(v)
        }
        view!!.findViewById<Button>(R.id.btn_open_answer_card)?.setOnClickListener { _ ->
            showAnswerCardPopup()
        }
        // hideSoftInput always returns true, so this listener closes the keyboard and consumes
        // every touch that reaches lly_main itself.
        view!!.findViewById<LinearLayout>(R.id.lly_main)?.setOnTouchListener({ v, event ->
            hideSoftInput()
        })

        // Retry reloads subjects only from the error or empty states. Other states ignore the
        // retry.
        view!!.findViewById<SimpleStateView>(R.id.state_view).setOnRetryListener { state ->
            when (state) {
                SimpleStateView.State.ERROR, SimpleStateView.State.EMPTY -> {
                    mPresenter.beginGetSubjects()
                }
                else -> {}
            }
        }
        // FixFullScreenAdjustResize.fix is applied to lly_main, so the keyboard-resize behaviour
        // this screen relies on comes from that helper rather than from the layout.
        FixFullScreenAdjustResize.fix(view!!.findViewById<LinearLayout>(R.id.lly_main))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the anti-cheating page started in openCheatingPage is
        // handled. The extra must hold a CheatingConfig, because it is cast without a check.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_CHEATING) {
            val examCheatingConfig: Serializable? = data?.getSerializableExtra(ExamRouter.EXTRA_CHEATING_CONFIG)
            if (examCheatingConfig != null) {
                mPresenter.endCheating(examCheatingConfig as CheatingConfig)
            }
        }
    }

    /**
     * Teardown undoes what the rest of the fragment set up. It cancels the pending scroll,
     * detaches the pager listener and popup, unregisters the switch monitor, and drops the
     * countdown listener so later ticks no longer touch this fragment's views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        scrollDispose?.dispose()
        view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.removeOnPageChangeListener(mViewPagerChangeListener)
        hideAnswerCardPopup()
        // Reading switchScreenMonitor here creates it if startListenerSwitch never ran, which
        // needs mContext.
        lifecycle.removeObserver(switchScreenMonitor)
        examCountDown?.onProgressListener = null
    }

    /**
     * The identity page opens only when isAllowIdAuth equals ENABLE. Its result comes back through
     * onActivityResult with REQ_CODE_CHEATING.
     */
    override fun openCheatingPage(cheating: ExamAntiCheating, examinationId: String?) {
        if (cheating.isAllowIdAuth == ENABLE) {
            val intent = Intent(mContext, ExamAntiCheatingActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable(ExamRouter.EXTRA_EXAM_ANTI_CHEATING, cheating)
            bundle.putString(ExamRouter.EXTRA_EXAMINATION_ID, examinationId)
            intent.putExtras(bundle)
            startActivityForResult(intent, REQ_CODE_CHEATING)
        }
    }

    override fun showLoading() {
        view!!.findViewById<SimpleStateView>(R.id.state_view).showLoading()
    }

    override fun hideLoading() {
        view!!.findViewById<SimpleStateView>(R.id.state_view).showNormal()
    }

    override fun showRequestException() {
        view!!.findViewById<SimpleStateView>(R.id.state_view).showError()
    }

    override fun showDataEmpty() {
        view!!.findViewById<SimpleStateView>(R.id.state_view).showEmpty()
    }

    /**
     * Clears the loading state first, then shows a dialog whose button closes the hosting
     * activity.
     */
    override fun showErrorStatus(status: Int) {
        view!!.findViewById<SimpleStateView>(R.id.state_view).showNormal()
        AlertDialogFragment.newInstance("", mContext!!.resources.getString(R.string.exam_status_pass)) { _, _ ->
            mContext?.run {
                finish()
            }
        }.show(childFragmentManager, "examStatusFragment")
    }

    override fun fillTitleView(examParams: PapersRequestParam, paperStatus: PaperStatus) {
        view!!.findViewById<CommonTitleBar?>(R.id.titleView)?.centerTextView?.run {
            text = examParams.examinationName
        }

        // When the paper is shown as a result, the right title action that opens the answer card
        // is made INVISIBLE, so it keeps its space but cannot be tapped.
        if (paperStatus.showPaperResult()) {
            view!!.findViewById<CommonTitleBar?>(R.id.titleView)?.rightTextView?.run {
                visibility = View.INVISIBLE
            }
        } else {
            view!!.findViewById<CommonTitleBar?>(R.id.titleView)?.rightTextView?.run {
                visibility = View.VISIBLE
            }
        }
        view!!.findViewById<CommonTitleBar?>(R.id.titleView)?.leftImageButton?.setOnClickListener {
            headerLeftClick()
        }
        view!!.findViewById<CommonTitleBar?>(R.id.titleView)?.rightTextView?.setOnClickListener {
            headerRightClick()
        }
    }

    /**
     * Requires presenter.paperStatus to be non-null. The strip adapter and the answer card are
     * both built from the presenter's subjectSequences.
     */
    override fun fillHorizontalPaperIndexs() {
        papersubjectSequenceAdapter = PaperSubjectSequenceAdapter(mContext!!, mPresenter.paperStatus!!, mPresenter.subjectSequences)
        papersubjectSequenceAdapter?.run {
            paperStatus = mPresenter.paperStatus!!
            view!!.findViewById<HorizontalListView?>(R.id.lv_horizontal)?.setAdapter(papersubjectSequenceAdapter)
            // Tapping a strip item jumps the pager, which then goes through the normal page-change
            // path.
            view!!.findViewById<HorizontalListView?>(R.id.lv_horizontal)?.setOnItemClickListener { parent, view, position, id ->
                switchSubjectWithPosition(position)
            }
        }

        showSubjectStatusCount(mPresenter.paperStatus!!)
        initAnswerCardPopup()
    }

    /**
     * The status counts are refreshed even when no remaining time is given. A null lastTime
     * returns before the timer row is touched.
     */
    override fun fillPaperInExamStatusAndTime(paperStatus: PaperStatus, lastTime: String?, examResultId: String) {
        showSubjectStatusCount(paperStatus)

        lastTime ?: return
        view!!.findViewById<LinearLayout?>(R.id.lly_last_time)?.run {
            visibility = View.VISIBLE
        }
        // lastTime is taken as whole seconds, for example "90" becomes 90000 ms. A non-numeric
        // string throws here.
        val time = lastTime.toLong() * 1000
        if (paperStatus.showPaperResult()) {
            view!!.findViewById<LinearLayout?>(R.id.lly_last_time)?.run {
                visibility = View.GONE
            }
        } else {
            view!!.findViewById<TextView?>(R.id.tvw_exam_last_time)?.setTextColor(Color.parseColor("#F64E53"))
            // The countdown is initialised and looked up by examResultId. A zero or negative time
            // leaves examCountDown null, so no ticks and no automatic submit on expiry follow.
            ExamCountDown.init(examResultId, time, COUNT_DOWN_INTERVAL)
            examCountDown = if (time > 0) ExamCountDown.getInstance(examResultId) else null
            examCountDown?.onProgressListener = object: ExamCountDown.OnProgressListener {
                override fun onFinish() {
                    examCountDownFinish()
                }

                // Each tick updates both the footer timer and the answer-card popup, so both show
                // the same remaining time.
                override fun onTick(strTime: String) {
                    view!!.findViewById<TextView?>(R.id.tvw_exam_last_time)?.text = strTime
                    subjectSequenceCardPopupWindow?.refreshCountDownText(strTime)
                }
            }
        }
    }

    override fun fillPaperSubjects(subjects: List<PaperSubject>?) {
        view!!.findViewById<SimpleStateView>(R.id.state_view).showNormal()
        mViewPagerAdapter = PaperViewPagerAdapter(childFragmentManager, subjects, mPresenter.paperStatus!!)
        // In confirm-to-see-result mode, multiple-choice, subjective and fill answers only toggle
        // the confirm button and return early. Grading then waits for setAnswerConfirmClick. Other
        // subject types, and the normal mode, go straight to subjectOptionClick.
        mViewPagerAdapter?.subjectOptionClickListener = object : OnSubjectOptionClickListener {
            override fun onSubjectOptionClick(
                subject: PaperSubject,
                subjectSubmitResult: String?,
                subjectSubmitV4Result: String?,
                answerStatus: Boolean
            ) {
                val paperStatus = mPresenter.paperStatus
                if (paperStatus != null && paperStatus.showExamResultAfterConfirm()) {
                    if (subject.mulipleSubject()) {
                        // Multiple choice needs at least two options joined by "&". For example
                        // "A&C" splits into 2 parts and enables the button, while "A" alone keeps
                        // it disabled.
                        val enabled =
                            !subjectSubmitResult.isNullOrEmpty() && subjectSubmitResult.contains("&") && subjectSubmitResult.split("&").size > 1
                        view!!.findViewById<TextView>(R.id.tvw_confirm_answer)!!.isEnabled = enabled
                        return
                    } else if (subject.mindSubject()) {
                        val enabled = subjectSubmitResult.isNullOrEmpty().not()
                        view!!.findViewById<TextView>(R.id.tvw_confirm_answer)!!.isEnabled = enabled
                        return
                    } else if (subject.fillSubject()) {
                        // A fill answer needs exactly blankNum parts separated by "|||", none
                        // blank. With blankNum 2, "x|||y" enables the button, while "x|||" splits
                        // into ["x", ""] and does not.
                        val size = subject.subjectiveUserAnswer?.split("|||")
                        val enabled = size != null && size.size == subject.blankNum && size.all { it.isNotBlank() }
                        view!!.findViewById<TextView>(R.id.tvw_confirm_answer)!!.isEnabled = enabled
                        return
                    }
                }
                subjectOptionClick(subject, subjectSubmitResult, subjectSubmitV4Result, answerStatus)
            }
        }
        view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.adapter = mViewPagerAdapter

        // -1 means no saved position. The position comes from what submitBeforeExit stored through
        // saveLastSubjectPositionToLocal.
        val last = mPresenter.readLastSubjectPositionAtLocal()
        if (last != -1) {
            view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem = last
            // onSubjectFragmentChanged is called explicitly so the footer, label, strip and
            // lastSubjectPosition reflect the starting page.
            onSubjectFragmentChanged(last)
        } else {
            onSubjectFragmentChanged(0)
        }
    }

    override fun fillPaperCurrentSubjectInfo(paperStatus: PaperStatus) {
    }

    override fun fillFooterStatus(paperStatus: PaperStatus) {
        // In confirm mode the whole footer is hidden, and navigation goes through the result
        // dialog and the answer card instead.
        if (paperStatus.showExamResultAfterConfirm()) {
            view!!.findViewById<LinearLayout>(R.id.lly_footer)!!.visibility = View.GONE
        } else {
            fillFooterMiddleVisibility(paperStatus.showFooterMiddleButton())
            fillFooterLeftRightWithPosition(0)
        }
    }

    override fun onInitDataEnd() {
    }

    override fun showNetworkDisable() {
    }

    /**
     * Advances to the next subject unless the marked subject was the last one, then refreshes the
     * counts if status is loaded.
     */
    override fun markSubjectSuccess(inEnd: Boolean) {
        if (!inEnd) {
            switchNextSubject()
        }
        val paperStatus = mPresenter.paperStatus
        paperStatus ?: return
        showSubjectStatusCount(paperStatus)
    }

    override fun paperSubmitStart() {
        showWaitDialog()
        // true is passed to setBottomSubmitStyle while a submit is running, and paperSubmitError
        // passes false to undo it.
        subjectSequenceCardPopupWindow?.setBottomSubmitStyle(true)
    }

    override fun paperSubmitSuccess(
        paperResult: PaperResult,
        examResultId: String
    ) {
        dismissWaitDialog()
        hideAnswerCardPopup()
        // Clears the countdown kept for this exam result and the switch monitor's exam data before
        // closing the activity.
        ExamCountDown.clear(examResultId)
        switchScreenMonitor.clearOnExamFinished()
        mContext.finish()
    }

    override fun paperSubmitError() {
        dismissWaitDialog()
        subjectSequenceCardPopupWindow?.setBottomSubmitStyle(false)
        // The flag is set only by the countdown-expiry and screen-switch paths. A failed automatic
        // submit closes the paper, while a failed manual submit leaves it open for another try.
        if (mPresenter.needClosePaperAfterSubmitError) {
            closePaperAfterAutoSubmitError()
        }
    }

    /**
     * Created lazily on first access. It is keyed by the logged-in username and needs mContext,
     * which must be set by then.
     */
    private val switchScreenMonitor: ExamSwitchScreenMonitor by lazy {
        ExamSwitchScreenMonitor(
            LoginPrefs.getInstance().getUsername(),
            mContext!!
        ).apply {
            switchScreenListener = object : DefaultSwitchScreen() {
                override fun moreThenAllowedSwitch() {
                    // Going over the allowed number of switches submits automatically only when
                    // the monitor permits submitting in that case.
                    if (switchScreenMonitor.canSubmitAfterSwitchOver()) {
                        examSwitchMoreThanMaxTime()
                    }
                }

                override fun enable(enable: Boolean) {
                    // Swipe-back on an AllBaseActivity host is disabled each time enable is
                    // called, whatever flag is passed.
                    if (activity is AllBaseActivity) {
                        (activity as AllBaseActivity).setSwipeBackEnabled(false)
                    }
                }

                override fun onSwitch(current: Int) {
                    mPresenter.recordSwitchScreen()
                }
            }
        }
    }

    /**
     * A null action falls back to 0. Adding the observer ties the monitor to this fragment's
     * lifecycle until onDestroyView removes it.
     */
    override fun startListenerSwitch(switchTime: Int, examResultId: String, actionOfSwitchOver: Int?) {
        switchScreenMonitor.buildExamAndListener(switchTime, examResultId, actionOfSwitchOver ?: 0)
        lifecycle.addObserver(switchScreenMonitor)
    }

    override fun closePaperAfterAutoSubmitError() {
        mContext.finish()
    }

    private fun fillFooterMiddleVisibility(visibility: Boolean) {
        view!!.findViewById<TextView?>(R.id.tvw_doubt_subject)?.setVisibility(if (visibility) View.VISIBLE else View.GONE)
    }

    private fun fillFooterLeftStyle(inFirst: Boolean) {
        // The Boolean tag is read by footerLeftClick: true marks the first subject, and the
        // previous button then does nothing.
        view!!.findViewById<TextView?>(R.id.tvw_to_previous_subject)?.setTag(R.id.tag_first, inFirst)
        view!!.findViewById<TextView?>(R.id.tvw_to_previous_subject)?.setText(resources.getString(R.string.exam_subject_previous))
        view!!.findViewById<TextView?>(R.id.tvw_to_previous_subject)?.setTextColor(ContextCompat.getColor(mContext!!, if (inFirst) R.color.disableable_button_text else R.color.edx_brand_primary_base))
    }

    private fun fillFooterRightStyle(
        inEnd: Boolean,
        showPaperResult: Boolean
    ) {
        // Here the Boolean tag marks the last subject. footerRightClick then opens the answer card
        // or finishes, instead of moving next.
        view!!.findViewById<TextView?>(R.id.tvw_to_next_subject)?.setTag(R.id.tag_first, inEnd)
        if (inEnd) {
            // On the last subject the button reads as finished in result view, or as commit during
            // the exam.
            if (showPaperResult) {
                view!!.findViewById<TextView?>(R.id.tvw_to_next_subject)?.setText(resources.getString(R.string.l_quiz_finished))
            } else {
                view!!.findViewById<TextView?>(R.id.tvw_to_next_subject)?.setText(resources.getString(R.string.exam_paper_commit))
            }
        } else {
            view!!.findViewById<TextView?>(R.id.tvw_to_next_subject)?.setText(resources.getString(R.string.exam_subject_next))
        }
    }

    private fun fillFooterLeftRightWithPosition(position: Int) {
        val inFirst = position <= 0
        val countOfSubjects = mPresenter.countOfSubjects()
        // For example, with 10 subjects only position 9 is the end. A null count never counts as
        // the end.
        val inEnd = countOfSubjects != null && position == countOfSubjects - 1

        fillFooterLeftStyle(inFirst)
        fillFooterRightStyle(inEnd, mPresenter.paperStatus!!.showPaperResult())
        // The doubt button gets an Int tag, unlike the Boolean tags on its neighbours.
        // footerDoubtClick checks the type before using it.
        view!!.findViewById<TextView?>(R.id.tvw_doubt_subject)
            ?.setTag(R.id.tag_first, position)
    }

    private fun fillSubjectTypeAndSequence(position: Int, subject: PaperSubject) {
        // Builds a 1-based label, for example position 2 of 10 becomes "3/10", with the type name
        // appended in parentheses.
        val sequence = "${position + 1}/${mPresenter.countOfSubjects()}"
        view!!.findViewById<TextView?>(R.id.tvw_subject_type)
            ?.setText(getSubjectType(sequence, subject.subjectType))
    }

    private fun getSubjectType(sequence: String, subjectType: Int): String {
        // Unknown subject types fall back to the single-choice label.
        val resId = when (subjectType) {
            PaperSubject.TYPE_SINGLE -> R.string.subject_type_sigle //单选
            PaperSubject.TYPE_MULIPLE -> R.string.subject_type_minu //多选
            PaperSubject.TYPE_JUDGE -> R.string.subject_type_jude //判断
            PaperSubject.TYPE_MIND -> R.string.subject_type_subjective //主观
            PaperSubject.TYPE_PROGRAM -> R.string.subject_type_program //编程
            PaperSubject.TYPE_FILL -> R.string.subject_type_fill //填空
            else -> R.string.subject_type_sigle //单选
        }
        return sequence + "(" + resources.getString(resId) + ")"
    }

    /**
     * Central handler for every page change. It updates the page chrome, schedules the strip
     * scroll, then submits the answer of the subject being left.
     */
    private fun onSubjectFragmentChanged(position: Int) {
        mViewPagerAdapter?.getItemSubject(position)?.run {
            fillBottomView(this, position)
            fillSubjectTypeAndSequence(position, this)
        }

        papersubjectSequenceAdapter?.refreshCurrentIndex(position)
        // Cancelling the previous scroll means fast swipes scroll the strip only once, for the
        // last page, after 300 ms.
        scrollDispose?.dispose()
        scrollDispose = Completable.create { emitter ->
            emitter.onComplete()
        }.delay(DEFAULT_DELAY_MILLIS, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                scrollSequence(position)
            }
        // The order matters. The old lastSubjectPosition is submitted before being overwritten
        // with the new page, otherwise the answer of the page just left would not be sent.
        mPresenter.submitSingleAnswer(mPresenter.lastSubjectPosition)
        mPresenter.lastSubjectPosition = position
    }

    private fun fillBottomView(subject: PaperSubject, position: Int) {
        val paperStatus = mPresenter?.paperStatus
        // Without a status the confirm button is hidden and the footer is updated as in the normal
        // mode.
        paperStatus ?: run {
            view!!.findViewById<TextView>(R.id.tvw_confirm_answer)!!.visibility = View.GONE
            fillFooterLeftRightWithPosition(position)
            return
        }

        if (paperStatus.showExamResultAfterConfirm()) {
            // Only multiple-choice, subjective and fill subjects get a confirm button in confirm
            // mode, and only until they are answered. Other types are graded on the option click
            // itself.
            if (subject.mulipleSubject() || subject.mindSubject() || subject.fillSubject()) {
                val hasResult = subject.answerStatus == SubjectStatus.ANSWER_STATUS_DONE.toString()
                if (hasResult) {
                    view!!.findViewById<TextView?>(R.id.tvw_confirm_answer)!!.run {
                        isEnabled = false
                        visibility = View.GONE
                        setOnClickListener(null)
                    }
                } else {
                    // The enabled rules match the option listener in fillPaperSubjects, so a
                    // revisited page starts with the same button state that live edits would give.
                    val infoResult = mPresenter.calcSubjectSubmitResult(subject)
                    view!!.findViewById<TextView?>(R.id.tvw_confirm_answer)!!.run {
                        isEnabled = if (subject.fillSubject()) {
                            val size = subject.subjectiveUserAnswer?.split("|||")
                            size != null && size.size == subject.blankNum && size.all { it.isNotBlank() }
                        } else {
                            infoResult.isNullOrEmpty().not()
                        }
                        // The subject is stored on the button so the shared click handler in
                        // setAnswerConfirmClick knows what to grade.
                        setTag(R.id.tag_first, subject)
                        visibility = View.VISIBLE
                        setAnswerConfirmClick()
                    }
                }
            } else {
                // The footer is not updated here because fillFooterStatus hides it in confirm
                // mode.
                view!!.findViewById<TextView?>(R.id.tvw_confirm_answer)!!.visibility = View.GONE
            }
        } else {
            view!!.findViewById<TextView?>(R.id.tvw_confirm_answer)!!.visibility = View.GONE
            fillFooterLeftRightWithPosition(position)
        }
    }

    private fun switchPreviousSubject() {
        // Like the other switch methods, this records the current item as lastSubjectPosition
        // before moving. The page-change handler then submits that subject.
        if ((view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem ?: 0) > 0) {
            mPresenter.lastSubjectPosition = (
                view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem ?: 0
            )
            view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.run {
                currentItem -= 1
            }
        }
    }

    private fun switchNextSubject() {
        // No move on the last page, or when there is no adapter, since the count then is 0 and the
        // bound becomes -1.
        if ((view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem ?: 0) < (mViewPagerAdapter?.count ?: 0) - 1) {
            mPresenter.lastSubjectPosition = view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem ?: 0
            view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.run {
                currentItem += 1
            }
        }
    }

    /**
     * Ignores jumps to the current page and any position outside 0 until countOfSubjects.
     */
    private fun switchSubjectWithPosition(position: Int) {
        mPresenter ?: return
        view!!.findViewById<ViewPager?>(R.id.vp_subjects) ?: return
        view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem ?: return

        if (view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem == position) return

        if (position >= 0 && position < (mPresenter.countOfSubjects() ?: 0)) {
            mPresenter.lastSubjectPosition = view!!.findViewById<ViewPager?>(R.id.vp_subjects)!!.currentItem
            view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.run {
                currentItem = position
            }
        }
    }

    private fun footerLeftClick(view: View) {
        val first = view.getTag(R.id.tag_first)
        // A missing tag, meaning the footer was never styled, is treated as "do nothing".
        if (first != null && !(first as Boolean)) {
            switchPreviousSubject()
        }
    }

    private fun footerRightClick(view: View) {
        val first = view.getTag(R.id.tag_first)
        first ?: return
        if (first as Boolean) {
            //最后一题
            val showingResult = mPresenter?.paperStatus?.showPaperResult()
            // Throws if paperStatus is not loaded. In result view the last page closes the screen,
            // and during the exam it opens the answer card so the paper can be submitted there.
            if (showingResult!!) {
                mContext.finish()
            } else {
                showAnswerCardPopup()
            }
        } else {
            switchNextSubject()
        }
    }

    private fun footerDoubtClick(view: View) {
        // Only acts once fillFooterLeftRightWithPosition has stored the page index. After marking,
        // both the strip and the popup redraw their item states.
        if (view.getTag(R.id.tag_first) is Int) {
            val position = view.getTag(R.id.tag_first) as Int
            mPresenter.markSubjectDoubt(position)
            papersubjectSequenceAdapter?.notifyDataSetChanged()
            subjectSequenceCardPopupWindow?.refreshCardStatus()
        }
    }

    private fun headerLeftClick() {
        mContext.onBackPressed()
    }

    private fun headerRightClick() {
        val paperStatus = mPresenter.paperStatus
        // The answer card is available only during the exam, not when a result is shown.
        if (paperStatus != null && !paperStatus.showPaperResult()) {
            showAnswerCardPopup()
        }
    }

    /**
     * Safe to call again: it reuses an existing popup and only rebinds the status and listeners.
     * It requires paperStatus to be loaded.
     */
    private fun initAnswerCardPopup() {
        subjectSequenceCardPopupWindow ?: run {
            subjectSequenceCardPopupWindow = SubjectSequencePopupWindow(mContext!!)
        }
        subjectSequenceCardPopupWindow?.paperStatus = mPresenter.paperStatus!!
        subjectSequenceCardPopupWindow?.onItemClickListener = object : PaperSubjectSequenceCardAdapter.OnItemClickListener {
            // The popup is dismissed before the jump, so the new page is visible when it is
            // selected.
            override fun onItemClick(position: Int) {
                subjectSequenceCardPopupWindow?.dismiss()
                switchSubjectWithPosition(position)
            }
        }

        subjectSequenceCardPopupWindow?.bottomSubmitClickListener = object : SubjectSequencePopupWindow.OnBottomSubmitClickListner {
            override fun onSubmitClick() {
                submitPaperAnswer()
            }
        }
    }

    private fun showAnswerCardPopup() {
        PublicUtil.hidenSoftInput(mContext, view!!.findViewById<LinearLayout>(R.id.lly_main))
        subjectSequenceCardPopupWindow ?: initAnswerCardPopup()
        // Subjects are reloaded only when the popup opens, so the card shows the latest sequence
        // states. It is anchored to the top-start of the title bar.
        if (subjectSequenceCardPopupWindow?.isShowing() == false) {
            subjectSequenceCardPopupWindow?.setSubjects(mPresenter.subjectSequences)
            subjectSequenceCardPopupWindow?.showAtLocation(
                view!!.findViewById<CommonTitleBar>(R.id.titleView),
                Gravity.TOP or Gravity.START, 0, 0
            )
        }
    }

    private fun hideAnswerCardPopup() {
        subjectSequenceCardPopupWindow?.run {
            dismiss()
        }
    }

    /**
     * Returns true so the touch listener in initListeners consumes the event.
     */
    private fun hideSoftInput(): Boolean {
        val imm = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val window = mContext!!.window
        val decorView = window.decorView
        imm.hideSoftInputFromWindow(decorView.windowToken, 0)
        return true
    }

    private fun scrollSequence(position: Int) {
        // Measures the first strip item with unspecified size and uses its width for every item.
        // This assumes equal widths, so position 4 with 120 px items scrolls to 480.
        val itemView = papersubjectSequenceAdapter?.getView(0, null, view!!.findViewById<HorizontalListView>(R.id.lv_horizontal))
        itemView?.measure(0, 0)
        val childWidth = itemView?.measuredWidth

        view!!.findViewById<HorizontalListView?>(R.id.lv_horizontal)?.run {
            setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS)
        }
        view!!.findViewById<HorizontalListView>(R.id.lv_horizontal)
            ?.scrollTo(position * childWidth!!)
    }

    /**
     * Shared grading path for option clicks and the confirm button. It records the answer in the
     * presenter's sequences, then refreshes the strip, card and counts before deciding what to
     * show next.
     */
    private fun subjectOptionClick(
        subject: PaperSubject,
        subjectSubmitResult: String?,
        subjectSubmitV4Result: String?,
        answerStatus: Boolean
    ) {
        mPresenter.refreshSequences(subject, subjectSubmitResult, subjectSubmitV4Result, answerStatus)
        papersubjectSequenceAdapter?.notifyDataSetChanged()
        subjectSequenceCardPopupWindow?.refreshCardStatus()
        val paperStatus = mPresenter.paperStatus
        showSubjectStatusCount(paperStatus!!)

        val paperStatus1 = mPresenter.paperStatus
        if (paperStatus1 != null && paperStatus1.showExamResultAfterConfirm()) {
            val position = view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem ?: 0
            // For example, with 10 subjects position 9 gives 9 >= 9, so the dialog treats it as
            // the last subject.
            val inEnd = position >= (mViewPagerAdapter?.count?.minus(1) ?: 0)
            val fragment = SubjectResultDialogFragment.newInstance(subject, inEnd, mPresenter.paperStatus)
            fragment.bottomClickListener = object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The dialog's button carries a Boolean tag: true opens the answer card to
                    // submit, false moves to the next subject. The dialog is dismissed in either
                    // case.
                    val first = view.getTag(R.id.tag_first)
                    if (first is Boolean) {
                        if (first as Boolean) {
                            showAnswerCardPopup()
                        } else {
                            switchNextSubject()
                        }
                    }
                    fragment.dismissAllowingStateLoss()
                }
            }
            fragment.show(childFragmentManager, "subjectResult")
            // Marked done here so that fillBottomView hides the confirm button when this page is
            // shown again. The current page is told too, if it is a PaperSubjectFragment.
            subject.answerStatus = SubjectStatus.ANSWER_STATUS_DONE.toString()
            val currentPage = mViewPagerAdapter?.getCurrent()
            (currentPage as? PaperSubjectFragment)?.setAnswerDone()
        } else {
            // In the normal mode only single-choice subjects advance automatically, and only when
            // an answer was given.
            if (subject.signleSubject() && answerStatus) {
                switchNextSubject()
            }
        }
    }

    /**
     * Expiry submits automatically at the current page. The flag makes a failed submit close the
     * paper through paperSubmitError.
     */
    private fun examCountDownFinish() {
        mPresenter ?: return
        view!!.findViewById<ViewPager?>(R.id.vp_subjects) ?: return
        mPresenter.needClosePaperAfterSubmitError = true
        val position = view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem
        mPresenter.submitPaperAnswer(mContext!!, position!!)
    }

    /**
     * Same automatic submit as countdown expiry, but triggered by too many screen switches.
     */
    private fun examSwitchMoreThanMaxTime() {
        mPresenter ?: return
        view!!.findViewById<ViewPager?>(R.id.vp_subjects) ?: return
        mPresenter.needClosePaperAfterSubmitError = true
        val position = view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem
        mPresenter.submitPaperAnswer(mContext!!, position!!)
    }


    /**
     * Without a status the answer-count confirmation is used. In confirm mode the result-count
     * confirmation is used instead.
     */
    private fun submitPaperAnswer() {
        val paperStatus = mPresenter?.paperStatus
        if (paperStatus == null || paperStatus.showExamResultAfterConfirm().not()) {
            answerSubmitConfirm()
        } else {
            showResultSubmitConfirm()
        }
    }

    private fun answerSubmitConfirm() {
        val answerCount = mPresenter?.paperStatus?.answerCount
        // Asks only when some subjects are unanswered, for example 8 done and 2 not. With none
        // left it submits without a dialog.
        if ((answerCount?.notCount ?: 0) > 0) {
            val message = resources.getString(
                R.string.exam_answer_submit_confirm,
                answerCount?.doneCount ?: 0, answerCount?.notCount ?: 0
            )
            val fragment = CenterDialogFragment.newInstance(message, null, null, null, true)
            fragment.positiveClick = View.OnClickListener {
                submit()
            }
            fragment.show(childFragmentManager, "PaperBaseFragment")
        } else {
            submit()
        }
    }

    private fun showResultSubmitConfirm() {
        val resultCount = mPresenter?.paperStatus?.resultCount
        if ((resultCount?.notCount ?: 0) > 0) {
            val message = resources.getString(
                R.string.exam_answer_submit_confirm_in_dialog,
                resultCount?.notCount ?: 0
            )
            val fragment = CenterDialogFragment.newInstance(message, null, null, null, true)
            fragment.positiveClick = View.OnClickListener {
                submit()
            }
            // In this variant the dialog's buttons and message are recoloured once its view is
            // built.
            fragment.lifeCycle = object : CenterDialogFragment.LifeCycle {
                override fun onViewInit(rootView: View) {
                    rootView.findViewById<TextView>(R.id.btn_positive)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.x333333))
                    rootView.findViewById<TextView>(R.id.btn_negative)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.x333333))
                    rootView.findViewById<TextView>(R.id.tvw_message)!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                }
            }
            fragment.show(childFragmentManager, "PaperBaseFragment")
        } else {
            submit()
        }
    }

    private fun submit() {
        // The current page is passed so the presenter can include the answer on screen, which may
        // not have gone through a page change yet.
        val position = view!!.findViewById<ViewPager?>(R.id.vp_subjects)?.currentItem
        mPresenter.submitPaperAnswer(
            mContext!!,
            position!!
        )
    }

    /**
     * Sends the current subject's answer, then saves the position that fillPaperSubjects restores
     * on the next open.
     */
    private fun submitBeforeExit() {
        mPresenter.submitSingleAnswer(mPresenter.lastSubjectPosition)
        mPresenter.saveLastSubjectPositionToLocal()
    }

    /**
     * Returns true at once in result view, without saving. If the switch-screen alert takes over,
     * it returns false, and saving and closing happen in the alert's callback. Otherwise it saves
     * and returns true.
     */
    fun onActivityBackPress(): Boolean {
        val paperStatus = mPresenter.paperStatus
        if (paperStatus != null && paperStatus.showPaperResult()) {
            return true
        }
        return if (ExamSwitchScreenMonitor.switchAlertOnClosePaper(mContext, switchScreenMonitor) { _ -> //防切屏终止考卷事件
            submitBeforeExit()
            mContext.finish()
        }) {
            false
        } else {
            submitBeforeExit()
            true
        }
    }

    private fun showSubjectStatusCount(paperStatus: PaperStatus) {
        // Result view and confirm mode both show right, wrong and unanswered counts. The plain
        // exam shows done, waiting and unanswered counts.
        val showIsRight = if (paperStatus.showPaperResult()) true else paperStatus.showExamResultAfterConfirm()
        showSubjectStatusFlag(showIsRight)
        if (showIsRight) {
            showSubjectStatusCountInResutl(paperStatus)
        } else {
            showSubjectStatusCountInExam(paperStatus)
        }
    }

    private fun showSubjectStatusFlag(showIsRight: Boolean) {
        // The first two icons switch between result and exam meanings. The third always marks
        // unanswered.
        view!!.findViewById<TextView>(R.id.tvw_flag_first)!!.setCompoundDrawablesWithIntrinsicBounds(if (showIsRight) R.drawable.bg_exam_right else R.drawable.bg_exam_yida, 0, 0, 0)
        view!!.findViewById<TextView>(R.id.tvw_flag_second)!!.setCompoundDrawablesWithIntrinsicBounds(if (showIsRight) R.drawable.bg_exam_wrong else R.drawable.bg_exam_cunyi, 0, 0, 0)
        view!!.findViewById<TextView>(R.id.tvw_flag_three)!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_exam_weida, 0, 0, 0)
    }

    private fun showSubjectStatusCountInResutl(paperStatus: PaperStatus) {
        view!!.findViewById<TextView>(R.id.tvw_flag_first)!!.text = context?.resources?.getString(
            R.string.exam_true_count,
            paperStatus.resultCount?.rightCount
        )
        view!!.findViewById<TextView>(R.id.tvw_flag_second)!!.text = context?.resources?.getString(
            R.string.exam_false_count,
            paperStatus.resultCount?.wrongCount
        )
        view!!.findViewById<TextView>(R.id.tvw_flag_three)!!.text = context?.resources?.getString(
            R.string.exam_not_count,
            paperStatus.resultCount?.notCount
        )
    }

    private fun showSubjectStatusCountInExam(paperStatus: PaperStatus) {
        // Counts come from answerCount, which the presenter updates after each refreshSequences or
        // markSubjectDoubt.
        view!!.findViewById<TextView>(R.id.tvw_flag_first)!!.text = context?.resources?.getString(
            R.string.exam_subject_answered,
            paperStatus.answerCount?.doneCount
        )
        view!!.findViewById<TextView>(R.id.tvw_flag_second)!!.text = context?.resources?.getString(
            R.string.exam_subject_answer_wait,
            paperStatus.answerCount?.waitCount
        )
        view!!.findViewById<TextView>(R.id.tvw_flag_three)!!.text = context?.resources?.getString(
            R.string.exam_subject_answer_not,
            paperStatus.answerCount?.notCount
        )
    }

    private fun setAnswerConfirmClick() {
        // A single handler for every subject. It grades whatever PaperSubject is in the tag,
        // rebuilding multiple-choice answers from the presenter and using the stored text for
        // subjective and fill subjects.
        view!!.findViewById<TextView>(R.id.tvw_confirm_answer)!!.setOnClickListener { v ->
            val tag = v.getTag(R.id.tag_first)
            if (tag is PaperSubject) {
                val subject = tag
                if (subject.mulipleSubject()) {
                    val subjectSubmitResult: String? = mPresenter.calcSubjectSubmitResult(subject)
                    val subjectSubmitV4Result: String? = mPresenter.calcSubjectV4SubjectResult(subject)
                    subjectOptionClick(subject, subjectSubmitResult, subjectSubmitV4Result, EmptyHelper.isNotEmptyOrNotNull(subjectSubmitResult))
                } else if (subject.mindSubject() || subject.fillSubject()) {
                    val subjectSubmitResult: String? = subject.subjectiveUserAnswer
                    subjectOptionClick(subject, subjectSubmitResult, subjectSubmitResult, EmptyHelper.isNotEmptyOrNotNull(subjectSubmitResult))
                }
            }
        }
    }

    companion object {
        const val TAG = "PaperBaseFragment"
        /**
         * Must match the request code checked in onActivityResult.
         */
        const val REQ_CODE_CHEATING = 100

        /**
         * Debounce time before the index strip scrolls after a page change.
         */
        const val DEFAULT_DELAY_MILLIS = 300L
        /**
         * Countdown tick length of one second, matching the seconds given as lastTime.
         */
        const val COUNT_DOWN_INTERVAL = 1000L

        /**
         * The bundle, which may be null, becomes the fragment's arguments unchanged.
         */
        fun newInstance(bundle: Bundle?): PaperBaseFragment {
            val fragment = PaperBaseFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
