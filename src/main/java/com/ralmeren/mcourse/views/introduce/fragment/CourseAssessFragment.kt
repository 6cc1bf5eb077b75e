/*
 * Shows a course's evaluations: when the activity-scoped ClassResultModel emits course data, the
 * presenter gets courseId and courseName and loads both the evaluation list and the user's own
 * evaluation status, and the results come back through the ICourseAccessView callbacks. formatData
 * flattens each evaluation into an EvaluationItemType row plus an optional ResponseParent whose
 * ResponseChild sub-items the adapter can expand, all below a header with score, count and a
 * status button. The status button's text, set from the status result, decides which dialog opens,
 * and isClassActive, written by two observers, gates it. Replies typed in another activity return
 * through onActivityResult and are inserted after the last replyable row.
 */
package com.ralmeren.mcourse.views.introduce.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.service.ApiException
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.other.BorderTextView
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.model.CourseEvaluation
import com.ralmeren.mcourse.model.EvaluateChild
import com.ralmeren.mcourse.model.EvaluationStatus
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.introduce.adapter.CourseAssessAdapter
import com.ralmeren.mcourse.views.introduce.contract.ICourseAccessView
import com.ralmeren.mcourse.views.introduce.dialog.AddEvaluationDialog
import com.ralmeren.mcourse.views.introduce.model.AssessType
import com.ralmeren.mcourse.views.introduce.model.EvaluationItemType
import com.ralmeren.mcourse.views.introduce.model.ResponseChild
import com.ralmeren.mcourse.views.introduce.model.ResponseParent
import com.ralmeren.mcourse.views.introduce.presenter.CourseAssessPresenter
import com.ralmeren.module.viewmodel.ClassActiveModel
import com.ralmeren.module.viewmodel.ClassResultModel
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import kotlinx.android.synthetic.main.course_assess_header.view.*
import kotlinx.android.synthetic.main.fragment_course_assess.*

/**
 * @description 课程评价
 */
class CourseAssessFragment : BaseMvpFragment<CourseAssessPresenter>(), ICourseAccessView {
    override fun initPresenter(): CourseAssessPresenter {
        return CourseAssessPresenter()
    }

