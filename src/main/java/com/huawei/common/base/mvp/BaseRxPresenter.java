/*
 * Base presenter that holds its view and pools every Rx subscription in one CompositeDisposable,
 * so detachView cancels them all together; initData and retry do nothing unless overridden.
 */
package com.huawei.common.base.mvp;

import android.os.Bundle;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public class BaseRxPresenter<T extends BaseContract.IView> implements BaseContract.IPresenter<T> {
    public T mView;

    /**
     * Once disposed in detachView, RxJava's CompositeDisposable disposes anything added later at
     * once, so this presenter cannot start new subscriptions after detaching.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    protected void addDisposableObserver(DisposableObserver disposableObserver) {
        mCompositeDisposable.add(disposableObserver);
    }

    public void addDisposableObserver(Disposable disposableObserver) {
        mCompositeDisposable.add(disposableObserver);
    }

    @Override
    public void attachView(T view) {
        mView = view;
    }

    @Override
    public void detachView() {
        //解除所有订阅
        mCompositeDisposable.dispose();
        mCompositeDisposable.clear();
    }

    @Override
    public void initData(Bundle extras) {

    }

    @Override
    public void retry() {

    }

}
