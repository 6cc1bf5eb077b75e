/*
 * Builds search query parameters from the keyword, facets, sort, level and type indexes, domain,
 * page and price or certificate flags, asks SearchApi for results, and passes them to the view.
 * Every public action changes presenter state and then calls requestData, which rebuilds the
 * parameter map through updateConditions before subscribing. The isRefreshing and isLoadingMore
 * flags decide whether a response replaces the stored result or is appended to it, and which
 * completion or failure callback the view receives. initData must run first, because it creates
 * the condition map and reads the starting state from the bundle.
 */
package org.soltenex.mobile.view.business.search.presenter

import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.business.home.classfication.model.ClassificationData
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.Language
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.model.data.course.SearchResultData

import io.reactivex.disposables.Disposable

import org.soltenex.mobile.model.api.search.SearchApi
import org.soltenex.mobile.model.data.search.FilterData
import org.soltenex.mobile.model.data.search.LevelTypeExact
import org.soltenex.mobile.model.data.search.SearchConstant
import org.soltenex.mobile.view.business.search.contract.IEdxSearchView

class EdxSearchPresenter : BaseRxPresenter<IEdxSearchView>(), DefaultLifecycleObserver{

    /**
     * Sub-portal name from the bundle, sent as "domain" only when it is non-empty.
     */
    private var domain: String? = null

    /**
     * Result shown to the view: replaced on plain loads and refreshes, extended page by page on
     * load-more.
     */
    private var mSearchResultData: SearchResultData? = null

    private var mKeyWord: String? = null

    /**
     * Stays null until initData creates it, and updateConditions adds nothing while it is null.
     */
    private var mConditions: MutableMap<String,String>? = null

    /**
     * Comma-separated base for "app_selected_facets"; updateConditions may extend it during a
     * build but restores it before returning.
     */
    private var mFacets: String? = null

    /**
     * Page number starting at 1; "page" is only sent when it is above 1.
     */
    private var mPageIndex = 1

    private var isRefreshing: Boolean = false

    private var isLoadingMore: Boolean = false

    private var isCertificateOnly: Boolean = false

    private var isPriceOnly: Boolean = false

    private val searchApi:SearchApi by lazy {
        SearchApi.getInstance()
    }

    /**
     * 0 sends no "ordering"; a value such as 2 sends SearchConstant.VALUE_SORT_TYPES[2].
     */
    var sortIndex: Int = 0

    /**
     * Meaning depends on levelTypeIndex: it is offset by 4 for level 1 and by 2 for level 3 before
     * LevelTypeExact lookup.
     */
    var typeIndex: Int = 0

    var levelTypeIndex: Int = 0

    /**
     * Rebuilt from the fields of each non-empty response; null when there are no results or no
     * fields.
     */
    var filterData: FilterData? = null

