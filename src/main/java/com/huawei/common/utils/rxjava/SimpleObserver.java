/*
 * Base Observer that callers subclass, overriding only the callbacks they need. By default it
 * ignores subscription, items and completion and logs any error under its own tag.
 */
package com.huawei.common.utils.rxjava;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer whose callbacks do nothing unless overridden; errors are logged.
 */
public class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("SimpleObserver", "onError", e);
    }

    @Override
    public void onComplete() {
    }
}
