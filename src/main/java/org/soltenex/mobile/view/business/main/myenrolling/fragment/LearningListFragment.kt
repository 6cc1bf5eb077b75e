/*
 * Shows one category of the user's enrolled learning (courses, SPOCs, programs or exams) as a
 * paged list, with an optional search mode. The fragment is the view half of an MVP pair:
 * pull-to-refresh, load-more and retry go to LearningListPresenter, which answers through
 * onLoadCourseComplete, onLoadProgramComplete or onLoadExamComplete. Each callback treats page one
 * or below as a fresh list: it publishes the total count to an activity-scoped NumberViewModel and
 * replaces the adapter content. Later pages are appended, and their page number is written back to
 * the presenter's currentPage. Taps open a course dashboard, program intro or exam records after
 * an offline check, and a confirmed long-press cancel removes the row and lowers the published
 * count by one.
 */
package org.soltenex.mobile.view.business.main.myenrolling.fragment

import android.os.Bundle
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.dp
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.constants.BaseRouter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.paging.LearningPage
import org.soltenex.mobile.model.data.course.paging.PageBean
import org.soltenex.mobile.model.data.exam.ExamBean
import org.soltenex.mobile.model.data.exam.Exams
import com.ralmeren.mprogram.model.ProgramDetailInfo
import org.soltenex.mobile.model.data.program.ProgramResponse
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.main.myenrolling.adapter.LearningListAdapter
import org.soltenex.mobile.view.business.main.myenrolling.contract.ILearningListView
import org.soltenex.mobile.view.business.main.myenrolling.model.CompleteCourse
import org.soltenex.mobile.view.business.main.myenrolling.model.LearningExam
import org.soltenex.mobile.view.business.main.myenrolling.model.LearningProgram
import org.soltenex.mobile.view.business.main.myenrolling.model.LearningSpoc
import org.soltenex.mobile.view.business.main.myenrolling.model.NumberBean
import org.soltenex.mobile.view.business.main.myenrolling.model.NumberViewModel
import org.soltenex.mobile.view.business.main.myenrolling.model.OnGoingCourse
import org.soltenex.mobile.view.business.main.myenrolling.presenter.LearningListPresenter

class LearningListFragment : BaseMvpFragment<LearningListPresenter>(), ILearningListView {
    /**
     * Obtained from the host activity in initViews, so it is shared with anything else in that
     * activity that asks for NumberViewModel; every load callback writes counts into it, so it
     * must be set before the first result arrives.
     */
    private lateinit var model: NumberViewModel
    private val adapter by lazy {
        LearningListAdapter(mutableListOf())
    }
    /**
     * Read once from the arguments in initViews; it turns off pull-to-refresh, drops status from
     * published counts and makes program results a single page.
     */
    private var isSearch = false

