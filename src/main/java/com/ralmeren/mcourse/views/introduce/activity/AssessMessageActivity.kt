/*
 * Shows one course evaluation, its first staff response and that response's child replies as a
 * multi-type list, and lets the user add a follow-up reply. Ids come from intent extras, and
 * initData loads the evaluation through CourseAPI. onNext flattens the result into a header item,
 * a ResponseParent and one ResponseChild per child. The edit button opens AddAssessActivity. The
 * text it returns arrives in onActivityResult, is posted against the first response and, on
 * success, is appended to the list while the stored draft is cleared. Both requests add their
 * Disposable to mCompositeDisposable.
 */
package com.ralmeren.mcourse.views.introduce.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.model.EvaluationItem
import com.ralmeren.mcourse.model.EvaluationResponseResult
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.introduce.adapter.AssessMessageAdapter
import com.ralmeren.mcourse.views.introduce.model.EvaluationItemType
import com.ralmeren.mcourse.views.introduce.model.ResponseChild
import com.ralmeren.mcourse.views.introduce.model.ResponseParent
import kotlinx.android.synthetic.main.activity_assess_message.*

import io.reactivex.disposables.Disposable
import com.chad.library.adapter.base.entity.MultiItemEntity

class AssessMessageActivity : BaseAppActivity() {
    /**
     * Must be non-empty, together with courseId, or the empty state is shown and no request is
     * made.
     */
    private var evaluationId: String? = null
    private val courseApi: CourseAPI by lazy {
        CourseAPI.getInstance()
    }

    private var courseId: String? = null
    /**
     * Null until onNext runs; while null, the edit button and addEvaluationResponse do nothing.
     */
    private var evaluationItem: EvaluationItem? = null
    private var courseName: String? = null

    /**
     * Decides whether tapping the course-name header opens the evaluation list or closes this
     * page.
     */
    private var isFromMsg: Boolean = false

    /**
     * Passed unchanged to BaseRouter.showClassEvaluation.
     */
    private var levelType: String? = null

    private val mAdapter: AssessMessageAdapter by lazy {
        AssessMessageAdapter(arrayListOf())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assess_message)
        initViews()
        initData()
        initListeners()
    }

    private fun initViews() {
        title_view.leftImageButton.setOnClickListener {
            finish()
        }
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
    }

    private fun initData() {
        courseId = intent.getStringExtra("edxCourseId")
        evaluationId = intent.getStringExtra("evaluation_id")
        courseName = intent.getStringExtra("course_name")
        isFromMsg = intent.getBooleanExtra("is_from_msg", false)
        levelType = intent.getStringExtra("level_type")
        mAdapter.courseName = courseName

        // Must follow the extra reads above, because it checks evaluationId and courseId.
        getSpecificEvaluation()
    }

    private fun initListeners() {
        tv_edit.setOnClickListener {
            // Editing opens only when a loaded evaluation has a first response and isReply is
            // true; before loading or after an error the tap is ignored.
            if (evaluationItem?.evaluationResponses?.firstOrNull() != null && evaluationItem?.isReply == true) {
                CourseRouter.showAddAssessActivity(this, courseId)
            }
        }

        mAdapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.tv_head_course_name -> {
                    //如果是从消息点击进来的，打开课程评价列表，否则关闭当前页面返回
                    if (isFromMsg) {
                        BaseRouter.showClassEvaluation(this, courseId, courseName, true, levelType)
                    } else {
                        finish()
                    }
                }
            }
        }
    }

    private fun getSpecificEvaluation() {
        // For example, a missing "evaluation_id" extra shows the empty view with no call; the !!
        // below relies on this check.
        if (evaluationId.isNullOrEmpty() || courseId.isNullOrEmpty()) {
            showEmpty()
            return
        }
        courseApi.getSpecificEvaluation(evaluationId!!)
                .subscribe(object : SimpleObserver<EvaluationItem>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // The loading view stays until onNext shows normal content or onError
                        // shows the empty state.
                        state_view.showLoading()
                        mCompositeDisposable.add(d)
                    }

                    override fun onNext(t: EvaluationItem) {
                        super.onNext(t)
                        state_view.showNormal()
                        evaluationItem = t
                        // The list order is header, then parent, then its children, and the
                        // adapter shows items in that order.
                        val list = arrayListOf<MultiItemEntity>()
                        list.add(EvaluationItemType(t))
                        val item = t.evaluationResponses?.firstOrNull()
                        if (item != null) {
                            //暂时只有一个回复，用这种方式
                            list.add(ResponseParent(t.evaluationUuid, t.isReply, item))
                            // A null childrens list adds no child rows.
                            item.childrens?.forEach {
                                list.add(ResponseChild(t.isReply, it))
                            }
                        }
                        mAdapter.setNewData(list)
                        // These stay hidden unless isReply is true; nothing here hides them again.
                        if (t.isReply) {
                            tv_edit.visibility = View.VISIBLE
                            bottom_line.visibility = View.VISIBLE
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showEmpty()
                    }
                })
    }

    private fun addEvaluationResponse(replyContent: String) {
        // Replies always attach to the first response; if there is none, the text is dropped
        // without a request or toast.
        val item = evaluationItem?.evaluationResponses?.firstOrNull()
        if (item != null) {
            courseApi.postEvaluationResponse(courseId, item.staffResponseId.toString(), replyContent, item.responseUserUuid)
                    .subscribe(object : SimpleObserver<EvaluationResponseResult>() {
                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            showWaitDialog()
                            mCompositeDisposable.add(d)
                        }

                        override fun onNext(t: EvaluationResponseResult) {
                            super.onNext(t)
                            dismissWaitDialog()
                            if (t.data != null) {
                                // The new child is marked as a reply and appended at the end,
                                // after the existing children.
                                val child = t.data?.let { ResponseChild(true, it) }
                                mAdapter.addData(child!!)
                                onPostSuccess()
                            }
                            // Runs even when data is null, removing the draft saved under the key
                            // format built by AddAssessActivity.buildSaveKey.
                            SharedPreferencesUtil.clear(this@AssessMessageActivity, "reply_comment_key$courseId")
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissWaitDialog()
                            // On failure the stored draft is not cleared, so the text can be
                            // restored on the next edit.
                            ToastUtils.toastShort(this@AssessMessageActivity, R.string.create_new_data_request_exception)
                        }
                    })
        }
    }

    private fun onPostSuccess() {
        ToastUtils.toastShort(this, R.string.response_add_success)
        // Scrolls toward the end so the reply that was just appended comes into view.
        recycler_view.smoothScrollToPosition(mAdapter.itemCount)
    }

    private fun showEmpty() {
        state_view.showEmpty()
    }

    /**
     * requestCode is not checked, so any RESULT_OK result counts as reply text; a missing extra
     * becomes "" and is still posted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val responseResult = data?.getStringExtra("response_result") ?: ""
            addEvaluationResponse(responseResult)
        }
    }

}
