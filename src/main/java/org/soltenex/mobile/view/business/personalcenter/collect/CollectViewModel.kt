/*
 * Loads one tab's paged favorites and removes entries from it. The tab type set in initData picks
 * the resource type string sent with both the list request and the cancel request. An RxBus
 * refresh event only sets a flag. The list reloads on the next onResume, which arrives because
 * CollectFragment registers this model on its lifecycle.
 */
package org.soltenex.mobile.view.business.personalcenter.collect

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.BaseListViewModel
import com.ralmeren.model.api.common.CommonApi
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.Observable
import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.model.data.course.CollectItem
import org.soltenex.mobile.view.business.personalcenter.collect.CollectFragment.Companion.COURSE
import org.soltenex.mobile.view.business.personalcenter.collect.CollectFragment.Companion.EXAM
import org.soltenex.mobile.view.business.personalcenter.collect.CollectFragment.Companion.PLAYBACK
import org.soltenex.mobile.view.business.personalcenter.collect.CollectFragment.Companion.SPOC

/**
 * Description：我的收藏
 */
class CollectViewModel : BaseListViewModel<CollectItem>(), DefaultLifecycleObserver {

    private val homeApi by lazy { HomeApi.getInstance() }
    private val commonApi by lazy { CommonApi.getInstance() }

    private var tabType = COURSE // 当前tab类型
    private var refreshOnResume = false

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            // getInt returns 0 for a missing key, which equals COURSE; with no bundle, tabType
            // keeps its COURSE default.
            tabType = it.getInt("tab_type")
        }

        setUpRxBus()
    }

    override fun getListFromRepository(page: Int): Observable<List<CollectItem>> {
        val resourceType = resourceTypeForTabType(tabType)

        return homeApi.getCollectList(page, resourceType).map {
            // Both a null and an empty next link count as the last page.
            isLastPage = it.next.isNullOrEmpty() // 是否是最后一页
            it.results
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // 收到刷新事件后在页面恢复时刷新数据
        if (refreshOnResume) {
            loadList(true, true)
            // Clearing the flag means one event causes one reload, not one per resume.
            refreshOnResume = false
        }
    }

    fun cancelItem(id: String, position: Int) {
        // deleteWaitStart runs before the request, and exactly one of deleteSuccess or
        // deleteFailed follows it.
        deleteWaitStart()

        val resourceType = resourceTypeForTabType(tabType)

        compositeDisposable.add(commonApi.cancelCollect(id, resourceType).subscribe({
            // 取消成功
            deleteSuccess(position)
        }, {
            // 取消失败
            deleteFailed()
        }))
    }

    private fun setUpRxBus() {
        compositeDisposable.add(RxBus.getInstance().toObserverable().subscribe {
            when (it.code) {
                // 标记在页面恢复时刷新数据
                ActionType.RXBUS_EVENT_REFRESH_COLLECT_STATUS -> {
                    refreshOnResume = true
                }
            }
        })
    }

    /**
     * Unknown tab types fall back to course; for example, 7 maps to "course".
     */
    private fun resourceTypeForTabType(tabType: Int) = when (tabType) {
        COURSE -> "course"
        SPOC -> "spoc"
        EXAM -> "exam"
        PLAYBACK -> "playback"
        else -> "course"
    }

}
