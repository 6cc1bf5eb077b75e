/*
 * MVP base activity that inflates the subclass layout, creates and attaches the presenter, and
 * sends loading and empty states to an optional view with id state_view. onCreate runs in a fixed
 * order (layout, presenter attach, initViews, initListeners, then presenter initData with the
 * intent extras), so views exist before listeners are bound and the view is attached before data
 * loading can call back into it; onDestroy detaches the presenter.
 */
package com.ralmeren.base;

import android.os.Bundle;

import com.huawei.common.base.mvp.BaseContract;
import com.huawei.common.widget.load.SimpleStateView;
import com.ralmeren.baselibrary.R;

public abstract class BaseMvpActivity<T extends BaseContract.IPresenter> extends BaseAppActivity implements BaseContract.IView {

    public T mPresenter;

    private SimpleStateView stateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        initViews();
        initListeners();
        if (mPresenter != null) {
            mPresenter.initData(getIntent().getExtras());
        }
    }

    /**
     * 初始化View
     */
    protected void initViews() {
        // A subclass that overrides initViews must call super, or stateView stays null and
        // loading, empty and retry handling do nothing.
        stateView = findViewById(R.id.state_view);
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
    public void showError(Throwable e) {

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

    protected abstract int getLayoutResID();

    /**
     * 初始化相关的Presenter
     *
     * @return T
     */
    public abstract T initPresenter();
}
