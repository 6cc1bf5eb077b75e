/*
 * Shows search results for a keyword in a refreshable list, with a toolbar that opens sort, type
 * and side-filter popups. All loading is left to EdxSearchPresenter, which reports back through
 * the IEdxSearchView methods implemented here (show*, set*, getKeyWord). The presenter is created
 * and attached on first use, observes this fragment's lifecycle once the view exists, and starts
 * from the fragment arguments on lazy load. Each popup is built on its first tap and then kept, so
 * later taps only open or close it. The "level_type" argument decides which toolbar controls and
 * type labels appear.
 */
package org.soltenex.mobile.view.business.search.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.base.BaseLazyFragment
import com.ralmeren.model.data.course.SearchResultData
import kotlinx.android.synthetic.main.fragment_edx_search_result.*
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.search.FilterData
import org.soltenex.mobile.view.business.search.EdxSearchResultActivity
import org.soltenex.mobile.view.business.search.adapter.SearchResultAdapter
import org.soltenex.mobile.view.business.search.contract.IEdxSearchView
import org.soltenex.mobile.view.business.search.listener.OnFilterConfirmListener
import org.soltenex.mobile.view.business.search.presenter.EdxSearchPresenter
import org.soltenex.mobile.view.business.search.window.CommonDropDownPopupWindow
import org.soltenex.mobile.view.business.search.window.ConditionSidePopupWindow

class EdxSearchResultFragment : BaseLazyFragment(), IEdxSearchView {

    /**
     * Inflated once per fragment instance. initViews removes it from any previous parent before
     * adding it, because adding a view that still has a parent throws when the fragment's view is
     * recreated.
     */
    private val mToolBarView: View by lazy {
        View.inflate(context, R.layout.toolbar_search_double, null)
    }

    /**
     * Read by the presenter through getKeyWord, set through setKeyWord, and pushed back to the
     * presenter on every resume.
     */
    private var mKeyWord: String? = null
    // 排序window展示的内容
    private var mSortItems: List<String>? = null
    // 类型window展示的内容
    private var mTypeItems: List<String>? = null

    private var mSortWindow: CommonDropDownPopupWindow? = null
    private var mTypeWindow: CommonDropDownPopupWindow? = null
    private var mFilterWindow: ConditionSidePopupWindow? = null

    /**
     * Collects the values passed to setInitialCondition for level types 0 to 2. It seeds the
     * filter window's preselection when that window is first built, and it decides whether the
     * filter icon starts highlighted.
     */
    private var mInitialCondition: MutableList<String>? = null

    private val mResultAdapter: SearchResultAdapter by lazy {
        SearchResultAdapter()
    }

    /**
     * The first access creates the presenter and attaches this view in the same step, so no
     * presenter call can run before the view is attached.
     */
    private val mPresenter: EdxSearchPresenter by lazy {
        EdxSearchPresenter().also {
            it.attachView(this)
        }
    }

