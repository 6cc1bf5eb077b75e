package org.soltenex.mobile.view.business.spoc;

import com.huawei.ralmeren.RalmeRenApplication;
import com.liulishuo.okdownload.OkDownload;

import java.lang.reflect.Field;

/**
 * The app's Application, started once per test as Robolectric does: OkDownload keeps the instance the previous test's
 * start set (a process starts the app once), so it is cleared first.
 */
public class SpocTestApplication extends RalmeRenApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = OkDownload.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
