/*
 * Abstract base activity that wraps its base context through Language.attachConfiguration, plays
 * slide animations on creation, start and finish, and watches for screenshots unless CAppProxy
 * reports ralmeRen. A single wait dialog is created lazily and reused. getScreenCapture subscribes
 * to a screen-capture query, keeps its Disposable in mCompositeDisposable, and passes each result
 * to setScreenCaptureEnable. onDestroy clears the subscriptions, so results that arrive after
 * destruction are dropped.
 */
package com.huawei.common.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.library.db.business.ScreenCaptureBiz;
import com.huawei.common.library.db.entity.ScreenCapture;
import com.huawei.common.utils.ViewUtil;
import com.huawei.common.utils.other.Language;
import com.huawei.common.utils.other.ScreenShotListener;
import com.huawei.common.utils.rxjava.SimpleObserver;
import com.huawei.common.widget.load.DialogFactory;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class AllBaseActivity extends AppCompatActivity {

    /**
     * Holds subscriptions owned by this activity; clear() in onDestroy disposes them but leaves
     * the container usable.
     */
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Null until the first showWaitDialog call, then reused for every later show and dismiss.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enterTransition();
        super.onCreate(savedInstanceState);
        // The screenshot listener is added only outside ralmeRen. As a lifecycle observer, it
        // follows this activity's lifecycle.
        if (!CAppProxy.INSTANCE.isRalmeRen()) {
            ScreenShotListener screenShotListener = new ScreenShotListener(this);
            getLifecycle().addObserver(screenShotListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.clear();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 24 and below the language setup is also applied to the activity itself, in
        // addition to the base context wrapping done in attachBaseContext.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            Language.attachConfiguration(this);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's resources come from the context that Language.attachConfiguration
        // returns, not from newBase directly.
        super.attachBaseContext(Language.attachConfiguration(newBase));
    }

    /**
     * 控制是否截屏及录屏
     */
    public void setScreenCaptureEnable(boolean enable) {
        // Only the disabling case acts: passing true does not clear FLAG_SECURE once it is set, so
        // the window stays secure for the rest of its life.
        if (!enable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 获取是否可以截屏及录屏  true 可以， false 不可以，features为需要查询的字段
     */
    public void getScreenCapture(String features) {
        // The Disposable is registered in onSubscribe so onDestroy can cancel a pending query; a
        // false isEnable() in an emitted ScreenCapture sets FLAG_SECURE.
        ScreenCaptureBiz.rxGetScreenCapture(getApplicationContext(), features).subscribe(new SimpleObserver<ScreenCapture>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(ScreenCapture screenCapture) {
                super.onNext(screenCapture);
                //如果此处是false则不可以截屏和录屏
                AllBaseActivity.this.setScreenCaptureEnable(screenCapture.isEnable());
            }
        });
    }

    /**
     * Empty by default; subclasses may override it.
     */
    public void setSwipeBackEnabled(boolean enable) {
    }

    /**
     * On first creation the dialog is shown only if the activity is not finishing and the app is
     * in the foreground; later calls reshow it only when it is hidden and the app is in the
     * foreground.
     */
    public void showWaitDialog() {
        if (null == dialog) {
            dialog = DialogFactory.showNewBaseWaitDialog(this);
            if (!this.isFinishing() && ViewUtil.isAppOnForeground(this)) {
                dialog.show();
            }
        } else if (!dialog.isShowing() && ViewUtil.isAppOnForeground(this)) {
            dialog.show();
        }
    }

    public void dismissWaitDialog() {
        // Nothing to dismiss if showWaitDialog was never called.
        if (null == dialog) {
            return;
        }
        this.dialog.dismiss();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // overridePendingTransition takes effect only when called right after startActivity or
        // finish, so the animation call follows the super call here and below.
        enterTransition();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        enterTransition();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide for the activity that is closing.
        exitTransition();
    }

    public void enterTransition() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void exitTransition() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
