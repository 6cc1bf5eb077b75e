/*
 * Runs the search screen: a title-bar search field, one list of past and hot search terms, and one
 * list of typeahead suggestions, with toggleHistListView keeping only one of the two lists
 * visible. Typed text is debounced and sent to the presenter, which answers through
 * refreshTypeHeadCourses. Submitting through the keyboard search action or the right button passes
 * the trimmed text to goToSearch. History and hot items share one adapter, so each refresh method
 * rebuilds its own section and keeps the other section's items from the current data. History is
 * reloaded on every onResume.
 */
package org.soltenex.mobile.view.business.search

import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.huawei.common.utils.other.PublicUtil
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LevelType
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_edx_search_home.*

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.search.TypeHeadCourse
import org.soltenex.mobile.view.business.search.adapter.RelateSearchAdapter
import org.soltenex.mobile.view.business.search.adapter.SearchHistoryAdapter
import org.soltenex.mobile.view.business.search.contract.ISearchHomeView
import org.soltenex.mobile.view.business.search.model.SearchHistoryContent
import org.soltenex.mobile.view.business.search.model.SearchHistoryDivider
import org.soltenex.mobile.view.business.search.model.SearchHistoryTitle
import org.soltenex.mobile.view.business.search.model.SearchHotContent
import org.soltenex.mobile.view.business.search.model.SearchHotTitle
import org.soltenex.mobile.view.business.search.model.SearchRelateContent
import org.soltenex.mobile.view.business.search.presenter.EdxSearchHomePresenter

class EdxSearchHomeActivity : BaseMvpActivity<EdxSearchHomePresenter>(), ISearchHomeView {

    /**
     * Holds the text-change subscription so that onDestroy can end it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * A single adapter holds history title, entries, divider and hot items. It is created lazily
     * on first use in initViews.
     */
    private val searchHistoryAdapter by lazy {
        SearchHistoryAdapter(mutableListOf())
    }

    private val relateSearchAdapter by lazy {
        RelateSearchAdapter(mutableListOf())
    }

    override fun initPresenter(): EdxSearchHomePresenter {
        return EdxSearchHomePresenter()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_edx_search_home
    }

    override fun onResume() {
        super.onResume()
        // Reloads history each time the screen comes back to the foreground, so terms searched
        // elsewhere appear.
        mPresenter.refreshHistoryOnResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the debounced text stream so it can no longer post to views after the activity is
        // destroyed.
        compositeDisposable.dispose()
        compositeDisposable.clear()
    }

    override fun initViews() {
        super.initViews()
        titleView.centerSearchLeftImageView?.visibility = View.GONE
        titleView.centerSearchEditText?.hint = getString(R.string.edx_search_hint)
        titleView.centerSearchRightImageView?.setImageResource(R.drawable.icon_seacher_clear)
        // Flexbox wraps the short history and hot terms across rows, starting from the left edge.
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.alignItems = AlignItems.STRETCH
        layoutManager.justifyContent = JustifyContent.FLEX_START
        rl_search_history.layoutManager = layoutManager
        rl_search_history.adapter = searchHistoryAdapter
        releate_list.layoutManager = LinearLayoutManager(this)
        releate_list.adapter = relateSearchAdapter
    }

