/*
 * Static holder and one-time initializer for process-wide libraries. setUpApplication must run
 * before init, because the download setup reads the static application field rather than init's
 * parameter. init then sets up routing, activity lifecycle tracking for foreground state, Glide
 * components, the default pull-to-refresh header, base APIs, a global RxJava error handler, the
 * audio floating-view whitelist and the OkDownload singleton.
 */
package com.ralmeren.base;

import android.app.Application;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.huawei.common.library.audio.widget.AudioFloatingViewManager;
import com.huawei.common.library.download.manager.DownloadM3u8Dispatcher;
import com.huawei.common.utils.ActivityLifecycleHandler;
import com.huawei.common.widget.load.SmallBallPulseHeader;
import com.ralmeren.module.glide.EdxGlideModuleConfig;
import com.ralmeren.utils.other.ApiUtils;
import com.liulishuo.okdownload.OkDownload;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.plugins.RxJavaPlugins;

public class BaseApplication extends MultiDexApplication {
    public static Application application;
    public static boolean isHomeActivityCreate = false;

    public static Application getApplication() {
        return application;
    }

    public static void setUpApplication(Application picAPPApplication) {
        application = picAPPApplication;
    }

    public static void init(Application application) {
        // ARouter
        ARouter.init(application);

        //为了获取App是否处于前台的精准状态
        application.registerActivityLifecycleCallbacks(ActivityLifecycleHandler.INSTANCE);

        //Glide 框架
        EdxGlideModuleConfig.registerComponents(Glide.get(application).getRegistry());

        //设置下拉刷新的头部样式
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new SmallBallPulseHeader(context));

        //初始化，全局调用
        ApiUtils.initBaseApi();
        // With a global handler set, RxJava errors that cannot be delivered to a subscriber are
        // logged here instead of going to the thread's uncaught-exception handler, which by
        // default crashes the app.
        setRxJavaErrorHandler();

        //注册音频支持页面
        registerAudioWhiteList();

        initOkDownloadCollection();
    }

    private static void setRxJavaErrorHandler() {
        RxJavaPlugins.setErrorHandler(throwable -> {
            if (throwable != null) {
                // Only the message is logged and the stack trace is dropped; a null throwable
                // produces no log.
                Log.e("tiaoshi", "error:" + throwable.getMessage());
            }
        });
    }

    private static void registerAudioWhiteList() {
        AudioFloatingViewManager.INSTANCE.addActivity2WhiteList("org.soltenex.mobile.view.business.GuideActivity");
        AudioFloatingViewManager.INSTANCE.addActivity2WhiteList("org.soltenex.mobile.view.business.login.UniportalLoginActivity");
    }

    private static void initOkDownloadCollection() {
        OkDownload.Builder builder = new OkDownload.Builder(application);
        // The custom dispatcher must be set before build. setSingletonInstance throws if an
        // OkDownload instance already exists, so this must run before any download code touches
        // OkDownload and must not run twice.
        builder.downloadDispatcher(new DownloadM3u8Dispatcher());
        OkDownload.setSingletonInstance(builder.build());
    }
}
