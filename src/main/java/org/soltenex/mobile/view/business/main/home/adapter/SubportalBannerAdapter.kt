/*
 * A ViewPager adapter that splits the subportal list into pages of four icons in one row. Each
 * page is a RecyclerView grid with COLUMNS columns, fed by that page's slice of the list. Tapping
 * an icon opens that subportal's home page. The entry whose pageId is ALL_SUBPORTAL_PAGE_ID
 * instead opens a list screen and passes the portals as JSON. Assigning subportalLists notifies
 * the pager, and getItemPosition forces every page to be rebuilt after that.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.alibaba.fastjson.JSON
import com.huawei.common.utils.getDp
import com.ralmeren.constants.BaseRouter
import org.soltenex.mobile.model.data.subportal.SubportalList
import org.soltenex.mobile.util.other.SubpageItemDecoration
import org.soltenex.mobile.view.business.main.subportal.SubPortalListActivity

class SubportalBannerAdapter(val context: Context) : PagerAdapter() {
    private val COLUMNS = 4
    private val ROWS = 1
    /**
     * Items per page, 4 with the current COLUMNS and ROWS.
     */
    private val PAGERCOUNT = COLUMNS * ROWS

    /**
     * Rounds up: 9 items gives 9/4 = 2 with remainder 1, so 3 pages; 8 gives exactly 2; 0 gives 0.
     */
    fun getPagers(count: Int): Int {
        val pager = count / PAGERCOUNT
        return if (count % PAGERCOUNT != 0) pager + 1 else pager
    }

    var subportalLists: List<SubportalList>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        // A null or empty list yields zero pages.
        return if (!subportalLists.isNullOrEmpty()) {
            getPagers(subportalLists?.size ?: 0)
        } else {
            0
        }
    }

    /**
     * The page's RecyclerView is itself the key object. isViewFromObject's identity check and
     * destroyItem's cast to View rely on this.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): RecyclerView {
        val context = container.context
        val rView = RecyclerView(context)
        val adapter = SubportalIconAdapter()
        // The page index picks the slice that this page shows.
        adapter.setNewData(splitList(position, subportalLists))
        val gridLayoutManager = GridLayoutManager(context, COLUMNS)
        rView.layoutManager = gridLayoutManager
        rView.addItemDecoration(SubpageItemDecoration(getDp(10)))
        rView.overScrollMode = View.OVER_SCROLL_NEVER
        rView.isMotionEventSplittingEnabled = false
        rView.adapter = adapter
        // This position is the index within the page's own adapter, not the pager position.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = adapter.getItem(position)
            if (bean != null) {
                // Only the special id opens the full list; every other id routes by its pageId.
                if (bean.pageId == ALL_SUBPORTAL_PAGE_ID) {
                    showAllSubPortals(subportalLists)
                } else {
                    // Navigation uses the adapter's constructor context rather than the
                    // container's context.
                    BaseRouter.goToSubportalHomePage(this@SubportalBannerAdapter.context, bean.pageId)
                }
            }
        }
        container.addView(rView, rView.layoutParams)
        return rView
    }

    /**
     * 将data数据 分割成 size条一组 返回
     */
    private fun splitList(cutOffPage: Int, data: List<SubportalList>?): List<SubportalList> {
        // Page 2 of a 9-item list gives start 8 and end min(12, 9) = 9, so one item. A start past
        // the end yields an empty list.
        var pageItems = mutableListOf<SubportalList>()
        data?.let { subportalList ->
            //判断开始和结束条件
            val startIndex = PAGERCOUNT * cutOffPage
            var endIndex = PAGERCOUNT * cutOffPage + PAGERCOUNT
            endIndex = Math.min(endIndex, subportalList.size) // 防止结束条件下表越界
            for (index in startIndex until endIndex) {
                pageItems.add(subportalList[index])
            }
        }
        return pageItems
    }


    /**
     * Removes the RecyclerView added in instantiateItem.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    // Always recreate pages so that data changes are shown
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }

    /**
     * 显示所有子页面
     */
    private fun showAllSubPortals(subPagesContents: List<SubportalList>?) {
        // Any exception while building or starting the list screen is logged under the "error" tag
        // and swallowed.
        try {
            subPagesContents?.let { list ->
                val subPages = list.subList(0, list.size - 1)
                // The list is serialized with fastjson and sent as the "subportal_list" string
                // extra.
                val subpagesJson = JSON.toJSONString(subPages)
                val intent = Intent(context, SubPortalListActivity::class.java)
                intent.putExtra("subportal_list", subpagesJson)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            val info = Log.getStackTraceString(e)
            Log.e("error", info)
        }
    }

    companion object {
        /**
         * Page id of the entry that opens the list of all subportals
         */
        const val ALL_SUBPORTAL_PAGE_ID = -2
    }
}
