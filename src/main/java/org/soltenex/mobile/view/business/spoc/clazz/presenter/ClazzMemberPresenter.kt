/*
 * Loads a course's class members page by page through SpocApi and pushes them to an
 * IClazzMemberView. initData reads the course id and starts the first request, refresh and retry
 * restart at page 1, and loadMore moves to the next page. Every request goes through requestData.
 * Its observer reads the isRefreshing and isLoadingMore flags to pick which view callbacks fire
 * and to decide whether the fetched page replaces or extends the accumulated mClazzMemberPage.
 */
package org.soltenex.mobile.view.business.spoc.clazz.presenter

import android.os.Bundle

import com.huawei.common.base.model.course.Page
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.SimpleObserver

import io.reactivex.disposables.Disposable

import org.soltenex.mobile.model.api.spoc.SpocApi
import org.soltenex.mobile.model.data.course.ClazzMember
import org.soltenex.mobile.view.business.spoc.clazz.contractor.IClazzMemberView

class ClazzMemberPresenter : BaseRxPresenter<IClazzMemberView>() {
    private val spocApi: SpocApi by lazy { SpocApi.getInstance() }
    /**
     * Set by refresh and loadMore and cleared when their page arrives. These flags choose the view
     * callbacks for a response and suppress the full-screen loading indicator.
     */
    private var isRefreshing = false
    private var isLoadingMore = false
    private var mPageIndex = 1
    private var mClazzMemberPage: Page<ClazzMember>? = null
    private var courseId: String? = null;

    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            // Without a bundle, no request is started.
            courseId = bundle.getString("course_id")
            requestData()
        }
    }

    override fun retry() {
        super.retry()
        resetPageIndex()
        requestData()
    }

    fun refresh() {
        isRefreshing = true
        resetPageIndex()
        requestData()
    }

    fun loadMore() {
        isLoadingMore = true
        // Advanced before the request so requestData asks for the next page, for example moving
        // from 2 to 3; onError steps it back if that page fails.
        mPageIndex++
        requestData()
    }

    private fun resetPageIndex() {
        mPageIndex = 1
    }

    private fun requestData() {
        spocApi.getClazzMembers(courseId, mPageIndex)
            .subscribe(object : SimpleObserver<Page<ClazzMember>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                    if (!isRefreshing && !isLoadingMore) {
                        mView.showLoading()
                    }
                }

                override fun onNext(clazzMemberPage: Page<ClazzMember>) {
                    if (isLoadingMore) {
                        isLoadingMore = false
                        mView.showLoadMoreCompleted()
                        if (mClazzMemberPage == null) {
                            mClazzMemberPage = clazzMemberPage
                        } else {
                            // Append the next page to the members already loaded
                            mClazzMemberPage?.apply {
                                pagination = clazzMemberPage.pagination
                                // An empty accumulated list is replaced rather than appended to.
                                if (results.isEmpty()) {
                                    results = clazzMemberPage.results
                                } else {
                                    results.addAll(clazzMemberPage.results)
                                }
                            }
                        }
                    } else if (isRefreshing) {
                        isRefreshing = false
                        mClazzMemberPage = clazzMemberPage
                        mView.showRefreshCompleted()
                    } else {
                        mClazzMemberPage = clazzMemberPage
                        mView.showLoadingCompleted()
                    }
                    // An empty result disables paging. Otherwise the whole accumulated list goes
                    // to the view, and load more stays enabled only while the page reports
                    // hasNext.
                    if (mClazzMemberPage == null || mClazzMemberPage?.results?.isEmpty() == true) {
                        mView.showEmpty()
                        mView.setLoadMoreEnable(false)
                    } else {
                        mView.setResultData(mClazzMemberPage?.results)
                        mView.setLoadMoreEnable(mClazzMemberPage?.hasNext() == true)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (isLoadingMore) {
                        isLoadingMore = false
                        // Undoes the increment from loadMore so a later loadMore requests the same
                        // page again.
                        mPageIndex--
                    }
                    mView.showError(e)
                }
            })
    }
}
