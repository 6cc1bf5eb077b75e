/*
 * Fetches the latest live list from HomeApi when initData runs and hands the results to the view.
 * The pending request is disposed when the observed lifecycle reaches onDestroy.
 */
package org.soltenex.mobile.view.business.main.home.presenter

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.view.business.main.home.contract.ILiveList

class LiveListPresenter(private val mView: ILiveList.View) : ILiveList.Presenter,
    DefaultLifecycleObserver {
    private val mCompositeDisposable = CompositeDisposable()
    private val homeApi by lazy {
        HomeApi.getInstance()
    }

    override fun initData(bundle: Bundle?){
        mCompositeDisposable
            .add(homeApi.getLatestLive(100).subscribe({
                mView.getLatestLives(it.results)
            }, {
                // An error reaches the view as a null list, so the view must treat null as a
                // failed load.
                mView.getLatestLives(null)
            }))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mCompositeDisposable.clear()
    }

}