    /**
     * An unchanged keyword, null to null included, sends no request; a new one restarts at page 1.
     */
    fun resetKeyWord(keyWord: String?){
        if(keyWord != mKeyWord){
            this.mKeyWord = keyWord
            resetPageIndex()
            requestData()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        detachView()
    }

    override fun initData(bundle: Bundle) {
        // Created here because updateConditions skips all work while the map is null.
        mConditions = HashMap()
        mKeyWord = bundle.getString("search_keyword")
        sortIndex =
            bundle.getInt("edx_home_search_sort_index", 0)
        levelTypeIndex = bundle.getInt("level_type", 0)
        mFacets = bundle.getString("edx_classification_url")
        domain = bundle.getString("subportal_name")
        val label = bundle.getString("edx_classification_key")
        // The initial label reaches the view only when both it and the facet string are non-empty.
        if (!label.isNullOrEmpty() && !mFacets.isNullOrEmpty()) {
            mView.setInitialCondition(label, mFacets!!)
        }
        // A keyword the view already holds wins over the bundle's; otherwise the bundle's keyword
        // is pushed to the view.
        if (mView.getKeyWord() != null) {
            mKeyWord = mView.getKeyWord() //应该是与view共享这个mKeyWord
        } else {
            mView.setKeyWord(mKeyWord)
        }
        if (sortIndex != 0) {
            mView.setInitialSortIndex(sortIndex)
        }
        // typeIndex is read from the bundle only for level 1; for other levels it keeps its
        // current value.
        if (levelTypeIndex == 1) {
            typeIndex = bundle.getInt("type_index", 0)
            if (typeIndex != 0) {
                mView.setTypeIndex(typeIndex)
            }
        }
        requestData()
    }



    private fun requestData() {
        updateConditions()
        searchApi.getSearchResult(mConditions)
            .subscribe(object: SimpleObserver<SearchResultData>(){
                override fun onSubscribe(d: Disposable) {
                    addDisposableObserver(d)
                    // Full-screen loading is shown only for plain loads; the toolbar stays
                    // disabled until onNext or onError re-enables it.
                    if (!isRefreshing && !isLoadingMore) {
                        mView.showLoading()
                    }
                    mView.setToolbarTouchable(false)
                }

                override fun onNext(searchResultData: SearchResultData) {
                    //处理是否加载更多要在后台数据更新之前，否则结果会有影响更新数据
                    if (isLoadingMore) {
                        isLoadingMore = false
                        mView.showLoadMoreCompleted()
                        if (mSearchResultData == null) {
                            mSearchResultData = searchResultData
                        } else if (mSearchResultData != null) {
                            if (mSearchResultData!!.objects != null && searchResultData.objects != null) {
                                // The newest page's next link replaces the old one, so load-more
                                // availability follows the last page fetched.
                                mSearchResultData!!.objects.next = searchResultData.objects.next
                                if (searchResultData.objects != null
                                    && searchResultData.objects.results != null
                                    && searchResultData.objects.results.isNotEmpty()) {
                                    if (mSearchResultData!!.objects.results != null) {
                                        mSearchResultData!!.objects.results.addAll(
                                            searchResultData.objects.results
                                        )
                                    } else {
                                        mSearchResultData!!.objects.results =
                                            searchResultData.objects.results
                                    }
                                }
                            } else {
                                // When either side has no objects, the new page's objects replace
                                // the stored ones.
                                mSearchResultData!!.objects = searchResultData.objects
                            }
                        }
                    } else if (isRefreshing) {
                        isRefreshing = false
                        mSearchResultData = searchResultData
                        mView.showRefreshCompleted()
                    } else {
                        mSearchResultData = searchResultData
                        mView.showLoadingCompleted()
                    }

                    // Checked on the merged data, so an empty extra page after earlier results
                    // keeps the earlier list shown.
                    if ((mSearchResultData == null) || (mSearchResultData!!.objects == null) ||
                        (mSearchResultData!!.objects.results == null) ||
                        (mSearchResultData!!.objects.results.isEmpty())
                    ) {
                        filterData = null
                        mView.showEmpty()
                        mView.setFilterData(null)
                        mView.setResultData(null)
                        mView.setLoadMoreEnable(false)
                    } else {
                        mView.setResultData(mSearchResultData!!.objects.results)
                        filterData = if (mSearchResultData!!.fields != null) FilterData(
                            ClassificationData(mSearchResultData!!.fields)
                        ) else null
                        mView.setFilterData(filterData)
                        // Load-more stays enabled only while the server returns a non-empty next
                        // link.
                        mView.setLoadMoreEnable(!mSearchResultData!!.objects.next.isNullOrEmpty())
                    }
                    mView.setToolbarTouchable(true)
                }

                override fun onError(e: Throwable) {
                    if (isLoadingMore) {
                        // Rolls the page back so the next loadMore asks for the same page again.
                        mPageIndex--
                        isLoadingMore = false
                        mView.showLoadMoreFailed()
                    } else if (isRefreshing) {
                        isRefreshing = false
                        mView.showRefreshFailed()
                    } else {
                        mView.showError(e)

                    }
                    mView.setToolbarTouchable(true)
                }
            })
    }

    private fun resetPageIndex() {
        mPageIndex = 1
    }

    /**
     * Repeats the request with the current state and flags unchanged.
     */
    override fun retry() {
        requestData()
    }

    fun refresh() {
        isRefreshing = true
        resetPageIndex()
        requestData()
    }

    /**
     * Sets no request going; updateConditions treats the empty string like null.
     */
    fun resetFacets() {
        mFacets = ""
    }

    /**
     * Order matters: the certificate step edits mFacets, so the later level-type steps build on
     * it, and the final line restores the original.
     */
    private fun updateConditions() {
        if (mConditions != null) {
            mConditions!!.clear()
            val baseFacets = mFacets

            if (!mKeyWord.isNullOrEmpty()) {
                mConditions!!["q"] = mKeyWord!!
            }

            if (!mFacets.isNullOrEmpty()) {
                mConditions!!["app_selected_facets"] = mFacets!!
            }

            if (isCertificateOnly) {
                // The facet string "a:b" becomes "a:b,certificate_flag:true", and later
                // getAppFacets calls include that flag.
                mFacets = if (mFacets.isNullOrEmpty()) "certificate_flag:true"
                else mFacets + ",certificate_flag:true"
                mConditions!!["app_selected_facets"] = mFacets!!
            }


            if (levelTypeIndex == 1) {
                if (typeIndex > 0){
                    // For example, typeIndex 2 looks up LevelTypeExact index 6 and overwrites
                    // "app_selected_facets" with the facets plus that level type.
                    val index = typeIndex + 4
                    mConditions!!["app_selected_facets"] = getAppFacets(index)
                } else { // 排除 exam, live, playback
                    mConditions!!["exclude"] = "EXAM,LIVE,PLAYBACK"
                }
            } else if(levelTypeIndex == 3) {
                if (typeIndex > 0){
                    // For example, typeIndex 1 looks up index 3.
                    val index = typeIndex + 2
                    mConditions!!["app_selected_facets"] = getAppFacets(index)
                } else { // 排除 program, exam, mooc, micro, spoc
                    mConditions!!["exclude"] = "Program,EXAM,MOOC,MICRO,SPOC"
                }
            } else if(levelTypeIndex > 0) {
                // Other positive levels use levelTypeIndex directly as the LevelTypeExact index.
                mFacets = getAppFacets(levelTypeIndex)
                mConditions!!["app_selected_facets"] = mFacets?:""
            }

            if (!domain.isNullOrEmpty()){
                mConditions!!["domain"] = domain!!
            }
            if (sortIndex > 0) {
                mConditions!!["ordering"] = SearchConstant.VALUE_SORT_TYPES[sortIndex]
            }

            if (mPageIndex > 1) {
                mConditions!!["page"] = mPageIndex.toString()
            }

            if (isPriceOnly) {
                mConditions!!["price"] = "paid"
            }

            mConditions!!["lan"] = if (Language.isZHLanguage()) "zh" else "en"
            mConditions!!["mobile_available"] = "true"
            // Restores the base facets so the temporary additions do not build up across requests.
            mFacets = baseFacets

        }
    }

    /**
     * Appends ",level_type:" and the looked-up value to the current mFacets, or returns
     * "level_type:" and the value alone when mFacets is empty.
     */
    private fun getAppFacets(index: Int): String {
        val types: String = LevelTypeExact.getValue(index)
        return if (mFacets.isNullOrEmpty()) "level_type:" + types else mFacets + ",level_type:" + types
    }

    /**
     * Clears the facet, price and certificate filters and reloads page 1; keyword, sort and type
     * stay as they are.
     */
    fun resetFilters() {
        resetPageIndex()
        mFacets = null
        isPriceOnly = false
        isCertificateOnly = false
        requestData()
    }


    fun updateFilters(
        filters: List<String>,
        isPriceOnly: Boolean,
        isCertificateOnly: Boolean
    ) {
        // getFacetsByMap also writes mFacets itself, so this assignment stores the same value.
        mFacets = getFacetsByMap(filters)
        this@EdxSearchPresenter.isPriceOnly = isPriceOnly
        this@EdxSearchPresenter.isCertificateOnly = isCertificateOnly
        resetPageIndex()
        requestData()
    }

    fun orderBy(index: Int) {
        sortIndex = index
        resetPageIndex()
        requestData()
    }

    fun filterBy(index: Int) {
        typeIndex = index
        resetPageIndex()
        requestData()
    }

    /**
     * The flag is set before the request, so onSubscribe skips full-screen loading and onNext
     * appends instead of replacing.
     */
    fun loadMore() {
        isLoadingMore = true
        mPageIndex++
        updateConditions()
        requestData()
    }

    /**
     * Joins the non-empty entries with commas, so ["a","","b"] gives "a,b"; an empty list, or one
     * with only empty entries, gives null, which is also stored in mFacets.
     */
    private fun getFacetsByMap(facetsIncludeExclude: List<String>): String? {
        if (EmptyHelper.isNotEmpty(facetsIncludeExclude)) {
            val builder = StringBuilder()
            var insert = 0
            for (temp in facetsIncludeExclude) {
                if (EmptyHelper.isNotEmpty(temp)) {
                    if (insert > 0) {
                        builder.append(",")
                    }
                    builder.append(temp)
                    insert++
                }
            }
            mFacets = if (insert > 0) builder.toString() else null
        } else {
            mFacets = null
        }
        return mFacets
    }



}
