package com.huawei.common.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.common.business.offline.video.OfflineVideoActivity;
import com.huawei.common.library.audio.MusicPlayService;
import com.huawei.common.library.audio.activity.MusicLockScreenActivity;
import com.huawei.common.library.audio.widget.AudioFloatingView;
import com.huawei.common.library.audio.widget.AudioFloatingViewService;
import com.huawei.common.library.audio.playback.ExoPlayback;
import com.huawei.common.library.db.business.DownloadDbBiz;
import com.huawei.common.library.db.business.VideoRecordBiz;
import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.download.activity.DownloadManagerActivity;
import com.huawei.common.library.download.manager.BaseDownloader;
import com.huawei.common.library.download.manager.DownloaderManager;
import com.huawei.common.library.download.utils.AESHelper;
import com.huawei.common.library.videoplayer.manager.ExoVideoManager;
import com.huawei.common.library.videoplayer.view.StandVideoView;
import com.ralmeren.mcourse.CourseTesting;
import com.ralmeren.mcourse.R;
import com.ralmeren.mcourse.views.audio.AudioCoursePlayActivity;
import com.ralmeren.mcourse.views.downloadmanager.activity.LocalPdfActivity;
import com.ralmeren.mcourse.views.video.MVideoHomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;
import org.soltenex.mobile.testing.Services;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import portal.PortalServer;

