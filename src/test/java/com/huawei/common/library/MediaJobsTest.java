package com.huawei.common.library;

import android.view.View;

import com.huawei.common.library.videoplayer.manager.ExoVideoManager;
import com.ralmeren.mcourse.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class MediaJobsTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    static void p(String tag, AppDriver app) {
        System.out.println("XX " + tag + " " + app.current().getClass().getSimpleName() + " " + app.texts());
        java.util.List<String> r = portal.requests();
        System.out.println("XX REQ " + r.subList(Math.max(0, r.size() - 15), r.size()));
    }

    static android.app.Service music;
    static android.app.Service downloads;

    /** Robolectric binds no service by itself: the app's services are created and handed out as the system would. */
    static void services() {
        android.app.Application a = org.robolectric.RuntimeEnvironment.getApplication();
        music = org.robolectric.Robolectric.buildService(com.huawei.common.library.audio.MusicPlayService.class).create().get();
        org.robolectric.Shadows.shadowOf(a).setComponentNameAndServiceForBindService(new android.content.ComponentName(a, com.huawei.common.library.audio.MusicPlayService.class),
                music.onBind(new android.content.Intent("android.media.browse.MediaBrowserService")));
        downloads = org.robolectric.Robolectric.buildService(com.huawei.common.library.download.manager.DownloadService.class).create().get();
        org.robolectric.Shadows.shadowOf(a).setComponentNameAndServiceForBindService(new android.content.ComponentName(a, com.huawei.common.library.download.manager.DownloadService.class),
                downloads.onBind(null));
    }

    static AppDriver dashboard() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        services();
        AppDriver app = AppDriver.home("alice");
        app.tap("Learning");
        app.tap("Cloud Computing Basics");
        return app;
    }

    static void click(AppDriver app, int id) {
        View v = app.current().findViewById(id);
        System.out.println("XX click " + v + " shown=" + (v == null ? null : v.isShown()));
        v.performClick();
        app.settle();
    }

    @Test
    public void video() {
        AppDriver app = dashboard();
        try {
            app.tap("Videos");
            p("VIDEOS", app);
            app.tap("Welcome");
            p("PLAYER", app);
            for (int i = 0; i < 5; i++) app.settle();
            com.google.android.exoplayer2.SimpleExoPlayer pl = ExoVideoManager.Companion.getInstance().getExoPlayer();
            System.out.println("XX player " + pl + (pl == null ? "" : " state=" + pl.getPlaybackState() + " pos=" + pl.getCurrentPosition() + " dur=" + pl.getDuration() + " pwr=" + pl.getPlayWhenReady() + " err=" + pl.getPlayerError()));
            p("PLAYER2", app);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void audio() {
        AppDriver app = dashboard();
        try {
            click(app, R.id.audioImv);
            p("AUDIO", app);
            for (int i = 0; i < 5; i++) app.settle();
            p("AUDIO2", app);
            System.out.println("XX playing " + com.huawei.common.library.audio.playback.ExoPlayback.getInstance().isPlaying());
            for (android.app.Notification n : org.robolectric.Shadows.shadowOf((android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService("notification")).getAllNotifications())
                System.out.println("XX notif " + n.extras);
            android.content.Intent si;
            while ((si = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) System.out.println("XX started " + si);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void downloads() {
        AppDriver app = dashboard();
        try {
            click(app, R.id.downloadImv);
            p("DL", app);
            app.tap("Cloud slides");
            p("DL2", app);
            app.swipe();
            p("DL3", app);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
        try {
            app = AppDriver.home("alice");
            app.tap("Me");
            app.tap("Downloads");
            p("MYDL", app);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }
}
