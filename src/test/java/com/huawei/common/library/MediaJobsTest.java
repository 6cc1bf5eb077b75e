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
        android.content.ComponentName mc = new android.content.ComponentName(a, com.huawei.common.library.audio.MusicPlayService.class);
        org.robolectric.Shadows.shadowOf(a).setComponentNameAndServiceForBindServiceForIntent(new android.content.Intent("android.media.browse.MediaBrowserService").setComponent(mc), mc,
                music.onBind(new android.content.Intent("android.media.browse.MediaBrowserService")));
        downloads = org.robolectric.Robolectric.buildService(com.huawei.common.library.download.manager.DownloadService.class).create().get();
        android.content.ComponentName dc = new android.content.ComponentName(a, com.huawei.common.library.download.manager.DownloadService.class);
        org.robolectric.Shadows.shadowOf(a).setComponentNameAndServiceForBindServiceForIntent(new android.content.Intent().setComponent(dc), dc,
                downloads.onBind(null));
    }

    /** Hands each service start the app asked for to the service (Robolectric only records them). */
    static void deliver() {
        android.content.Intent si;
        while ((si = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("XX deliver " + si);
            if (si.getComponent() == null || "android.media.browse.MediaBrowserService".equals(si.getAction())) continue;
            if (si.getComponent().getClassName().equals(music.getClass().getName())) ((com.huawei.common.library.audio.MusicPlayService) music).onStartCommand(si, 0, 1);
            if (si.getComponent().getClassName().equals(downloads.getClass().getName())) ((com.huawei.common.library.download.manager.DownloadService) downloads).onStartCommand(si, 0, 1);
        }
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
            android.view.ViewGroup vp = app.current().findViewById(R.id.view_pager);
            for (int i = 0; i < vp.getChildCount(); i++) {
                java.util.List<String> t = new java.util.ArrayList<>();
                for (android.widget.TextView tv : AppDriver.views(vp.getChildAt(i), android.widget.TextView.class)) t.add(String.valueOf(tv.getText()));
                System.out.println("XX page " + i + " " + vp.getChildAt(i) + " " + t);
            }
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
                System.out.println("XX frag " + f + " view=" + f.getView());
                if (f instanceof com.huawei.common.business.dashboard.video.CourseDetailVideoFragment) {
                    androidx.recyclerview.widget.RecyclerView rv = f.getView().findViewById(R.id.video_recycler_view);
                    System.out.println("XX rv " + rv + " items=" + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()) + " children=" + rv.getChildCount() + " h=" + rv.getHeight());
                }
            }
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
            deliver();
            if (app.texts().contains("OK")) app.tap("OK");
            p("AUDIO3", app);
            app.tap("Podcast: storage classes");
            deliver();
            app.settle();
            deliver();
            p("AUDIO4", app);
            System.out.println("XX playing " + com.huawei.common.library.audio.playback.ExoPlayback.getInstance().isPlaying());
            for (android.app.Notification n : org.robolectric.Shadows.shadowOf((android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService("notification")).getAllNotifications())
                System.out.println("XX notif " + n.extras);
            System.out.println("XX state " + com.huawei.common.library.audio.playback.ExoPlayback.getInstance().getState());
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
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            app.tap("Download(1)");
            p("DL3", app);
            System.out.println("XX toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            if (app.texts().contains("Continue downloading")) app.tap("Continue downloading");
            deliver();
            for (int i = 0; i < 3; i++) app.settle();
            p("DL4", app);
            java.util.List<com.huawei.common.library.db.entity.DownloadItem> items = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> com.huawei.common.library.db.business.DownloadDbBiz.getRecords("course-v1:Soltenex+CLOUD101+2024")).get();
            for (com.huawei.common.library.db.entity.DownloadItem it : items)
                System.out.println("XX item " + it.getItemName() + " " + it.getDownloadStatus() + " " + it.getPath() + " " + it.getUrl());
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
        try {
            app = AppDriver.home("alice");
            app.tap("Me");
            app.tap("Downloads");
            p("MYDL", app);
            app.tap("Cloud Computing Basics");
            p("MGR", app);
            app.tap("Cloud slides");
            p("PDF", app);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }
}
