/*
 * Base CompletableObserver that callers subclass, overriding only the callbacks they need. By
 * default it ignores subscription and completion and logs any error under its own tag.
 */
package com.huawei.common.utils.rxjava;

import android.util.Log;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * CompletableObserver whose callbacks do nothing unless overridden; errors are logged.
 */
public class SimpleCompletableObserver implements CompletableObserver {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("SimpleCompletableObserver", "onError", e);
    }
}