    override fun initListeners() {
        super.initListeners()
        titleView.leftImageButton?.setOnClickListener {
            PublicUtil.hidenSoftInput(this, it)
            finish()
        }
        // Only the IME search action is consumed by returning true. Other actions return false, so
        // default handling still runs.
        titleView.centerSearchEditText?.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                PublicUtil.hidenSoftInput(this, view)
                mPresenter.goToSearch(this, getSearchKeyWord())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        titleView.rightImageButton?.setOnClickListener {
            PublicUtil.hidenSoftInput(this, it)
            mPresenter.goToSearch(this, getSearchKeyWord())
        }
        // Rows that are neither history nor hot content fall through both checks and do nothing. A
        // null contentText is sent as an empty string.
        searchHistoryAdapter.setOnItemClickListener { _, _, position ->
            val itemBean =
                searchHistoryAdapter.getItem(position)
            if (itemBean?.itemType == SearchHistoryAdapter.TYPE_SEARCH_HISTORY_CONTENT) {
                val itemContent = itemBean as SearchHistoryContent
                mPresenter.routeToSearch(this, itemContent.contentText ?: "")
            } else if (itemBean?.itemType == SearchHistoryAdapter.TYPE_SEARCH_HOT_CONTENT) {
                val itemHot = itemBean as SearchHotContent
                mPresenter.routeToSearch(this, itemHot.contentText ?: "")
            }
        }
        // The delete_tv child empties the adapter's history right away, then asks the presenter to
        // delete the stored history.
        searchHistoryAdapter.setOnItemChildClickListener { _, view, _ ->
            if (view.id == R.id.delete_tv) {
                searchHistoryAdapter.clearHistory()
                mPresenter.deleteSearchHistory()
            }
        }
        // Items whose levelType is TYPE_PROGRAM open by uuid. Every other level type opens course
        // detail by key, title and levelType. A null typeHeadCourse is ignored.
        relateSearchAdapter.setOnItemClickListener { _, view, position ->
            val itemBean = relateSearchAdapter.getItem(position)
            if (itemBean?.itemType == RelateSearchAdapter.RELATE_SEARCH_CONTENT) {
                val itemContent = itemBean as SearchRelateContent
                PublicUtil.hidenSoftInput(this, view)
                itemContent.typeHeadCourse?.let {
                    if (it.levelType == LevelType.TYPE_PROGRAM) {
                        BaseRouter.goToProgramIntroduceActivity(this, it.uuid)
                    } else {
                        BaseRouter.showCourseDetailByType(
                            this, it.key, it.title, it.levelType
                        )
                    }

                }
            }
        }
        // Shows history at once instead of waiting 200 ms for the debounced stream to report the
        // now-empty text.
        titleView.centerSearchRightImageView.setOnClickListener {
            titleView.centerSearchEditText.setText("")
            toggleHistListView(true)
        }
        // debounce emits only the last text after 200 ms of quiet, so typing "ab" quickly sends
        // one query for "ab". skip(1) drops the current value that textChanges emits on subscribe.
        // observeOn moves delivery back to the main thread, since debounce emits on another
        // scheduler. Empty text shows history instead of querying.
        compositeDisposable.add(
            RxTextView.textChanges(titleView.centerSearchEditText)
                .debounce(200L, TimeUnit.MILLISECONDS)
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.isEmpty()) {
                        toggleHistListView(true)
                    } else {
                        mPresenter.getRelatedSearch(it.toString())
                    }
                })
    }

    /**
     * 初始化编辑输入
     */
    override fun initEnterEdit(keyWord: String?) {
        // Null or empty leaves the field untouched. Setting text feeds the change stream, which
        // then asks for related results.
        if (!keyWord.isNullOrEmpty()) {
            titleView.centerSearchEditText.setText(keyWord)
        }
    }

    /**
     * 刷新历史搜索数据
     */
    override fun refreshSearchHistory(searchHistoryList: List<String>?) {
        // A null or empty list leaves the adapter unchanged. Otherwise the new list is: title, one
        // entry per term, divider, then the current items that isHotType accepts. For example,
        // ["java","ai"] gives title, two entries and divider ahead of the kept hot items.
        if (!searchHistoryList.isNullOrEmpty()) {
            val currentList = mutableListOf<MultiItemEntity>()
            currentList.add(SearchHistoryTitle())
            searchHistoryList.forEach {
                currentList.add(SearchHistoryContent(it))
            }
            currentList.add(SearchHistoryDivider())
            currentList.addAll(searchHistoryAdapter.data.filter {
                searchHistoryAdapter.isHotType(it.itemType)
            })
            searchHistoryAdapter.setNewData(currentList)
        }
    }

    /**
     * 刷新热点搜索数据
     */
    override fun refreshSearchHot(searchHotList: List<String>?) {
        // Mirrors refreshSearchHistory. Items that isHistoryType accepts stay in front, followed
        // by a hot title and one item per term with its zero-based position. A null or empty list
        // changes nothing.
        if (!searchHotList.isNullOrEmpty()) {
            val currentList = mutableListOf<MultiItemEntity>()
            currentList.addAll(searchHistoryAdapter.data.filter {
                searchHistoryAdapter.isHistoryType(it.itemType)
            })
            currentList.add(SearchHotTitle())
            searchHotList.forEachIndexed { index, s ->
                currentList.add(SearchHotContent(s, index))
            }
            searchHistoryAdapter.setNewData(currentList)
        }
    }

    /**
     * 关闭当前页面
     */
    override fun finishCurrentPage() {
        finish()
    }

    /**
     * 刷新联想搜索数据
     */
    override fun refreshTypeHeadCourses(typeHeadCourses: MutableList<TypeHeadCourse>?) {
        // Checks the field as it is now, not the query that produced these results. If the field
        // was cleared while the request ran, the results are dropped and history is shown.
        val currentSearch = getSearchKeyWord()
        if (currentSearch.isNotEmpty()) {
            relateSearchAdapter.mSearchKey = currentSearch
            relateSearchAdapter.setDataList(typeHeadCourses)
            toggleHistListView(false)
        } else {
            toggleHistListView(true)
        }
    }

    /**
     * 获取搜索关键字
     */
    private fun getSearchKeyWord(): String {
        // Trimmed, so input of only spaces counts as empty.
        return titleView.centerSearchEditText?.text.toString().trim()
    }

    /**
     * 切换检索结果显示
     */
    private fun toggleHistListView(isShowHistView: Boolean) {
        // After any call, exactly one of the two lists is visible.
        if (isShowHistView) {
            rl_search_history.visibility = View.VISIBLE
            releate_list.visibility = View.GONE
        } else {
            rl_search_history.visibility = View.GONE
            releate_list.visibility = View.VISIBLE
        }
    }
}