    companion object {
        const val TAG = "CourseAssessFragment"
        fun newInstance(): CourseAssessFragment {
            return CourseAssessFragment()
        }
    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_course_assess

    // Starts false, so the status button only toasts until a model emits; ClassResultModel sets it
    // from is_active and any later ClassActiveModel value overwrites it without reloading data.
    private var isClassActive = false

    // Inflated with no parent and added as the adapter header in initViews, so adapter positions
    // are offset by headerLayoutCount relative to data positions.
    private val headerView: View by lazy {
        View.inflate(mContext, R.layout.course_assess_header, null)
    }
    private val mAdapter: CourseAssessAdapter by lazy {
        CourseAssessAdapter(ArrayList())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            // The list and status requests are made only here, after courseId and courseName are
            // copied from the emission; every new emission reloads both.
            ViewModelProvider(this).get(ClassResultModel::class.java).model.observe(this@CourseAssessFragment) {
                isClassActive = it.is_active
                mPresenter.apply {
                    courseId = it.course_id
                    courseName = it.name
                    getEvaluationList()
                    getEvaluationStatus()
                }
            }
            ViewModelProvider(this).get(ClassActiveModel::class.java).model.observe(this@CourseAssessFragment) {
                isClassActive = it
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // Pull-to-refresh is off; only the load-more gesture is used, and it pages through
        // mPresenter.loadMore.
        refreshlayout.setEnableRefresh(false)
        recycler_view.layoutManager = LinearLayoutManager(mContext)
        recycler_view.adapter = mAdapter
        mAdapter.addHeaderView(headerView)
    }

    override fun initListeners() {
        super.initListeners()
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            // 2: response parent, 3: response child
            when (item?.itemType) {
                AssessType.TYPE_RESPONSE_PARENT -> {
                    val parent = item as ResponseParent
                    // A null subItems list fails the zero-size test. With isReply and an expanded
                    // or childless parent, the add screen opens; otherwise more than 10 children
                    // opens the full message screen, e.g. 12 collapsed children, and 3 children
                    // just expand in place.
                    if ((parent.isExpanded || parent.subItems?.size == 0) && parent.isReply) {
                        // Passing the fragment lets the reply text come back through
                        // onActivityResult.
                        CourseRouter.showAddAssessActivity(this, mPresenter.courseId)
                    } else if ((parent.subItems?.size ?: 0) > 10) {
                        CourseRouter.showAssessMessageActivity(mContext, mPresenter.courseId, parent.evaluationUuid, mPresenter.courseName, false, "")
                    } else {
                        // The header count is added so expand receives the adapter position rather
                        // than the data position used by getItem.
                        mAdapter.expand(position + mAdapter.headerLayoutCount, false)
                    }
                }
                AssessType.TYPE_RESPONSE_CHILD -> {
                    if ((item as ResponseChild).isReply) {
                        CourseRouter.showAddAssessActivity(this, mPresenter.courseId)
                    }
                }
            }
        }
        headerView.findViewById<BorderTextView>(R.id.tv_status).setOnClickListener {
            if (LoginPrefs.getInstance().isVisitor) {
                BaseRouter.showLoginActivityWithVisitor(mContext)
                return@setOnClickListener
            }
            if (isClassActive) {
                // The displayed text is the only state checked, so the already-evaluated text
                // matches neither branch and a tap does nothing.
                when (headerView.tv_status.text) {
                    mContext.getString(R.string.want_evaluation) -> showDialog(false)
                    mContext.getString(R.string.re_evaluated) -> showDialog(true)
                }
            } else {
                ToastUtils.toastShort(mContext, R.string.evaluation_after_enrollment)
            }
        }
        refreshlayout.setOnLoadMoreListener {
            mPresenter.loadMore()
        }
    }

    private fun showDialog(isRevaluate: Boolean) {
        AddEvaluationDialog.newInstance(isRevaluate).apply {
            // The dialog's third argument picks append versus a new post; the score is only sent
            // for a new post.
            onSubmissionListener = { response, score, isReValuate ->
                if (isReValuate) {
                    mPresenter.appendEvaluation(response)
                } else {
                    mPresenter.postAssement(response, score)
                }
            }
        }.show(childFragmentManager, TAG)
    }

    override fun showLoading() {
        state_view.showLoading()
    }

    override fun showLoadingCompleted() {
        state_view.showNormal()
    }

    override fun showError(throwable: Throwable?) {
        // Sensitive-word rejections get a centered toast instead of the base error handling.
        if (throwable is ApiException.SenstiveWordException) {
            ToastUtils.toastCenterShort(context, getString(R.string.senstive_failed))
        } else {
            super.showError(throwable)
        }
    }

    override fun showEmpty() {

    }

    override fun showEvaluationResult(eval: CourseEvaluation?) {
        eval?.apply {
            // The whole evaluation is broadcast before the header updates; a null evaluation skips
            // both, but formatData still runs and clears the list.
            RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_MICRO_RATTING_SCORE, eval))
            headerView?.apply {
                val avg = eval.getAverageScore()
                tv_score.text = avg.toString()
                tv_eva_num.text = String.format(mContext.getString(R.string.evaluation_people_num), eval.evaluationNumber)
                ratingBar.setRating(avg)
            }
        }
        formatData(eval, false)
    }

    override fun loadingMoreEvaluation(eval: CourseEvaluation?) {
        formatData(eval, true)
    }

    override fun showEvaluationStatus(evaluationStatus: EvaluationStatus?) {
        evaluationStatus?.apply {
            // Any realStatus other than the two listed, null included, shows the grey
            // already-evaluated text, which the status button ignores.
            when (realStatus) {
                "not_evaluated" -> {
                    val text = mContext.getString(R.string.want_evaluation)
                    setTvStatus(text, R.color.edx_blue)
                }
                "waitAppend" -> {
                    val text = mContext.getString(R.string.re_evaluated)
                    setTvStatus(text, R.color.edx_blue)
                }
                else -> {
                    val text = mContext.getString(R.string.alerady_evaluation)
                    setTvStatus(text, R.color.xCCCCCC)
                }
            }
        }

    }

    override fun showLoadMoreFailed() {
        // Resetting first makes the footer switch to the no-more-data state even if it was already
        // there.
        refreshlayout.resetNoMoreData()
        refreshlayout.finishLoadMoreWithNoMoreData()
    }

    private fun setTvStatus(text: String?, colorId: Int) {
        headerView?.apply {
            tv_status.text = text
            tv_status.setTextColor(ContextCompat.getColor(mContext, colorId));
            tv_status.setStrokeColor(ContextCompat.getColor(mContext, colorId))
        }
    }

    private fun formatData(eval: CourseEvaluation?, isLoadingMore: Boolean) {
        val list = ArrayList<MultiItemEntity>()
        // Only the first response of each evaluation is shown, and its childrens become collapsed
        // sub-items; an evaluation with no responses adds just its EvaluationItemType row. Parent
        // and children take isReply from the evaluation item.
        eval?.evaluationItems?.forEach { evaluationItem ->
            list.add(EvaluationItemType(evaluationItem))
            evaluationItem.evaluationResponses?.firstOrNull()?.let { response ->
                val resParent = ResponseParent(evaluationItem.evaluationUuid, evaluationItem.isReply, response)
                response.childrens?.forEach {
                    resParent.addSubItem(ResponseChild(evaluationItem.isReply, it))
                }
                list.add(resParent)
            }
        }
        // Load-more pages are appended; a first load replaces all rows.
        if (isLoadingMore) {
            mAdapter.addData(list)
        } else {
            mAdapter.setNewData(list)
        }
    }

    override fun setLoadMoreEnable(hasNext: Boolean) {
        // Ends the loading spinner first; when hasNext is false the footer is marked as having no
        // more data.
        refreshlayout.finishLoadMore()
        if (hasNext) {
            refreshlayout.setEnableLoadMore(true)
        } else {
            refreshlayout.finishLoadMoreWithNoMoreData()
        }
    }

    //提交回复
    override fun addResponseSuccess(child: EvaluateChild?) {
        ToastUtils.toastShort(mContext, R.string.response_add_success)
        //清除sp缓存
        SharedPreferencesUtil.clear(mContext, "reply_comment_key" + mPresenter.courseId)
        val size = mAdapter.data.size
        if (size < 1) return
        // Scans backwards for the last ResponseParent or ResponseChild with isReply and inserts
        // the new reply right after it; with 5 rows and the last reply row at index 3 the reply
        // lands at index 4. EvaluationItemType rows are skipped, and if no row matches nothing is
        // inserted.
        for (index in size - 1 downTo 0) {
            when (val item = mAdapter.getItem(index)) {
                is ResponseParent -> {
                    if (item.isReply) {
                        insertItem(index, child)
                        break
                    }
                }
                is ResponseChild -> {
                    if (item.isReply) {
                        insertItem(index, child)
                        break
                    }
                }
            }
        }
    }

    //结束评价
    override fun endEvaluation(isEnd: Boolean) {
        // Only a true result shows the success toast; false is silent.
        if (isEnd) {
            ToastUtils.toastShort(mContext, resources.getString(R.string.evaluation_success))
        }
    }

    private fun insertItem(index: Int, child: EvaluateChild?) {
        // Added as a flat row marked as replyable, not into the parent's sub-items.
        val responseChild = ResponseChild(true, child)
        mAdapter.addData(index + 1, responseChild)
    }

    override fun showWait() {
        showWaitDialog()
    }

    override fun hideWait() {
        dismissWaitDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other result codes are ignored; a missing extra sends an empty string. The reply goes to
        // the first evaluation row whose item has isReply, using its first response's
        // staffResponseId and responseUserUuid.
        if (resultCode == Activity.RESULT_OK) {
            val response = data?.getStringExtra("response_result") ?: ""
            mAdapter.data.filter {
                it.itemType == AssessType.TYPE_EVALUATION && it is EvaluationItemType && it.evaluationItem?.isReply == true
            }.firstOrNull()?.let { entity ->
                (entity as? EvaluationItemType)?.evaluationItem?.evaluationResponses?.
                firstOrNull()?.let { item ->
                    mPresenter.postEvaluationResponse(item.staffResponseId.toString(), item.responseUserUuid, response)
                }
            }
        }
    }
}
