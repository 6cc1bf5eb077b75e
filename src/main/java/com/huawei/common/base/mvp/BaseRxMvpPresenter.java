/*
 * Presenter base that collects Rx subscriptions in one CompositeDisposable so they all end when
 * the presenter is released.
 */
package com.huawei.common.base.mvp;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public abstract class BaseRxMvpPresenter<V extends IBaseView> extends BasePresenter<V> {
    private CompositeDisposable mCompositeDisposable;

    public BaseRxMvpPresenter(V v, Context context) {
        super(v, context);
        mCompositeDisposable = new CompositeDisposable();
    }

    protected void addDisposableObserver(DisposableObserver disposableObserver) {
        mCompositeDisposable.add(disposableObserver);
    }

    protected void addDisposableObserver(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    /**
     * After dispose the composite stays disposed, so anything added later is disposed at once;
     * clearDisposable drops current subscriptions but lets adding continue.
     */
    @Override protected void releasePresenter() {
        //clear all your disposable, dispose() and clear() is both ok.
        mCompositeDisposable.dispose();
        mCompositeDisposable.clear();
    }

    protected void clearDisposable() {
        mCompositeDisposable.clear();
    }
}
