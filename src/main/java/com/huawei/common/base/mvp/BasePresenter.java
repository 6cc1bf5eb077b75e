/*
 * Holds the view and its hosting Activity for a presenter. The activity creates it, passes the
 * intent extras to initData, and calls release on destroy, which hands off to releasePresenter.
 */
package com.huawei.common.base.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BasePresenter<V extends IBaseView> {
    protected V mBaseView;
    protected Activity mContext;

    /**
     *
     * @param context ,must be Activity!
     */
    public BasePresenter(V v, Context context) {
        mBaseView = v;
        // A Context that is not an Activity makes this cast throw ClassCastException.
        mContext = (Activity) context;
    }

    public BasePresenter(V v, Activity activity) {
        mBaseView = v;
        mContext = activity;
    }

    public abstract void initData(Bundle bundle);

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    //release related instance and other resources.
    public void release() {
        releasePresenter();
    }

    protected abstract void releasePresenter();
}
