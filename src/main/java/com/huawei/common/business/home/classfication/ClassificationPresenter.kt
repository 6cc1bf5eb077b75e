/*
 * Loads the classification data for the view and forwards navigation requests to the router.
 * onResume starts a load once; requestData shows loading, cancels any earlier subscription, then
 * calls showData on success or showFail on error. onDestroy cancels the request and clears the
 * flag, and the fragment also calls it from onDestroyView.
 */
package com.huawei.common.business.home.classfication

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.base.service.CApi
import io.reactivex.disposables.Disposable

class ClassificationPresenter(val baseView: ClassificationContract.View) : DefaultLifecycleObserver,
    ClassificationContract.Presenter {

    private var disposable: Disposable? = null
    /**
     * Only the first onResume after creation or onDestroy loads data; later resumes reuse it, and retry bypasses this flag.
     */
    private var isLoaded = false

    override fun onResume(owner: LifecycleOwner) {
        if (!isLoaded) {
            isLoaded = true
            requestData()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        disposable?.dispose()
        isLoaded = false
    }

    private fun requestData() {
        baseView.showLoading()
        // Cancelling the earlier subscription first keeps a retry during a pending load from
        // delivering two results to the view.
        disposable?.dispose()
        disposable = CApi.getClassificationData().subscribe({
            baseView.showData(it)
        }) { baseView.showFail() }
    }

    override fun retry() {
        requestData()
    }

    override fun goToSearchHome(activity: Activity) {
        CRouter.goToSearchHome(activity)
    }

    override fun goToSearchResult(activity: Activity, url: String, title: String, position: Int, text: String, key: String) {
        CRouter.goToSearchActivityFromClassification(activity, url, key)
    }
}
