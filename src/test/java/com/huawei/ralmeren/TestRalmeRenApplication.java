package com.huawei.ralmeren;

import com.huawei.common.base.proxy.CEdxCourseCache;
import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.download.manager.DownloaderManager;
import com.liulishuo.okdownload.OkDownload;

import java.lang.reflect.Field;

/**
 * Robolectric uses this in place of the manifest's RalmeRenApplication (the "Test" + name convention). A process
 * creates its Application once, but Robolectric creates one for each test in the same class loader, where
 * OkDownload's singleton from the test before is still set and OkDownload.setSingletonInstance refuses a second
 * one: the singleton goes first, as it would with a new process, and the app's own onCreate runs. The app-level course
 * cache (course structures kept by course id) and the download queue start empty too, as in a new process, and the
 * local database is opened anew on the new app files.
 */
public class TestRalmeRenApplication extends RalmeRenApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = OkDownload.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            // Robolectric gives each test new app files: the open local database of the test before goes too
            Field db = CommonDatabaseHelper.class.getDeclaredField("db");
            db.setAccessible(true);
            db.set(null, null);
            Field queue = DownloaderManager.class.getDeclaredField("instance");
            queue.setAccessible(true);
            queue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CEdxCourseCache.INSTANCE.clearAllAppLevelCache();
        super.onCreate();
    }
}
