/*
 * Lists surveys as day headers and lesson rows, and opens a lesson's survey detail on tap. The
 * fragment starts with an empty adapter and the empty state. The presenter later pushes rows
 * through showSchedule, and each tap on a lesson is forwarded to the presenter with that lesson.
 * The status constants are also read by the detail screen to choose its mode.
 */
package org.soltenex.mobile.view.business.spoc.survey.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.base.BaseMvpFragment

import kotlinx.android.synthetic.main.fragment_spoc_survey_list.*

import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleItemType
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleLesson
import org.soltenex.mobile.view.business.spoc.survey.adapter.SurveyListAdapter
import org.soltenex.mobile.view.business.spoc.survey.contractor.ISurveyListView
import org.soltenex.mobile.view.business.spoc.survey.presenter.SurveyListPresenter

class SurveyListFragment : BaseMvpFragment<SurveyListPresenter>(), ISurveyListView {

    companion object{
        /**
         * 0 marks surveys still to answer and 1 marks answered ones. The detail screen compares
         * against STATUS_DONE.
         */
        const val STATUS_TODO = 0
        const val STATUS_DONE = 1

        fun newInstance(bundle: Bundle?, status: Int): SurveyListFragment {
            return SurveyListFragment().apply {
                bundle?.apply {
                    // The status is written into the caller's own bundle under the key
                    // spoc_survey_status, so that bundle object is modified.
                    this.putInt("spoc_survey_status", status)
                    arguments = this
                }
            }
        }
    }

    override fun initPresenter(): SurveyListPresenter {
        return SurveyListPresenter()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_spoc_survey_list
    }

    private val surveyAdapter: SurveyListAdapter by lazy {
        SurveyListAdapter(mutableListOf())
    }

    override fun initViews() {
        super.initViews()
        survey_list.layoutManager = LinearLayoutManager(mContext)
        survey_list.adapter = surveyAdapter
        // The adapter is created empty, so a fresh view shows the empty state until showSchedule
        // supplies rows.
        if (surveyAdapter.data.isNullOrEmpty()) {
            showEmpty()
        }
    }

    override fun initListeners() {
        surveyAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                surveyAdapter.getItem(position)?.let {
                    // Date headers do nothing when tapped. Only lesson rows open a survey, and
                    // those rows must be ScheduleLesson instances for the cast to succeed.
                    if (it.itemType == ScheduleItemType.TYPE_SCHEDULE_LESSON) {
                        (it as ScheduleLesson).let { lesson ->
                            mPresenter.openSurveyDetail(mContext, lesson)
                        }
                    }
                }
            }
        }
    }

    override fun showEmpty() {
        // The safe call skips the update when the layout view is unavailable.
        state_view?.showEmpty()
    }

    override fun showSchedule(schedules: List<MultiItemEntity>?) {
        // Null and empty lists both show the empty state. Otherwise setNewData replaces all rows
        // at once.
        if (schedules.isNullOrEmpty()) {
            showEmpty()
        } else {
            state_view?.showNormal()
            surveyAdapter.setNewData(schedules)
        }
    }
}
