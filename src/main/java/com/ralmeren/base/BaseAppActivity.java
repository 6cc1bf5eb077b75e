/*
 * Base activity that blocks screenshots unless configuration allows them, locks portrait by
 * default, and manages one lazily created wait dialog. The orientation listener is created in
 * onCreate and is turned on in onResume and off in onPause only when a subclass makes
 * isFixedOrientation return false.
 */
package com.ralmeren.base;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.huawei.common.base.AllBaseActivity;
import com.huawei.common.library.listener.CommonOrientationManager;
import com.huawei.common.utils.other.PublicUtil;
import com.huawei.common.widget.load.DialogFactory;
import com.ralmeren.constants.Config;
import com.ralmeren.utils.logger.Logger;

public abstract class BaseAppActivity extends AllBaseActivity {
    protected final Logger logger = new Logger(getClass().getName());
    public Dialog dialog;
    /**
     * Created in every onCreate through initOrientation, even when portrait is fixed and it is
     * never enabled.
     */
    private CommonOrientationManager mCommonOrientationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Config.getInstance().isScreenShotEnabled()) {
            // 防止截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        initOrientation();
    }

    public void initOrientation() {
        // 初始化屏幕方向监听
        mCommonOrientationManager = new CommonOrientationManager(this);
        // 固定竖屏
        if (isFixedOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enable and disable check the same flag, so the flag must not change while the activity
        // is resumed, or the listener is left on or off unpaired.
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

    /**
     * 是否固定竖屏
     */
    public boolean isFixedOrientation() {
        // Default true; a subclass returns false to follow device rotation through the orientation
        // manager.
        return true;
    }

    /**
     * 获取屏幕旋转监听实体
     */
    public CommonOrientationManager getOrientationManager() {
        return mCommonOrientationManager;
    }

    @Override
    public void showWaitDialog() {
        // The first call builds the dialog and shows it only if the activity is not finishing and
        // the app is in the foreground; later calls reuse the same instance and check only that it
        // is hidden and the app is in the foreground.
        if (dialog == null) {
            dialog = DialogFactory.showNewBaseWaitDialog(this);
            if (!isFinishing() && PublicUtil.isAppOnForeground(this)) {
                dialog.show();
            }
        } else {
            if (!dialog.isShowing() && PublicUtil.isAppOnForeground(this)) {
                dialog.show();
            }
        }
    }

    @Override
    public void dismissWaitDialog() {
        // Dismiss only while the activity is not destroyed and the dialog is still shown.
        if (dialog != null && dialog.isShowing() && !isDestroyed())
            dialog.dismiss();
    }
}
