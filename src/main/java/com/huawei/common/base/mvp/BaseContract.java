/*
 * Pairs an MVP presenter, which binds to a view, loads from a Bundle and retries, with a view
 * showing error, loading and empty states.
 */
package com.huawei.common.base.mvp;

import android.os.Bundle;

public interface BaseContract {
    interface IPresenter<T extends IView> {

        void attachView(T view);

        void detachView();
        void initData(Bundle extras);
        void retry();
    }

    interface IView {


        void showError(Throwable throwable);

        void showLoading();

        void showEmpty();
    }
}
