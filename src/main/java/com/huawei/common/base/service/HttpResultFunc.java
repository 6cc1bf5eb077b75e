/*
 * Rx error mapper shaped for onErrorResumeNext: a ConnectException becomes
 * ApiException.NoNetworkException, and any other throwable is re-emitted unchanged, so subscribers
 * still get an error.
 */
package com.huawei.common.base.service;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.net.ConnectException;

public class HttpResultFunc<T> implements Function<Throwable,
        Observable<T>> {
    @Override
    public Observable<T> apply(Throwable throwable){

        if (throwable instanceof ConnectException){
            return Observable.error(new ApiException.NoNetworkException());
        }else{
            return Observable.error(throwable);
        }

    }
}