    companion object {
        private const val TAG = "LearningListFragment"
        /**
         * The status key is written only when status is non-null; of these arguments, the fragment
         * itself reads back only type_search.
         */
        fun newInstance(type: String, status: String?, isSearch: Boolean): LearningListFragment {
            val bundle = Bundle()
            bundle.putString("COURSELIST_TYPE", type)
            bundle.putBoolean("type_search", isSearch)
            if (status != null) {
                bundle.putString("type_status_list", status)
            }
            val fragment = LearningListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initPresenter(): LearningListPresenter {
        return LearningListPresenter()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared after the reload so that one request causes one refresh, not one on
        // every later resume.
        if (mPresenter.refreshOnResume) {
            mPresenter.loadFirstPageData(true)
            mPresenter.refreshOnResume = false
        }

    }

    override fun showVisitor() {
        // The state view's error display is reused with a login prompt for visitors.
        view!!.findViewById<SimpleStateView>(R.id.state_view).showError(promptResId = R.string.visitor_to_login_or_register)
    }

    override fun openLoginActivity() {
        BaseRouter.showLoginActivityWithVisitor(activity)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_enrolling_course
    }

    override fun initViews() {
        arguments?.let {
            isSearch = it.getBoolean("type_search", false)
        }
        activity?.let {
            model = ViewModelProvider(it)[NumberViewModel::class.java]
        }
        // In search mode pull-to-refresh is off and only load-more stays on, so the list changes
        // only through keywords and paging.
        if (isSearch) {
            view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).setEnableRefresh(false)
            view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).setEnableLoadMore(true)
        } else {
            view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).setEnableRefresh(true)
            view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).setEnableLoadMore(true)
        }


        view!!.findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(this@LearningListFragment.context)
        }
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // The state view's inner container is pinned to the top with 100dp of top padding, so
        // empty, error and loading states sit near the top of the list area rather than centred.
        val linearLayout = view!!.findViewById<SimpleStateView>(R.id.state_view).findViewById<RelativeLayout>(R.id.container)
        linearLayout.gravity = Gravity.TOP
        val dp = 100.dp
        linearLayout.setPadding(0, dp, 0, 0)
    }

    override fun initListeners() {
        super.initListeners()
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).setOnRefreshListener {
            // Passes false, unlike the resume reload in onResume, which passes true.
            mPresenter.loadFirstPageData(false)
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).setOnLoadMoreListener {
            mPresenter.loadNextPageData()
        }
        view!!.findViewById<SimpleStateView>(R.id.state_view).setOnRetryListener {
            mPresenter.retry()
        }
        // Course, SPOC and ongoing rows all open the same course dashboard; programs and exams
        // open only when their offline check passes, and any other type is ignored.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // item types: 0 ongoing course, 1 completed course, 2 exam, 3 program, 4 spoc
            when (item?.itemType) {
                LearningListAdapter.TYPE_COURSE_COMPLETE -> {
                    val completeCourse = item as CompleteCourse?
                    completeCourse?.pageBean?.let {
                        Router.goToCourseDashboard(mContext, it.course)
                    }
                }
                LearningListAdapter.TYPE_LEARNING_SPOC -> {
                    val learningSpoc = item as LearningSpoc?
                    learningSpoc?.pageBean?.let {
                        Router.goToCourseDashboard(mContext, it.course)
                    }
                }
                LearningListAdapter.TYPE_COURSE_ONGOING -> {
                    val onGoingCourse = item as OnGoingCourse?
                    onGoingCourse?.pageBean?.let {
                        Router.goToCourseDashboard(mContext, it.course)
                    }
                }
                LearningListAdapter.TYPE_LEARNING_PROGRAM -> {
                    val learningProgram = item as LearningProgram?
                    learningProgram?.programInfo?.let {
                        if (checkProgramNotOffline(it)) {
                            BaseRouter.goToProgramIntroduceActivity(mContext, it.getUuid())
                        }
                    }
                }
                LearningListAdapter.TYPE_LEARNING_EXAM -> {
                    val learningExam = item as LearningExam?
                    learningExam?.examBean?.let {
                        if (checkExamNotOffline(it)) {
                            BaseRouter.showExamRecords(mContext, it.getExaminationId().toString() + "")
                        }
                    }
                }
            }
        }
        // Only the two evaluate buttons respond, and only when the row's type matches: tv_evaluate
        // on a completed course, tv_spoc_evaluate on a SPOC.
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            if (view.id == R.id.tv_evaluate) {
                if (item is CompleteCourse) {
                    val pageBean = item.pageBean
                    if (pageBean != null) {
                        goToEvaluation(pageBean.course)
                    }
                }

            } else if (view.id == R.id.tv_spoc_evaluate) {
                if (item is LearningSpoc) {
                    item.pageBean?.let {
                        goToEvaluation(it.course)
                    }
                }

            }

        }
        // Ongoing courses can always be cancelled, but a SPOC only while its courserun_status is
        // not has_ended. Returning true marks the long press as handled in every case, even when
        // no dialog opens.
        adapter.setOnItemLongClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item is OnGoingCourse) {
                item.pageBean?.let {
                    showCancelDialog(position, it)
                }

            } else if (item is LearningSpoc) {
                item.pageBean?.let {
                    if (it.course.courserun_status != "has_ended") {
                        showCancelDialog(position, it)
                    }

                }

            }
            true
        }


    }

    /**
     * Nothing happens for a null course; otherwise the id, name and level type go to the
     * evaluation screen.
     */
    private fun goToEvaluation(courseBean: PageBean.CourseBean?) {
        courseBean?.let {
            BaseRouter.showClassEvaluation(mContext, it.id, it.name, true, it.level_type)
        }
    }

    /**
     * The presenter always gets the keyword, while the adapter gets it only in search mode.
     */
    fun setSearchKeyWord(keyWord: String) {
        mPresenter?.also {
            it.setKeyWord(keyWord)
        }
        if (isSearch) {
            adapter.keyWord = keyWord

        }
    }

    override fun showLoading() {
        view!!.findViewById<SimpleStateView>(R.id.state_view).showLoading()
    }

    /**
     * The wait dialog shown on confirm is dismissed in changeEnrollmentSuccess or
     * changeEnrollmentFailed. The position passed to the presenter is returned to
     * changeEnrollmentSuccess to remove that row.
     */
    private fun showCancelDialog(position: Int, courseItem: PageBean?) {
        val content = getString(R.string.sure_cancle_enroll)
        val centerDialogFragment = CenterDialogFragment.newInstance(content)
        centerDialogFragment.setPositiveClick {
            showWaitDialog()
            mPresenter.changeEnrollment(courseItem?.course?.id ?: "", position)
        }
        centerDialogFragment.show(childFragmentManager, TAG)

    }

    override fun finishLoadMore() {
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMore()
    }

    /**
     * The refresh indicator is stopped on every page, not only the first.
     */
    override fun onLoadCourseComplete(coursePage: LearningPage, type: String) {
        view!!.findViewById<SimpleStateView>(R.id.state_view).showNormal()
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishRefresh()
        coursePage.let {
            // A current_number of 0 or 1 means a fresh list. For example, page 1 with 12 results
            // and isHave_next true replaces the list and enables load-more, while page 3 with
            // results and no next page appends, shows no more data and sets currentPage to 3.
            if (it.current_number <= 1) {
                if (isSearch) {
                    // Search counts carry only the type, while normal counts also carry the
                    // status, defaulting to type_all.
                    model.setModel(NumberBean(mPresenter.type ?: "type_course", it.total_count))
                } else {
                    model.setModel(NumberBean(mPresenter.type ?: "type_course", mPresenter.status
                            ?: "type_all", it.total_count))
                }
                if (EmptyHelper.isEmpty(it.results)) {
                    showEmpty()
                } else if (it.isHave_next) {
                    // SPOC lists go through setSpoc and all other types through setCourses; true
                    // on a fresh list and false on later pages.
                    if ("type_spoc" == type) {
                        adapter.setSpoc(it.results, true)
                    } else {
                        adapter.setCourses(it.results, true)
                    }
                    view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).setEnableLoadMore(true)
                } else {
                    if ("type_spoc" == type) {
                        adapter.setSpoc(it.results, true)
                    } else {
                        adapter.setCourses(it.results, true)
                    }
                    view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()

                }
            } else {
                // An empty later page only ends paging; the rows already shown stay and showEmpty
                // is not called.
                if (EmptyHelper.isEmpty(it.results)) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()
                } else if (it.isHave_next) {
                    if ("type_spoc" == type) {
                        adapter.setSpoc(it.results, false)
                    } else {
                        adapter.setCourses(it.results, false)
                    }
                    view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMore()
                    // currentPage is updated only for pages after the first.
                    mPresenter.currentPage = it.current_number

                } else {
                    if ("type_spoc" == type) {
                        adapter.setSpoc(it.results, false)
                    } else {
                        adapter.setCourses(it.results, false)
                    }
                    view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()

                    mPresenter.currentPage = it.current_number

                }

            }

        }
    }

    override fun onLoadProgramComplete(programResponse: ProgramResponse) {
        view!!.findViewById<SimpleStateView>(R.id.state_view).showNormal()
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishRefresh()

        // In search mode the whole response is shown as one page and load-more is always closed
        // afterwards.
        programResponse.let {
            if (isSearch) {
                // With no keyword, the count is pagination.total_count, or 0 when pagination is
                // null; with a keyword, it is the response's own count field. For example, a
                // keyword search with count 4 publishes 4 whatever the pagination says.
                val count = if (mPresenter.getKeyWord().isNullOrEmpty()) {
                    it.pagination?.total_count ?: 0
                } else {
                    it.count
                }
                model.setModel(NumberBean(mPresenter.type ?: "type_course", count))
                if (EmptyHelper.isEmpty(it.programs)) {
                    showEmpty()
                } else {
                    adapter.setPrograms(it.programs, true)
                }
                view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()
            } else {
                // A missing pagination counts as page 0 and so takes the fresh-list path.
                if ((it.pagination?.current_number ?: 0) <= 1) {
                    if (isSearch) {
                        model.setModel(NumberBean(mPresenter.type ?: "type_program", it.pagination?.total_count
                                ?: 0))
                    } else {
                        model.setModel(NumberBean(mPresenter.type
                                ?: "type_program", mPresenter.status ?: "type_all", it.pagination?.total_count
                                ?: 0))
                    }
                    if (EmptyHelper.isEmpty(it.programs)) {
                        showEmpty()
                    } else {
                        // Without pagination have_next is not true, so the list is shown as
                        // complete.
                        if (it.pagination?.have_next == true) {
                            adapter.setPrograms(it.programs, true)
                            view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).setEnableLoadMore(true)
                        } else {
                            adapter.setPrograms(it.programs, true)
                            view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()
                        }

                    }

                } else {
                    if (EmptyHelper.isEmpty(it.programs)) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()
                    } else {
                        if (it.pagination?.have_next == true) {
                            adapter.setPrograms(it.programs, false)
                            view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMore()
                            // Falls back to 0 when pagination is missing.
                            mPresenter.currentPage = it.pagination?.current_number
                                    ?: 0
                        } else {
                            adapter.setPrograms(it.programs, false)
                            view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()

                            mPresenter.currentPage = it.pagination?.current_number
                                    ?: 0
                        }

                    }

                }

            }
        }
    }

    override fun onLoadExamComplete(examPage: Exams) {
        view!!.findViewById<SimpleStateView>(R.id.state_view).showNormal()
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishRefresh()
        // A missing result or missing pageVO is shown as an empty list, and the count is reset to
        // zero.
        if (examPage.result == null) {
            showEmpty()
        } else {
            val paginatedExamsList = examPage.result
            if (paginatedExamsList.pageVO == null) {
                showEmpty()
            } else {
                // Exams have no have-next flag, so more data is inferred from curPage <
                // totalPages. For example, curPage 2 of 3 keeps load-more open, and curPage 3 of 3
                // ends it.
                if (paginatedExamsList.pageVO.curPage <= 1) {
                    if (isSearch) {
                        // The count comes from the outer examPage.totalCount, not from the inner
                        // paged result.
                        model.setModel(NumberBean(mPresenter.type ?: "type_exam", examPage.totalCount))
                    } else {
                        model.setModel(NumberBean(mPresenter.type ?: "type_course", mPresenter.status
                                ?: "type_all", examPage.totalCount))
                    }
                    if (EmptyHelper.isEmpty(paginatedExamsList.result)) {
                        showEmpty()
                    } else {
                        if (paginatedExamsList.pageVO.curPage < paginatedExamsList.pageVO.totalPages) {
                            adapter.setExams(paginatedExamsList.result, true)
                            view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).setEnableLoadMore(true)
                        } else {
                            adapter.setExams(paginatedExamsList.result, true)

                            view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()
                        }

                    }

                } else {
                    if (EmptyHelper.isEmpty(paginatedExamsList.result)) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()
                    } else if (paginatedExamsList.pageVO.curPage < paginatedExamsList.pageVO.totalPages) {
                        adapter.setExams(paginatedExamsList.result, false)

                        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMore()

                        mPresenter.currentPage = paginatedExamsList.pageVO.curPage
                    } else {
                        adapter.setExams(paginatedExamsList.result, false)

                        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()

                        mPresenter.currentPage = paginatedExamsList.pageVO.curPage
                    }
                }

            }

        }
    }

    /**
     * The row is removed before the empty check, so cancelling the last visible row switches to
     * the empty state.
     */
    override fun changeEnrollmentSuccess(position: Int) {
        adapter.removeItem(position)
        dismissWaitDialog()
        if (adapter.itemCount == 0) {
            showEmpty()
        }
        if (isSearch) {
            // The new count is the presenter's stored count minus one. For example, a stored 5
            // publishes 4.
            model.setModel(NumberBean(mPresenter.type ?: "type_course", mPresenter.readCountFromCountMap() - 1))
        } else {
            model.setModel(NumberBean(mPresenter.type ?: "type_course", mPresenter.status
                    ?: "type_all", mPresenter.readCountFromCountMap() - 1))
        }
    }

    override fun changeEnrollmentFailed() {
        dismissWaitDialog()
    }

    /**
     * Sets the count to zero, uses the state view's error display as the empty view and closes
     * load-more, so no further pages are requested from the empty state.
     */
    override fun showEmpty() {
        setEmptyCount()
        view!!.findViewById<SimpleStateView>(R.id.state_view).showError()
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_container).finishLoadMoreWithNoMoreData()
    }

    private fun setEmptyCount() {
        if (isSearch) {
            // Unlike the other count updates, a null type falls back to an empty type here instead
            // of a default category.
            model.setModel(NumberBean(mPresenter.type ?: "", 0))
        } else {
            model.setModel(NumberBean(mPresenter.type ?: "", mPresenter.status ?: "type_all", 0))
        }
    }

    private fun checkProgramNotOffline(programInfo: ProgramDetailInfo): Boolean {
        return checkNotOffline(programInfo.offline())
    }

    private fun checkExamNotOffline(examBean: ExamBean): Boolean {
        return checkNotOffline(examBean.offline())
    }

    /**
     * When offline, a dialog with only a positive button and cancellable dismissal explains why,
     * and false is returned so the caller does not navigate.
     */
    private fun checkNotOffline(offline: Boolean): Boolean {
        if (offline) {
            val content = resources.getString(R.string.edx_course_offline_tip)
            CenterDialogFragment.newInstance(content, onlyPositive = true, canCancel = true).show(childFragmentManager, "offlineDialog")
        }
        return !offline
    }


}
