/*
 * Shows a class schedule in a RecyclerView backed by SpocScheduleAdapter. initViews attaches the
 * adapter and then subscribes to the activity-scoped ClassResultModel, passing each class it emits
 * to the presenter. Results come back through showSchedule, which replaces the adapter data and
 * shows the normal state, or through showEmpty.
 */
package org.soltenex.mobile.view.business.spoc.introduce.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.module.viewmodel.ClassResultModel

import kotlinx.android.synthetic.main.fragment_spoc_schedule.*

import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.spoc.introduce.adapter.SpocScheduleAdapter
import org.soltenex.mobile.view.business.spoc.introduce.contractor.ISpocScheduleView
import org.soltenex.mobile.view.business.spoc.introduce.presenter.SpocSchedulePresenter

class SpocScheduleFragment : BaseMvpFragment<SpocSchedulePresenter>(), ISpocScheduleView{

    /**
     * Created lazily with an empty list, so the list stays blank until showSchedule supplies data.
     */
    private val scheduleAdapter: SpocScheduleAdapter by lazy {
        SpocScheduleAdapter(ArrayList())
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_spoc_schedule
    }

    override fun initPresenter(): SpocSchedulePresenter {
        return SpocSchedulePresenter()
    }

    override fun initViews() {
        super.initViews()
        schedule_list.layoutManager = LinearLayoutManager(mContext)
        schedule_list.adapter = scheduleAdapter
        // Observation starts only after the adapter is attached, so any emitted class can be
        // rendered.
        observerViewModel()
    }

    override fun showEmpty() {
        state_view.showEmpty()
    }
    override fun showSchedule(schedules: List<MultiItemEntity>) {
        scheduleAdapter.setNewData(schedules)
        state_view.showNormal()

    }

    override fun initListeners() {

    }

    private fun observerViewModel() {
        // If the fragment has no activity yet, nothing is observed.
        activity?.run {
            // Scoping the provider to the activity shares one ClassResultModel instance with
            // everything else that uses the same activity scope.
            val classResultModel = ViewModelProvider(this).get(ClassResultModel::class.java)
            // With the fragment as lifecycle owner, updates are delivered only while the fragment
            // is active.
            classResultModel.model.observe(this@SpocScheduleFragment, Observer {
                mPresenter?.setClassSelected(it)
            })
        }
    }
}