    companion object {
        fun newInstance(bundle: Bundle): EdxSearchResultFragment {
            val fragment = EdxSearchResultFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Writes the index into the caller's own bundle under "level_type". initViews reads that
         * key to choose the toolbar controls.
         */
        fun newInstance(bundle: Bundle, contentTypeIndex: Int): EdxSearchResultFragment {
            val fragment = EdxSearchResultFragment()
            bundle.putInt("level_type", contentTypeIndex)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edx_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removed again in onDestroy.
        lifecycle.addObserver(mPresenter)
        initViews()
        initListeners()
    }

    override fun onResume() {
        super.onResume()
        // Hands the current keyword back to the presenter each time the fragment resumes. The
        // keyword may have been changed through setKeyWord since the last resume.
        mPresenter.resetKeyWord(mKeyWord)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(mPresenter)
    }

    override fun onLoadLazy() {
        // With no arguments the presenter is never initialised and nothing loads.
        arguments?.let {
            mPresenter.initData(it)
        }
    }

    private fun initViews() {
        // Defaults. The type labels are replaced below for level type 1.
        mSortItems = listOf(*resources.getStringArray(R.array.sort_type))
        mTypeItems = listOf(*resources.getStringArray(R.array.live_type))

        content_list.layoutManager = LinearLayoutManager(activity)
        (mToolBarView.parent as? ViewGroup)?.removeView(mToolBarView)
        toolbar_layout.addView(mToolBarView)
        content_list.adapter = mResultAdapter
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.setOnLoadMoreListener {
            mPresenter.loadMore()
        }
        refresh_layout.setOnRefreshListener {
            mPresenter.refresh()
        }

        // getInt yields 0 when the key is absent. For 3, the type selector is shown with live
        // labels and the filter button is hidden. For 1, the type selector is shown with course
        // labels. For any other value, the layout's own visibility and the live labels stay.
        when (arguments?.getInt("level_type")) {
            3 -> {
                mTypeItems = listOf(*resources.getStringArray(R.array.live_type))
                mToolBarView.findViewById<LinearLayout>(R.id.type_layout).isVisible = true
                mToolBarView.findViewById<LinearLayout>(R.id.right_layout).isVisible = false
            }
            1 -> {
                mToolBarView.findViewById<LinearLayout>(R.id.type_layout).isVisible = true
                mTypeItems = listOf(*resources.getStringArray(R.array.course_type))
            }
        }
    }

    private fun initListeners() {
        // The retry on the state view is left to the presenter, which answers through the show*
        // callbacks.
        state_view.setOnRetryListener { mPresenter.retry() }

        mToolBarView.findViewById<LinearLayout>(R.id.left_layout).setOnClickListener {
            showSortWindow()
        }
        mToolBarView.findViewById<LinearLayout>(R.id.right_layout).setOnClickListener {
            showFilterWindow()
        }
        mToolBarView.findViewById<LinearLayout>(R.id.type_layout).setOnClickListener {
            showLiveTypeWindow()
        }
    }

    override fun showLoading() {
        state_view.showLoading()
    }

    override fun showEmpty() {
        state_view.showEmpty()
    }

    override fun showError(e: Throwable) {
        state_view.showError()
    }

    override fun showLoadingCompleted() {
        state_view.showNormal()
        // Each completed load jumps back to the top of the list.
        content_list.scrollToPosition(0)
    }

    override fun showRefreshCompleted() {
        refresh_layout.finishRefresh()
    }

    override fun showLoadMoreCompleted() {
        refresh_layout.finishLoadMore()
    }

    override fun showRefreshFailed() {
        refresh_layout.finishRefresh(false)
    }

    override fun showLoadMoreFailed() {
        // Arguments are no delay, failure, and not "no more data", so the footer can be pulled
        // again.
        refresh_layout.finishLoadMore(0, false, false)
    }

    override fun setLoadMoreEnable(hasNext: Boolean) {
        // When hasNext is false, the footer is marked as having no more data and stops triggering
        // loads. When it is true, that flag is cleared so that paging works again, for example
        // after a refresh.
        refresh_layout.finishLoadMore(0, true, !hasNext)
        if (hasNext) refresh_layout.resetNoMoreData()
    }

    override fun setFilterData(data: FilterData?) {
        // Has effect only after the filter window exists. Before that, the window takes
        // presenter.filterData when showFilterWindow first builds it.
        mFilterWindow?.setData(data, true)
    }

    override fun getKeyWord(): String? {
        return mKeyWord
    }

    override fun setKeyWord(keyWord: String?) {
        mKeyWord = keyWord
    }

    override fun setInitialCondition(key: String, value: String) {
        // The key is ignored. For level types 0 to 2 the value is appended without removing
        // duplicates, and the icon is highlighted. For other level types the presenter is asked to
        // reset its facets instead.
        when (mPresenter.levelTypeIndex) {
            0, 1, 2 -> {
                if (mInitialCondition == null) {
                    mInitialCondition = mutableListOf()
                }
                mInitialCondition?.add(value)
                setRightIconStatus(mInitialCondition, false, false)
            }
            else -> {
                mPresenter.resetFacets()
            }
        }
    }

    override fun setTypeIndex(typeIndex: Int) {
        // getOrNull leaves the text null for an index outside the label list.
        mToolBarView.findViewById<TextView>(R.id.type_tv).text = mTypeItems?.getOrNull(typeIndex)
    }

    override fun setInitialSortIndex(sortIndex: Int) {
        // Uses get, so an index outside mSortItems throws here.
        mToolBarView.findViewById<TextView>(R.id.left_tv).text = mSortItems?.get(sortIndex)
    }

    override fun setToolbarTouchable(touchable: Boolean) {
        // Affects only the filter button. The sort and type selectors stay clickable.
        mToolBarView.findViewById<LinearLayout>(R.id.right_layout).isEnabled = touchable
    }

    override fun setResultData(data: List<SearchResultData.SearchResult>?) {
        mResultAdapter.setNewData(data)
    }

    /**
     * Tints the filter icon in the brand colour when any condition is set or either flag is on,
     * and gray otherwise. For example, empty conditions with isPriceOnly true gives brand colour.
     * Nothing happens while no context is available.
     */
    private fun setRightIconStatus(conditions: List<String>?, isPriceOnly: Boolean, isCertificateOnly: Boolean) {
        context?.let {
            if (!conditions.isNullOrEmpty() || isPriceOnly || isCertificateOnly) {
                mToolBarView.findViewById<ImageView>(R.id.right_icon).imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        it,
                        R.color.edx_brand_primary_base
                    )
                )
            } else {
                mToolBarView.findViewById<ImageView>(R.id.right_icon).imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        it,
                        R.color.edx_text_gray
                    )
                )
            }
        }
    }

    override fun showFilterWindow() {
        // The popup needs an anchor view from the host activity. Under any other host the tap does
        // nothing.
        if (activity !is EdxSearchResultActivity) return
        val targetView = (activity as EdxSearchResultActivity).getAnchorView()
        if (mFilterWindow == null) {
            mFilterWindow = ConditionSidePopupWindow(
                activity as EdxSearchResultActivity,
                targetView,
                mPresenter.levelTypeIndex
            ).apply {
                // The initial conditions are applied only here, at creation. Later
                // setInitialCondition calls change only the icon tint and the list.
                initCondition(mInitialCondition)
                setData(mPresenter.filterData, true)
                setOnFilterConfirmListener(object : OnFilterConfirmListener {
                    override fun onFilterConfirmed(
                        conditions: MutableList<String>,
                        isPriceOnly: Boolean,
                        isCertificateOnly: Boolean
                    ) {
                        // Scrolls to the top, passes the chosen filters to the presenter, then
                        // retints the icon from the same values.
                        content_list.smoothScrollToPosition(0)
                        mPresenter.updateFilters(
                            conditions,
                            isPriceOnly,
                            isCertificateOnly
                        )
                        setRightIconStatus(conditions, isPriceOnly, isCertificateOnly)
                    }

                    override fun onFilterReset() {
                        content_list.smoothScrollToPosition(0)
                        // The icon tint is not recomputed on reset.
                        mPresenter.resetFilters()
                    }
                })
            }
        }
        // With no loaded filter data and no preselected condition there is nothing to show, so the
        // tap is ignored. The window built above is still kept.
        if (mPresenter.filterData == null && mFilterWindow?.hasCondition() == false) {
            return
        }
        // Toggles, so a second tap closes the open window.
        if (mFilterWindow?.isShowing == false) {
            mFilterWindow?.show()
        } else {
            mFilterWindow?.dismiss()
        }
    }

    override fun showSortWindow() {
        activity?.let {
            if (mSortWindow == null) {
                mSortWindow = CommonDropDownPopupWindow(
                    it,
                    mToolBarView.findViewById(R.id.left_layout),
                    object : CommonDropDownPopupWindow.OnItemSelectedListener {
                        override fun onItemSelected(position: Int) {
                            // Shows the chosen label first, then asks the presenter to reorder by
                            // that position.
                            mToolBarView.findViewById<TextView>(R.id.left_tv).text = mSortWindow?.getItem(position)
                            mPresenter.orderBy(position)
                        }
                    }).apply {
                    setItems(mSortItems ?: mutableListOf())
                    // Preselects the presenter's current sort index. This happens only once, when
                    // the window is created.
                    setIndex(mPresenter.sortIndex)
                    // Runs on every dismissal, whether from a second tap or otherwise. It restores
                    // the gray text and icon and turns the arrow back to 0 degrees.
                    setOnDismissListener {
                        mToolBarView.findViewById<TextView>(R.id.left_tv).setTextColor(ContextCompat.getColor(it, R.color.edx_text_gray))
                        mToolBarView.findViewById<ImageView>(R.id.left_icon).setColorFilter(ContextCompat.getColor(it, R.color.edx_text_gray))
                        mToolBarView.findViewById<ImageView>(R.id.left_icon).animate().rotation(0f)
                    }
                }
            }
            if (mSortWindow?.isShowing == true) {
                mSortWindow?.dismiss()
            } else {
                // Highlights the label and flips the arrow before showing. The dismiss listener
                // undoes both.
                mToolBarView.findViewById<TextView>(R.id.left_tv).setTextColor(ContextCompat.getColor(it, R.color.edx_brand_primary_base))
                mToolBarView.findViewById<ImageView>(R.id.left_icon).setColorFilter(ContextCompat.getColor(it, R.color.edx_brand_primary_base))
                mToolBarView.findViewById<ImageView>(R.id.left_icon).animate().rotation(
                    180f
                )
                mSortWindow?.show()
            }
        }
    }

    /**
     * Works like showSortWindow but is anchored on the type selector, and a pick calls filterBy
     * instead of orderBy.
     */
    override fun showLiveTypeWindow() {
        activity?.let {
            if (mTypeWindow == null) {
                mTypeWindow = CommonDropDownPopupWindow(
                    it,
                    mToolBarView.findViewById(R.id.type_layout),
                    object : CommonDropDownPopupWindow.OnItemSelectedListener {
                        override fun onItemSelected(position: Int) {
                            mToolBarView.findViewById<TextView>(R.id.type_tv).text = mTypeWindow?.getItem(position)
                            // 按类型筛选
                            mPresenter.filterBy(position)
                        }
                    }).apply {
                    // mTypeItems is read only at creation, so the window keeps the label list that
                    // initViews chose for the level type.
                    setItems(mTypeItems ?: mutableListOf())
                    // Preselects the presenter's current type index at creation time.
                    setIndex(mPresenter.typeIndex)
                    setOnDismissListener {
                        mToolBarView.findViewById<TextView>(R.id.type_tv).setTextColor(ContextCompat.getColor(it, R.color.edx_text_gray))
                        mToolBarView.findViewById<ImageView>(R.id.type_icon).setColorFilter(ContextCompat.getColor(it, R.color.edx_text_gray))
                        mToolBarView.findViewById<ImageView>(R.id.type_icon).animate().rotation(0f)
                    }
                }
            }
            // Same toggle as the sort window. The dismiss listener above resets the colours and
            // the arrow.
            if (mTypeWindow?.isShowing == true) {
                mTypeWindow?.dismiss()
            } else {
                mToolBarView.findViewById<TextView>(R.id.type_tv).setTextColor(ContextCompat.getColor(it, R.color.edx_brand_primary_base))
                mToolBarView.findViewById<ImageView>(R.id.type_icon).setColorFilter(ContextCompat.getColor(it, R.color.edx_brand_primary_base))
                mToolBarView.findViewById<ImageView>(R.id.type_icon).animate().rotation(
                    180f
                )
                mTypeWindow?.show()
            }
        }
    }

}
