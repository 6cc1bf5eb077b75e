/*
 * Shows every live session in one list, split into running sessions and upcoming sessions, each
 * under its own title row. The LiveListPresenter observes this activity's lifecycle and receives
 * the intent extras. Results come back through getLatestLives, which builds a mixed list of title
 * and item entities for LiveListAdapter.
 */
package org.soltenex.mobile.view.business.main.home.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseAppActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.LiveItem
import org.soltenex.mobile.model.data.others.LiveStatus
import org.soltenex.mobile.view.business.main.home.adapter.LiveListAdapter
import org.soltenex.mobile.view.business.main.home.contract.ILiveList
import org.soltenex.mobile.view.business.main.home.model.LiveItemType
import org.soltenex.mobile.view.business.main.home.model.LiveTitle
import org.soltenex.mobile.view.business.main.home.presenter.LiveListPresenter

class LiveListActivity : BaseAppActivity(), ILiveList.View {
    private val mPresenter: LiveListPresenter by lazy { LiveListPresenter(this) }
    /**
     * Starts with an empty list; getLatestLives replaces its contents.
     */
    private val mAdapter: LiveListAdapter by lazy { LiveListAdapter(mutableListOf()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_list)
        initData()
        initViews()
        initListeners()
    }

    private fun initData() {
        // The presenter is registered as a lifecycle observer before it gets the extras.
        lifecycle.addObserver(mPresenter)
        mPresenter.initData(intent.extras)
    }

    private fun initViews() {
        findViewById<SimpleStateView>(R.id.state_view).showLoading()// show loading
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
    }

    private fun initListeners() {
        findViewById<CommonTitleBar>(R.id.titleView).leftImageButton.setOnClickListener { finish() }
    }

    /**
     * 自定义最新直播接口回显
     */
     override fun getLatestLives(liveItems: List<LiveItem>?) {
        findViewById<SimpleStateView>(R.id.state_view).showNormal()
        // The loading state is cleared first, so a null or empty result leaves the screen blank
        // rather than stuck on loading.
        if (liveItems.isNullOrEmpty()) return
        val dataList: MutableList<MultiItemEntity> = mutableListOf()
        val liveLists: MutableList<LiveItemType> = mutableListOf()
        val previewLists: MutableList<LiveItemType> = mutableListOf()
        liveItems.forEach {
            // status 99 marks an upcoming (preview) live
            if (it.liveStatus == LiveStatus.TYPE_WAIT) {
                previewLists.add(LiveItemType(it))
            } else {
                liveLists.add(LiveItemType(it))
            }
        }
        // The running section always comes before the upcoming one, and a title is added only when
        // its section has items. For example, statuses [wait, other, wait] produce [living title,
        // other, preview title, wait, wait].
        if (liveLists.isNotEmpty()) {
            dataList.add(LiveTitle(getString(R.string.live_living)))
            dataList.addAll(liveLists)
        }
        if (previewLists.isNotEmpty()) {
            dataList.add(LiveTitle(getString(R.string.live_preview)))
            dataList.addAll(previewLists)
        }
        mAdapter.setNewData(dataList)
    }
}
