/*
 * RxJava observer that turns a failed stream into the error screen of whatever page or loading
 * view it was built with. onNext and onComplete do nothing, so subclasses override them to use
 * results. onError shows the network-unavailable screen for ApiException.NoNetworkException and
 * the request-error screen for any other throwable. It calls that screen on each target that is
 * non-null among the fragment, the activity and the loading view. With the no-argument constructor
 * every target is null, so errors change nothing on screen.
 */
package com.huawei.common.utils.rxjava;

import com.huawei.common.base.EdxBaseActivity;
import com.huawei.common.base.EdxBaseFragment;
import com.huawei.common.base.mvp.IBaseView;
import com.huawei.common.base.service.ApiException;
import com.huawei.common.widget.load.AbsLoadingView;

import io.reactivex.observers.DisposableObserver;

public class BaseDisposableObserver<T> extends DisposableObserver<T> {

    private static final String TAG = "BaseDisposableObserver";
    private EdxBaseFragment mFragment;
    private EdxBaseActivity mActivity;
    private AbsLoadingView mLoadingView;

    public BaseDisposableObserver() {

    }


    protected BaseDisposableObserver(EdxBaseFragment fragment) {
        mFragment = fragment;
    }

    protected BaseDisposableObserver(AbsLoadingView loadingView) {
        mLoadingView = loadingView;
    }

    /**
     * A view that is neither an EdxBaseFragment nor an EdxBaseActivity leaves both targets null,
     * so onError shows nothing for it.
     */
    protected BaseDisposableObserver(IBaseView view) {
        if (view instanceof EdxBaseFragment) {
            mFragment = (EdxBaseFragment) view;
        }
        if (view instanceof EdxBaseActivity) {
            mActivity = (EdxBaseActivity) view;
        }
    }

    @Override
    public void onNext(T object) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException.NoNetworkException) {
            if (mFragment != null) {
                mFragment.showNetWorkException();
            }
            if (mActivity != null) {
                mActivity.showNetWorkException();
            }
            if (mLoadingView != null) {
                mLoadingView.showNetworkDisable();
            }
        } else {
            if (mFragment != null) {
                mFragment.showRequestException();
            }
            if (mActivity != null) {
                mActivity.showRequestException();
            }
            if (mLoadingView != null) {
                mLoadingView.showRequestException();
            }
        }
    }
}
