/*
 * Base activity that draws the layout under a transparent status bar with dark icons, locks the
 * screen to portrait unless isFixedOrientation is overridden, and routes its content through a
 * loading view that shows loading, empty, network and request-error states. setContentView looks
 * for a view with id loadingView in the layout, or builds a LoadingView around the content when
 * isUseDefaultLoadingLayout allows it. A wait dialog, a UIHandler and a WorkerHandler are all
 * created lazily, and both handlers are built with this activity. onDestroy clears both handlers,
 * dismisses the dialog and resets the loading view.
 */
package com.huawei.common.base;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.common.library.listener.CommonOrientationManager;
import com.huawei.common.library.os.IHandler;
import com.huawei.common.library.os.IWorkerHandler;
import com.huawei.common.library.os.UIHandler;
import com.huawei.common.library.os.WorkerHandler;
import com.huawei.common.utils.ViewUtil;
import com.huawei.common.utils.other.AnimationUtils;
import com.huawei.common.utils.other.PublicUtil;
import com.huawei.common.widget.load.AbsLoadingView;
import com.huawei.common.widget.load.DialogFactory;
import com.huawei.common.widget.load.ILoadingView;
import com.huawei.common.widget.load.LoadingView;
import com.huawei.common.widget.other.ILearningDialogNew;

public class EdxBaseActivity extends AllBaseActivity implements ILoadingView.OnTryListener, IHandler, IWorkerHandler {

    /**
     * Stays null until getUIHandler or initUIHandler runs, so recycleUIHandler does nothing for
     * activities that never use it.
     */
    private UIHandler mUIHandler;
    private WorkerHandler mWorkerHandler;

