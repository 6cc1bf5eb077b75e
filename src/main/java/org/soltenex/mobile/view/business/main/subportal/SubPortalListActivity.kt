/*
 * Shows a list of subportals in a vertical RecyclerView with dividers between rows. The presenter
 * created by initPresenter supplies the data through loadDataList, which hands it to a lazily
 * built adapter. The adapter handles row clicks itself, so the activity only wires up the list and
 * the back button.
 */
package org.soltenex.mobile.view.business.main.subportal

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralmeren.base.BaseMvpActivity

import kotlinx.android.synthetic.main.activity_subportal_list.*

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.subportal.SubportalList
import org.soltenex.mobile.view.business.main.subportal.adapter.SubportalListAdapter
import org.soltenex.mobile.view.business.main.subportal.contract.ISubportalListView
import org.soltenex.mobile.view.business.main.subportal.presenter.SubPortalListPresenter

class SubPortalListActivity: BaseMvpActivity<SubPortalListPresenter>(), ISubportalListView {
    /**
     * Created on first access, so initViews and loadDataList share the same instance whichever of
     * them touches it first.
     */
    private val mAdapter: SubportalListAdapter by lazy {
        SubportalListAdapter()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_subportal_list
    }

    override fun initViews() {
        super.initViews()
        subportal_recyclerview.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        subportal_recyclerview.layoutManager = LinearLayoutManager(this)
        subportal_recyclerview.adapter = mAdapter
    }

    override fun initListeners() {
        super.initListeners()
        titleView.leftImageButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initPresenter(): SubPortalListPresenter {
        return SubPortalListPresenter()
    }

    /**
     * Replaces the whole list. It may receive null when the presenter could not parse its input.
     */
    override fun loadDataList(dataList: List<SubportalList>?) {
        mAdapter.setNewData(dataList)
    }
}
