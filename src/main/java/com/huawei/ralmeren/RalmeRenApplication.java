/*
 * Application entry point that stores itself as the shared application, selects the "prod" flavor,
 * hands the environment and Retrofit provider to the common proxy, then runs the base
 * initialization.
 */
package com.huawei.ralmeren;

import android.app.Application;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.proxy.ICAppProxy;
import com.ralmeren.base.BaseApplication;
import com.ralmeren.base.RalmeRenEnvironment;
import com.ralmeren.model.http.provider.RetrofitProvider;

public class RalmeRenApplication extends Application implements ICAppProxy {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before init, whose download setup reads the stored static application rather
        // than its argument.
        BaseApplication.setUpApplication(this);

        RalmeRenEnvironment.Companion.setFlavor("prod");

        CAppProxy.INSTANCE.setUp(this, RalmeRenEnvironment.Companion.getInstance(), RetrofitProvider.getInstance());
        BaseApplication.init(this);
    }

    @Override
    public Application getAppApplication() {
        return this;
    }

    @Override
    public boolean isRalmeRen() {
        return true;
    }
}