/**
 * Video, the audio course and downloads, each reached from Home as alice: Learning, the cloud course,
 * then its dashboard's Videos tab, audio icon or download icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp", shadows = {MediaJobsTest.JoinedSession.class, MediaJobsTest.JoinedController.class, MediaJobsTest.JoinedControls.class})
public class MediaJobsTest {
    private static PortalServer portal;
    private MusicPlayService music;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /** Segments a failed test held go, so the tests after it download. */
    @After
    public void releaseSegments() {
        portal.store().release();
    }

    /** The app's services bound as the system binds them; Home, the Learning tab, the cloud course: its dashboard. */
    private AppDriver dashboard() {
        music = Services.bind();
        return CourseTesting.dashboard("alice");
    }

    /**
     * A video of the Videos tab plays the portal's HLS stream; a pause keeps the position. The speed view's 1.5X
     * speeds the player up; the full-screen control turns the screen to the full-screen player, whose definition picker
     * switches to the 480P stream; back turns it back. 80 % reports completion.
     */
    @Test
    public void videoPlaysPausesKeepsThePositionAndReportsCompletion() throws Exception {
        AppDriver app = dashboard();
        app.tap("Videos");
        app.tap("Welcome");
        assertEquals(MVideoHomeActivity.class, app.current().getClass());
        app.tap("Play with mobile data");
        SimpleExoPlayer player = ExoVideoManager.Companion.getInstance().getExoPlayer();
        assertTrue(player.isPlaying());
        assertEquals("the 720P stream the mobile network picks", portal.url() + "/media/hls/720p/index.m3u8", player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("the portal's two 2 s segments", 4000, player.getDuration());
        // the clock moves in small steps, so the player's thread keeps up with it
        for (int i = 0; i < 300 && !app.texts().contains("00:02"); i++) step();
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("00:02", "00:04")));

        app.current().findViewById(R.id.exo_pause).performClick();
        app.settle();
        assertFalse(player.getPlayWhenReady());
        long saved = background(() -> VideoRecordBiz.getLastPlayPosition(app.current(), CourseTesting.CLOUD, "c1s1v1b1", "alice"));
        assertEquals("the position at the pause", player.getCurrentPosition(), saved, 50);

        TextView speed = app.current().findViewById(R.id.exo_speed);
        speed.performClick();
        app.tap("1.5X");
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
        assertEquals("1.5X", speed.getText().toString());
        StandVideoView video = app.current().findViewById(R.id.videoView);
        app.current().findViewById(R.id.exo_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.current().getRequestedOrientation());
        assertTrue("the player fills the turned screen", app.turn().current() instanceof MVideoHomeActivity && video.isLandScape());
        TextView definition = app.current().findViewById(R.id.exo_audibility);
        assertEquals("720P, as the mobile network picks", "Standard", definition.getText().toString());
        definition.performClick();
        app.tap("Smooth");
        assertEquals("Smooth", definition.getText().toString());
        assertEquals("the 480P stream plays", portal.url() + "/media/hls/480p/index.m3u8", player.getCurrentMediaItem().playbackProperties.uri.toString());
        app.back().turn();
        assertFalse("back leaves full screen", video.isLandScape());
        assertEquals(MVideoHomeActivity.class, app.current().getClass());

        ExoVideoManager.Companion.getInstance().seekTo(3500);
        app.settle();
        app.current().findViewById(R.id.exo_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        app.settle();
        assertNotNull(portal.store().first("completions", c -> "alice".equals(c.get("username").getAsString())
                && CourseTesting.CLOUD.equals(c.get("course_id").getAsString()) && c.get("block_id").getAsString().endsWith("c1s1v1b1")));

        app.back().tap("Welcome");
        assertEquals("reopened, the chosen 480P plays", portal.url() + "/media/hls/480p/index.m3u8",
                ExoVideoManager.Companion.getInstance().getExoPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    /**
     * The dashboard's audio icon opens the course's audio player; the music service it binds takes the course's
     * queue, plays it and shows the playing track's title in its notification. The sleep timer's 15 minutes set a
     * wall-clock alarm whose firing pauses playback. With the timer set to the end of the current audio and the screen
     * off, the lock screen shows the track, and playback stops at the track's end.
     */
    @Test
    public void audioCoursePlaysInTheMusicServiceWithItsNotification() throws Exception {
        AppDriver app = dashboard();
        app.current().findViewById(R.id.audioImv).performClick();
        app.settle();
        assertEquals(AudioCoursePlayActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Welcome", "Buckets and objects", "Podcast: storage classes")));
        startedServices();
        assertEquals("mooc", music.getCourseType());
        assertTrue("the service plays " + ExoPlayback.getInstance().getCurrentMediaId(), ExoPlayback.getInstance().isPlaying());
        Notification shown = shadowOf(music).getLastForegroundNotification();
        assertNotNull("a foreground notification", shown);
        String title = String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(JoinedSession.metadata.getDescription().getTitle().toString(), title);
        assertTrue(List.of("Welcome", "Buckets and objects", "Podcast: storage classes").contains(title));

        untilPlaying(null);
        sleepTimer(app, "15 minutes");
        ShadowAlarmManager alarms = shadowOf(app.current().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(15 * 60_000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);
        alarms.fireAlarm(alarm);
        app.settle();
        assertFalse("the alarm pauses playback", ExoPlayback.getInstance().isPlaying());
        app.current().findViewById(R.id.play).performClick();
        untilPlaying(null);
        String playing = ExoPlayback.getInstance().getCurrentMediaId();
        sleepTimer(app, "After the current audio");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.settle();
        assertEquals(MusicLockScreenActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains(title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ExoPlayback.getInstance().getDuration() + 500));
        app.settle();
        assertFalse("the timer stops the service's playback", ExoPlayback.getInstance().isPlaying());
        assertEquals("no next track", playing, JoinedSession.metadata.getDescription().getMediaId());
        assertEquals("the stop closes the lock screen", AudioCoursePlayActivity.class, app.current().getClass());
    }

    /**
     * Leaving the playing player shows the floating view over the app, whose tap opens the player again; a track
     * fast-forwarded past 80 % is reported complete to the portal.
     */
    @Test
    public void audioFloatsOverTheAppAndReportsCompletionPast80Percent() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppDriver app = dashboard();
        app.current().findViewById(R.id.audioImv).performClick();
        app.settle();
        Intent start = startedServices();
        assertNotNull("the floating view's service starts", start);
        // from here frames wait for the clock, which the test moves: else the floating view's spinning cover moves it on
        // with each frame and the queue plays on between the steps
        ShadowChoreographer.setPaused(true);
        ServiceController<AudioFloatingViewService> floating = Robolectric.buildService(AudioFloatingViewService.class, start).create().startCommand(0, 1);
        app.back();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AudioFloatingView view = (AudioFloatingView) ((ShadowWindowManagerImpl) shadowOf((WindowManager) floating.get().getSystemService(Application.WINDOW_SERVICE)))
                .getViews().stream().filter(v -> v instanceof AudioFloatingView).findFirst().orElse(null);
        assertNotNull("the floating view shows over the dashboard", view);
        view.findViewById(R.id.flt_audio_cover).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        app.settle();
        for (int i = 0; i < 50; i++) step();
        assertEquals(AudioCoursePlayActivity.class, app.current().getClass());

        String podcast = "c2s1v2b1";
        assertNull(completion(podcast));
        app.tap("Podcast: storage classes");
        untilPlaying(podcast);
        app.current().findViewById(R.id.forward).performClick();
        untilPlaying(podcast);
        // past 80 %, the clock stands while the service's check ticks (each second); one frame then lets it run
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (int i = 0; i < 50 && completion(podcast) == null; i++) Thread.sleep(100);
        assertNotNull("the podcast's completion at the portal", completion(podcast));
        floating.destroy();
    }

    /** The player's More menu, its timing item, then the given sleep-timer option. */
    private static void sleepTimer(AppDriver app, String option) {
        app.tap("More");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.timing).performClick();
        app.settle();
        app.tap(option);
    }

    /** Lets the clock run in small steps until the music service plays (the given block). */
    private static void untilPlaying(String block) throws InterruptedException {
        for (int i = 0; i < 300 && (JoinedSession.state.getState() != PlaybackState.STATE_PLAYING
                || (block != null && !String.valueOf(ExoPlayback.getInstance().getCurrentMediaId()).endsWith(block))); i++) step();
    }

    /** 10 ms of the clock, and time for the app's threads (ExoPlayer's goes by the clock, the media browser's binding by both). */
    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    private static com.google.gson.JsonObject completion(String block) {
        return portal.store().first("completions", c -> "alice".equals(c.get("username").getAsString())
                && CourseTesting.CLOUD.equals(c.get("course_id").getAsString()) && c.get("block_id").getAsString().endsWith(block));
    }

    /** Hands the app's commands to the music service as the system does; returns the floating view service's start, if any. */
    private Intent startedServices() {
        Intent started, floating = null;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("com.huawei.it.ilearning.edx.music.ACTION_CMD".equals(started.getAction())) music.onStartCommand(started, 0, 1);
            if (started.getComponent() != null && AudioFloatingViewService.class.getName().equals(started.getComponent().getClassName())) floating = started;
        }
        return floating;
    }

    /** A chosen PDF downloads from the portal into the app's files and DB, shows in my downloads and opens offline. */
    @Test
    public void downloadsAPdfAndOpensItOffline() throws Exception {
        AppDriver app = dashboard();
        app.current().findViewById(R.id.downloadImv).performClick();
        app.settle();
        app.tap("Cloud slides");
        app.tap("Welcome");
        app.tap("Download(2)");
        app.tap("Continue downloading");
        assertEquals(DownloadManagerActivity.class, app.current().getClass());
        for (int i = 0; i < 3; i++) app.settle();
        List<DownloadItem> items = background(() -> DownloadDbBiz.getRecords(CourseTesting.CLOUD));
        assertEquals(2, items.size());
        DownloadItem pdfItem = items.stream().filter(d -> "pdf".equals(d.getResourceType())).findFirst().get();
        DownloadItem video = items.stream().filter(d -> !"pdf".equals(d.getResourceType())).findFirst().get();
        assertTrue(pdfItem.getDownloadStatus(), pdfItem.isComplete());
        assertTrue("kept encrypted in the app's files", new File(pdfItem.getPath(), "encrypted.pdf").isFile());
        assertTrue(video.getDownloadStatus(), video.isComplete());
        String local = new String(java.nio.file.Files.readAllBytes(new File(video.getPath(), "list.m3u8").toPath()), StandardCharsets.UTF_8);
        assertTrue(local, local.contains("#EXT-X-KEY:") && local.contains("URI=\"file://") && local.contains("ts/media_1.ts"));
        String keyFile = local.replaceAll("(?s).*URI=\"file://([^\"]*)\".*", "$1");
        assertTrue(new File(video.getPath(), "ts/media_0.ts").isFile() && new File(video.getPath(), "ts/media_1.ts").isFile());

        app.tap("Welcome");
        assertEquals(OfflineVideoActivity.class, app.current().getClass());
        assertEquals(new File(video.getPath(), "list.m3u8").getPath(), offlineFile(app));
        app.back();
        app.tap("Delete");
        app.tap("Welcome");
        app.tap("Delete(1)");
        app.settle();
        items = background(() -> DownloadDbBiz.getRecords(CourseTesting.CLOUD));
        assertEquals(List.of(pdfItem.getId()), items.stream().map(DownloadItem::getId).collect(java.util.stream.Collectors.toList()));
        assertFalse("the video's files go", new File(video.getPath()).exists());

        app = AppDriver.home("alice");
        app.tap("Me");
        app.tap("Downloads");
        assertTrue("the PDF counts: " + app.texts(), app.texts().contains("1 coursewares downloaded"));
        app.tap("Cloud Computing Basics");
        app.tap("Cloud slides");
        assertEquals(LocalPdfActivity.class, app.current().getClass());
        WebView web = AppDriver.views(app.current().getWindow().getDecorView(), WebView.class).get(0);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("encrypted.pdf"));
        try (InputStream pdf = AESHelper.decryptInputStream(app.current().getIntent().getStringExtra("pdf_url"))) {
            assertEquals("the portal's PDF, decrypted for the viewer", "%PDF", new String(pdf.readNBytes(4), StandardCharsets.US_ASCII));
        }
        assertEquals("the portal's AES key, kept for offline play", 16, new File(keyFile).length());
    }

    /**
     * The Audio tab downloads a lesson's mp3 into the app's files; a video whose segments the portal holds back
     * runs in the download manager, a tap on its row pauses it (Paused, its record unfinished), a second tap resumes it
     * to the end. An mp4 video chosen with it downloads whole and plays offline.
     */
    @Test
    public void pausesAndResumesAVideoAndKeepsAnMp3() throws Exception {
        AppDriver app = dashboard();
        app.current().findViewById(R.id.downloadImv).performClick();
        app.settle().tap("Audio(3)").tap("Podcast: storage classes").tap("Download(1)").tap("Continue downloading");
        portal.store().holdSegments = true;
        app.back().tap("Courseware(3)").tap("Welcome").tap("Buckets and objects").tap("Download(2)").tap("Continue downloading");
        List<DownloadItem> items = background(() -> DownloadDbBiz.getRecords(CourseTesting.CLOUD));
        DownloadItem mp3 = items.stream().filter(d -> "audio".equals(d.getResourceType())).findFirst().get();
        DownloadItem video = items.stream().filter(d -> String.valueOf(d.getUrl()).endsWith(".m3u8")).findFirst().get();
        DownloadItem mp4 = items.stream().filter(d -> String.valueOf(d.getUrl()).endsWith(".mp4")).findFirst().get();
        BaseDownloader running = DownloaderManager.getInstance().getDownloader(video.getId());
        assertTrue("its progress shows: " + app.texts(), running.isInDownloading() && app.texts().stream().anyMatch(t -> t.endsWith("%")));

        app.tap("Welcome");
        assertTrue(app.texts().toString(), app.texts().contains("Paused"));
        assertEquals(BaseDownloader.State.STOP, running.getState());
        portal.store().release();
        app.settle();
        assertFalse(record(video.getId()).isComplete());
        for (int i = 0; i < 3 && !record(mp4.getId()).isComplete(); i++) app.settle();
        byte[] kept = java.nio.file.Files.readAllBytes(new File(mp4.getPath(), "encrypted.mp4").toPath());
        assertEquals("the portal's mp4", "ftyp", new String(kept, 4, 4, StandardCharsets.US_ASCII));
        app.tap("Buckets and objects");
        assertEquals(new File(mp4.getPath(), "encrypted.mp4").getPath(), offlineFile(app));
        app.back();
        app.tap("Welcome").tap("Continue downloading");
        for (int i = 0; i < 3; i++) app.settle();
        assertTrue(record(video.getId()).isComplete());
        assertTrue(new File(video.getPath(), "ts/media_0.ts").isFile() && new File(video.getPath(), "ts/media_1.ts").isFile());
        assertTrue(record(mp3.getId()).isComplete());
        kept = java.nio.file.Files.readAllBytes(new File(mp3.getPath(), "encrypted.mp3").toPath());
        assertEquals("the portal's mp3", "ID3", new String(kept, 0, 3, StandardCharsets.US_ASCII));
    }

    /** The local file that the shown offline player plays. */
    private static String offlineFile(AppDriver app) {
        Fragment player = ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().get(0);
        return player.requireArguments().getString("videourl");
    }

    private static DownloadItem record(int id) throws Exception {
        return background(() -> DownloadDbBiz.getRecords(CourseTesting.CLOUD)).stream().filter(d -> d.getId() == id).findFirst().get();
    }

    private static <T> T background(Callable<T> read) throws Exception {
        return Executors.newSingleThreadExecutor().submit(read).get();
    }

    /**
     * Robolectric's media session and controller are not joined as the system joins them (through the media session
     * service): this keeps what a session publishes and hands a controller's commands to the session's callback, in
     * the one process, as the system would.
     */
    @Implements(MediaSession.class)
    public static class JoinedSession extends ShadowMediaSession {
        static MediaSession.Callback callback;
        static MediaMetadata metadata;
        static PlaybackState state;
        static Bundle extras;

        @Implementation
        protected void setCallback(MediaSession.Callback cb, Handler handler) {
            if (cb != null) callback = cb;
        }

        @Implementation
        protected void setMetadata(MediaMetadata m) {
            metadata = m;
        }

        @Implementation
        protected void setPlaybackState(PlaybackState s) {
            state = s;
        }

        @Implementation
        protected void setExtras(Bundle b) {
            extras = b;
        }
    }

    @Implements(MediaController.class)
    public static class JoinedController extends ShadowMediaController {
        @Implementation
        protected PlaybackState getPlaybackState() {
            return JoinedSession.state;
        }

        @Implementation
        protected MediaMetadata getMetadata() {
            return JoinedSession.metadata;
        }

        @Implementation
        protected Bundle getExtras() {
            return JoinedSession.extras;
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            JoinedSession.callback.onCommand(command, args, cb);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class JoinedControls {
        @Implementation
        protected void play() {
            JoinedSession.callback.onPlay();
        }

        @Implementation
        protected void pause() {
            JoinedSession.callback.onPause();
        }

        @Implementation
        protected void stop() {
            JoinedSession.callback.onStop();
        }

        @Implementation
        protected void seekTo(long position) {
            JoinedSession.callback.onSeekTo(position);
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            JoinedSession.callback.onSkipToQueueItem(id);
        }
    }
}
