/*
 * Base fragment whose subclasses build their view by calling setContentView from the
 * onCreateView(Bundle) hook. It drives an optional in-layout loading view through loading, empty
 * and error states, and offers a lazily created wait dialog plus UI and worker handlers. The
 * platform onCreateView stores the inflater and container, runs the hook, and returns the view the
 * hook set. Retry callbacks from the loading view restart loading. onDestroyView drops the view
 * references, dismisses and discards the dialog, and clears both handlers.
 */
package com.huawei.common.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huawei.common.library.os.IHandler;
import com.huawei.common.library.os.IWorkerHandler;
import com.huawei.common.library.os.UIHandler;
import com.huawei.common.library.os.WorkerHandler;
import com.huawei.common.utils.ViewUtil;
import com.huawei.common.utils.other.Language;
import com.huawei.common.widget.load.DialogFactory;
import com.huawei.common.widget.load.ILoadingView;
import com.huawei.common.widget.load.LoadingViewInLayout;

import java.util.Locale;

public class EdxBaseFragment extends Fragment implements ILoadingView.OnTryListener, IHandler, IWorkerHandler {
    private UIHandler mUIHandler;
    private WorkerHandler mWorkerHandler;
    private ViewGroup container;

    public ILoadingView loadingView;

    private Dialog dialog;

    /**
     * Captured once in the constructor and not updated anywhere in this class; onLanguageChange is
     * an empty hook.
     */
    public int language;
    private String localeLanguage;

    protected LayoutInflater inflater;
    protected Context mContext;
    private View contentView;

    public EdxBaseFragment() {
        this.language = Language.getLanguage();
        this.localeLanguage = Locale.getDefault().getLanguage();
    }


    /**
     * Subclass hook run from the platform onCreateView, where inflater and container are already
     * set, so setContentView(int) works here.
     */
    protected void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onLanguageChange(int language) {

    }

    public void findLoadingView(View view) {
        // A view with that id of another type makes this cast throw ClassCastException; when the
        // id is missing, loadingView becomes null and the state methods below do nothing.
        loadingView = (LoadingViewInLayout) view.findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setOnTryListener(this);
        }
    }

    public void showNetWorkException() {
        if (loadingView != null) {
            loadingView.showNetworkDisable();
        }
    }

    public void showNoData() {
        if (loadingView != null) {
            loadingView.showDataEmpty();
        }
    }

    public void showRequestException() {

        if (loadingView != null) {
            loadingView.showRequestException();
        }
    }

    public void beginLoading() {
        if (loadingView != null) {
            loadingView.showLoadBegin();
        }
    }

    public void showLoadingBegin() {
        if (loadingView != null) {
            loadingView.showLoadBegin(View.VISIBLE);
        }
    }

    public void onLoadingComplete() {
        if (loadingView != null) {
            loadingView.onLoadingComplete();
        }
    }

    public void onLoadingComplete(boolean isHasEnoughData) {
        if (loadingView != null) {
            loadingView.onLoadingComplete();
        }
    }

    public void hideLoadBegin() {
        if (loadingView != null) {
            loadingView.hideLoadBegin();
        }
    }

    public TextView getEmptyView() {
        if (loadingView != null) {
            return loadingView.getEmptyView();
        }
        return null;
    }

    public TextView getEmptyView2() {
        if (loadingView != null) {
            return loadingView.getEmptyView2();
        }
        return null;
    }


    @Override
    public void onNetworkDisableTry() {
        // Network and request-error retries both restart the loading state; an empty-data retry
        // goes the same way through onRequestExceptionTry.
        beginLoading();
    }

    @Override
    public void onRequestExceptionTry() {
        beginLoading();
    }

    @Override
    public void onEmptyDataHandler() {
        onRequestExceptionTry();
    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void handleWorkerMessage(Message msg) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once these are dropped, setContentView(int) cannot inflate until onCreateView runs
        // again.
        this.contentView = null;
        this.container = null;
        this.inflater = null;
        dismissWaitDialog();
        // Set to null so that the next showWaitDialog builds a new dialog with the current
        // mContext.
        dialog = null;
        recycleUIHandler();
        recycleWorkerHandler();

    }

    protected void initUIHandler() {
        if (mUIHandler == null) {
            mUIHandler = new UIHandler(this);
        }
    }

    protected UIHandler getUIHandler() {
        if (mUIHandler == null) {
            initUIHandler();
        }
        return mUIHandler;
    }

    protected WorkerHandler getWorkHandler() {
        if (mWorkerHandler == null) {
            initWorkHandler();
        }
        return mWorkerHandler;
    }

    private void initWorkHandler() {

        initWorkHandler(getClass().getName());
    }

    private void initWorkHandler(String name) {
        if (mWorkerHandler == null) {
            mWorkerHandler = new WorkerHandler(WorkerHandler.initWorkerHandlerLooper(name), this);
        }
    }

    protected void recycleUIHandler() {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void recycleWorkerHandler() {
        if (mWorkerHandler != null && mWorkerHandler.quit()) {
            mWorkerHandler.removeCallbacksAndMessages(null);
            // Set to null only after quit() succeeds, so a later getWorkHandler builds a new
            // handler on a new looper.
            mWorkerHandler = null;
        }
    }

    /**
     * 显示等待对话框
     */
    public void showWaitDialog() {
        if (dialog == null) {
            // Uses the context stored in onAttach, so this must be called while the fragment is
            // attached.
            dialog = DialogFactory.showNewBaseWaitDialog(mContext);
            // Not shown when detached from its activity, when that activity is finishing or when
            // the app is in the background; the dialog is still kept for the next call.
            if (getActivity() != null && !getActivity().isFinishing() && ViewUtil.isAppOnForeground(mContext)) {
                dialog.show();
            }
        } else {
            if (!dialog.isShowing() && ViewUtil.isAppOnForeground(mContext)) {
                dialog.show();
            }
        }
    }

    /**
     * 隐藏等待对话框
     */
    public void dismissWaitDialog() {
        // Only a dialog that is showing is dismissed; the instance is kept until onDestroyView.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        // If the hook set no content, the result of the superclass onCreateView is returned
        // instead.
        return contentView == null ? super.onCreateView(inflater, container, savedInstanceState) : contentView;
    }

    public void setContentView(int layoutId) {
        // Inflates against the stored container without attaching it; inflater is null before
        // onCreateView and after onDestroyView, so calling this then throws NullPointerException.
        setContentView(inflater.inflate(layoutId, container, false));
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }
}
