package org.soltenex.mobile.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.huawei.common.library.audio.MusicPlayService;
import com.huawei.common.library.download.manager.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The phone the media and download jobs run on. */
public final class Services {
    private Services() {
    }

    /**
     * Mounted storage with room on it; the app's two services created and bound as the system binds them (Robolectric
     * binds and starts no service by itself): the media browser's intent, DownloadService's own. Returns the music service.
     */
    public static MusicPlayService bind() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        Application app = RuntimeEnvironment.getApplication();
        MusicPlayService music = Robolectric.buildService(MusicPlayService.class).create().get();
        ComponentName mc = new ComponentName(app, MusicPlayService.class), dc = new ComponentName(app, DownloadService.class);
        Intent browse = new Intent("android.media.browse.MediaBrowserService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(browse).setComponent(mc), mc, music.onBind(browse));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(dc), dc,
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        return music;
    }
}
