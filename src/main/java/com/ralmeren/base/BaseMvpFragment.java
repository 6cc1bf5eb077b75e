/*
 * MVP base fragment that keeps one inflated root view across view recreation and builds a new
 * presenter each time the view is created. onViewCreated detaches any earlier presenter, creates
 * and attaches a new one, finds the optional state_view, then calls initViews, initListeners and
 * initData, which passes the fragment arguments to the presenter.
 */
package com.ralmeren.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.common.base.mvp.BaseContract;
import com.huawei.common.widget.load.SimpleStateView;
import com.ralmeren.baselibrary.R;

public abstract class BaseMvpFragment<T extends BaseContract.IPresenter> extends BaseFragment implements BaseContract.IView {

    /**
     * Kept for the whole fragment instance; a later onCreateView returns this same view after
     * removing it from its old parent.
     */
    private View rootView;
    public T mPresenter;
    private SimpleStateView stateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            // A view can have only one parent, so returning it while still attached to the
            // previous container would make adding it again throw IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(getLayoutResourceId(), container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the earlier presenter from holding this view once the view is recreated, such as
        // on return from the back stack.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        stateView = view.findViewById(R.id.state_view);

        initViews();

        initListeners();

        initData();
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        if (mPresenter != null) {
            mPresenter.initData(getArguments());
        }
    }

    /**
     * 初始化View
     */
    protected void initViews() {

    }

    /**
     * 初始化监听事件
     */
    protected void initListeners() {
        // 页面上的加载中、加载错误的状态显示，如果有特殊需求请 Override 之。
        if (stateView != null) {
            stateView.setOnRetryListener((SimpleStateView.OnRetryClickListener) state -> mPresenter.retry());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    @Override
    public void showLoading() {
        if (stateView != null) {
            stateView.showLoading();
        }
    }

    @Override
    public void showEmpty() {
        if (stateView != null) {
            stateView.showEmpty(R.string.havenothingdata);
        }
    }

    @Override
    public void showError(Throwable e) {
        if (stateView != null) {
            // Errors show the same no-data text plus a retry label; a retry click goes to the
            // presenter's retry through initListeners.
            stateView.showError(R.string.havenothingdata, R.string.tryAngin);
        }
    }

    public abstract int getLayoutResourceId();

    /**
     * 初始化相关的Presenter
     *
     * @return T
     */
    public abstract T initPresenter();

}