    /**
     * Always created in onCreate, but only enabled and disabled in onResume and onPause when
     * isFixedOrientation is overridden to return false.
     */
    private CommonOrientationManager mCommonOrientationManager;
    /**
     * Either the view with id loadingView found in the layout or a LoadingView built around the
     * content; it is null when neither applies, which every state method below checks for.
     */
    public AbsLoadingView loadingView;
    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar();
        initOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the default isFixedOrientation of true this never runs, so the manager listens only
        // in subclasses that allow rotation, and only between resume and pause.
        if (mCommonOrientationManager != null && !isFixedOrientation()) {
            mCommonOrientationManager.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCommonOrientationManager != null && !isFixedOrientation()) {
            mCommonOrientationManager.disable();
        }
    }

    public void initOrientation() {
        mCommonOrientationManager = new CommonOrientationManager(this);
        if (isFixedOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public int getStatusBarHeight() {
        int statusBarHeight = PublicUtil.getStatusBarHeight(this);

        // When PublicUtil reports 0, the height falls back to the dp_24 dimension resource in
        // pixels.
        if (statusBarHeight == 0) {
            statusBarHeight = getResources().getDimensionPixelOffset(R.dimen.dp_24);
        }
        return statusBarHeight;
    }

    public void initSystemBar() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // This call replaces every existing system UI flag, so it has to come before the
        // light-status-bar flag below, which is ORed onto the current value.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //(Api level >= 23)
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public CommonOrientationManager getOrientationManager() {
        return mCommonOrientationManager;
    }

    /**
     * @return 是否强制为竖屏
     */
    public boolean isFixedOrientation() {
        // The default of true forces portrait in initOrientation and keeps the orientation manager
        // disabled; subclasses return false to allow rotation.
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        View root = getLayoutInflater().inflate(layoutResID, null);
        loadingView = root.findViewById(R.id.loadingView);
        if (loadingView == null) {
            //如果没有loadingView控件,则父类如果开启了loadingview则需要使用新的父布局
            setContentView(root);
        } else {
            super.setContentView(root);
        }

        // Runs after either branch, so it also wires retry callbacks to a LoadingView created by
        // setContentView(View); calling setContentView(View) directly leaves that listener unset.
        if (loadingView != null) {
            loadingView.setOnTryListener(this);
        }
    }

    @Override
    public void setContentView(View view) {
        loadingView = view.findViewById(R.id.loadingView);

        if (loadingView != null) {
            super.setContentView(view);
        } else {
            // For a layout without id loadingView, the default true makes a LoadingView built from
            // the view the window content; false shows the view as is and leaves loadingView null,
            // so the state methods do nothing.
            if (isUseDefaultLoadingLayout()) {
                loadingView = new LoadingView(this, view);
                super.setContentView(loadingView);
            } else {
                super.setContentView(view);
            }
        }
    }

    /**
     * 是否使用默认的加载页面布局
     */
    protected boolean isUseDefaultLoadingLayout() {
        return true;
    }

    protected void finishAndAnimation() {
        // Runs the normal back handling first, then plays the back transition.
        super.onBackPressed();
        AnimationUtils.playBackAnimation(this);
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
    }

    @Override
    public void onRequestExceptionTry() {
    }

    @Override
    public void onEmptyDataHandler() {

    }

    /**
     * 显示等待对话框
     */
    public void showWaitDialog() {
        if (dialog == null) {
            // Created once and kept in the field, so later calls reuse the same dialog.
            dialog = DialogFactory.showNewBaseWaitDialog(this);
            // A new dialog is shown only while the activity is not finishing and the app is in the
            // foreground; otherwise it stays hidden until the next call.
            if (!isFinishing() && ViewUtil.isAppOnForeground(this)) {
                dialog.show();
            }
        } else {
            if (!dialog.isShowing() && ViewUtil.isAppOnForeground(this)) {
                dialog.show();
            }
        }
    }

    /**
     * 隐藏等待对话框
     */
    public void dismissWaitDialog() {
        if (dialog != null) {
            // The dialog is kept after dismiss, so showWaitDialog can show it again.
            dialog.dismiss();
        }
    }

    protected boolean hasLoadingView() {
        return loadingView != null;
    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void handleWorkerMessage(Message msg) {

    }

    protected void initUIHandler() {
        if (mUIHandler == null) {
            mUIHandler = new UIHandler(this);
        }
    }

    public UIHandler getUIHandler() {
        if (mUIHandler == null) {
            initUIHandler();
        }
        return mUIHandler;
    }

    protected void recycleUIHandler() {
        // A null token removes every pending callback and message; the handler itself stays set
        // and reusable.
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void initWorkHandler() {
        initWorkHandler(getClass().getName());
    }

    protected void initWorkHandler(String name) {
        if (mWorkerHandler == null) {
            // The looper is named after the given name, which initWorkHandler() sets to the
            // concrete class name.
            mWorkerHandler = new WorkerHandler(WorkerHandler.initWorkerHandlerLooper(name), this);
        }
    }

    protected WorkerHandler getWorkHandler() {
        if (mWorkerHandler == null) {
            initWorkHandler();
        }
        return mWorkerHandler;
    }

    protected void recycleWorkerHandler() {
        if (mWorkerHandler != null && mWorkerHandler.quit()) {
            mWorkerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The handlers are cleared first, so queued messages no longer reach this activity; then
        // the dialog is dismissed and the loading view reset.
        super.onDestroy();
        recycleUIHandler();
        recycleWorkerHandler();
        dismissWaitDialog();
        if (loadingView != null) {
            loadingView.reset();
        }
    }

    protected void showAlertDialog(String message, String neutralText) {
        // The single neutral button finishes this activity, and the message also serves as the
        // fragment tag passed to show.
        new ILearningDialogNew(false, false).setModel(ILearningDialogNew.MODEL_MIDDLE).setMessage(message).setNeutralText(neutralText)
                .onNeutralListener(new ILearningDialogNew.OnCustomListener() {
                    @Override
                    public void onClick() {
                        EdxBaseActivity.this.finish();
                    }

                    @Override
                    public void onButtonInit(Button b) {
                        b.setTextColor(ContextCompat.getColor(EdxBaseActivity.this, android.R.color.holo_red_light));
                    }
                }).show(getSupportFragmentManager(), message);
    }
}
