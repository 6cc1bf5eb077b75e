/*
 * Screen that shows a paged list of programs. The presenter fetches the data and reports back
 * through the IProgramListView methods below. Pull-to-refresh and load-more gestures are forwarded
 * to the presenter. Tapping a row opens the program introduction screen for that item's uuid. When
 * the presenter delivers a list that was passed in rather than fetched, both refresh and load-more
 * are switched off.
 */
package com.ralmeren.mprogram.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.widget.topbar.TopBarView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.mprogram.R
import com.ralmeren.mprogram.adapter.ProgramListAdapter
import com.ralmeren.mprogram.contract.IProgramListView
import com.ralmeren.mprogram.model.ProgramDetailInfo
import com.ralmeren.mprogram.presenter.ProgramListPresenter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_program_list_paged.*

class ProgramListActivity : BaseMvpActivity<ProgramListPresenter>(), IProgramListView {

    // One adapter instance is shared by initViews, the click listener and the result callbacks.
    // Its rows are replaced as a whole through setNewData.
    private val mAdapter by lazy { ProgramListAdapter() }

    override fun initPresenter(): ProgramListPresenter {
        return ProgramListPresenter()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_program_list_paged
    }

    override fun initViews() {
        super.initViews()
        titleView.toggleCenterView(getString(R.string.hot_program))
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
    }

    override fun initListeners() {
        super.initListeners()
        // The position indexes the adapter's current data, so the tapped program's uuid is what
        // gets routed to the introduction screen.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data[position].let {
                it as ProgramDetailInfo
                BaseRouter.goToProgramIntroduceActivity(this, it.uuid)
            }
        }
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPresenter.refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPresenter.loadMore()
            }
        })
        // Only the left button acts, as a back press. The right button is left empty.
        titleView.setClickListener(object : TopBarView.OnClickListener {
            override fun onRightBtnClick(v: View?) {
            }

            override fun onLeftBtnClick(v: View?) {
                onBackPressed()
            }
        })
    }

    override fun showEmpty() {
        loadingView.showCustomNoData(getString(R.string.havenothingdata), null,
            R.drawable.course_empty, true)
    }

    override fun showRefreshFailed() {
        refresh_layout.finishRefresh(false)
    }

    // Load-more is ended as having no more data, and that flag is then reset at once so the user
    // can pull again after a failure.
    override fun showLoadMoreFailed() {
        refresh_layout.finishLoadMoreWithNoMoreData()
        refresh_layout.resetNoMoreData()
    }

    override fun showLoadMoreCompleted() {
        refresh_layout.finishLoadMore()
    }

    override fun showRefreshCompleted() {
        refresh_layout.finishRefresh()
    }

    override fun showLoadingCompleted() {
        loadingView.onLoadingComplete()
    }

    // For example, after a refresh that returns a next page, load-more is re-enabled. Without a
    // next page, the footer is put into its no-more-data state.
    override fun setLoadMoreEnable(hasNext: Boolean) {
        if (hasNext) {
            refresh_layout.setEnableLoadMore(true)
        } else {
            refresh_layout.finishLoadMoreWithNoMoreData()
        }
    }

    // A null list keeps the current rows. The presenter passes its accumulated results, so
    // replacing all rows makes appended pages show up in order.
    override fun setResultData(programItems: MutableList<ProgramDetailInfo>?) {
        if (programItems != null) {
            mAdapter.setNewData(programItems)
        }
    }

    // A passed-in list is not paged from the server, so both gestures are disabled first. A null
    // list still leaves them disabled and the rows unchanged.
    override fun setLocalResultData(programItems: MutableList<out ProgramDetailInfo>?) {
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableRefresh(false)
        if (programItems != null) {
            mAdapter.setNewData(programItems as MutableList<ProgramDetailInfo>)
        }
    }
}
