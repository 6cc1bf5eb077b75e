/*
 * Runs audio playback as a media browser service by wiring the shared ExoPlayback instance, a
 * QueueManager and a PlaybackManager to a MediaSessionCompat. It implements the PlaybackManager
 * callbacks that push state, metadata and session events to connected controllers and drive the
 * notification and floating view. Commands arrive through onStartCommand, either as named command
 * extras or as media button intents handed to the session. While the state is playing, interval
 * timers poll the player and post completion and listening-time analytics; they are disposed on
 * other states, on stop and on destroy. onCreate registers receivers for connectivity changes,
 * screen off and a close broadcast, and onDestroy unregisters them.
 */
package com.huawei.common.library.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.huawei.common.base.R;
import com.huawei.common.base.proxy.CEdxCourseCache;
import com.huawei.common.base.service.CAnalyticsApi;
import com.huawei.common.library.audio.activity.MusicLockScreenActivity;
import com.huawei.common.library.audio.playback.ExoPlayback;
import com.huawei.common.library.audio.playback.PlaybackManager;
import com.huawei.common.library.audio.playback.QueueManager;
import com.huawei.common.library.audio.util.MediaNotificationManager;
import com.huawei.common.library.audio.widget.AudioFloatingViewManager;
import com.huawei.common.library.audio.widget.AudioTimerConfig;
import com.huawei.common.utils.CommonUtils;
import com.huawei.common.utils.other.NetWorkUtils;
import com.huawei.common.utils.other.ToastUtils;
import com.huawei.common.utils.router.CommonIntentProxy;
import com.huawei.common.utils.rxjava.CommonActionType;
import com.huawei.common.utils.rxjava.CommonRxBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicPlayService extends MediaBrowserServiceCompat implements PlaybackManager.PlaybackServiceCallback {

    private static final String TAG = "MusicPlayService";

    /**
     * Root id given to every browsing client; onLoadChildren never returns any items under it.
     */
    public static final String MEDIA_ID_ROOT = "__ROOT__";
    /**
     * Session event names and extra key sent to controllers: the duration event carries
     * METADATA_KEY_DURATION and the load-complete event carries EXTRA_LOAD_PROGRESS.
     */
    public static final String SESSION_EVENT_DURATION_READY = "duration_ready";
    public static final String EXTRA_LOAD_PROGRESS = "load_progress";
    public static final String SESSION_EVENT_LOAD_COMPLETE = "load_complete";

    private MediaSessionCompat mMediaSessionCompat;
    /**
     * Cleared only when a playback start happens on a mobile network, so the mobile-data toast in
     * onPlaybackStart shows at most once per service instance.
     */
    private boolean mIsFirstPlay = true;
    /**
     * Set and cleared by the CMD_NO_NOTIFY and CMD_ADD_NOTIFY commands; it gates both the media
     * notification and the lock screen activity.
     */
    private boolean mAllowNotify = true;
    private PlaybackManager mPlaybackManager;
    private MediaNotificationManager mMediaNotificationManager;
    /**
     * Subscriptions created by startProgressSchedule and disposed together by
     * stopProgressSchedule.
     */
    private Disposable mDisposable;
    private Disposable mTimer;
    private Disposable mXiMaRecorder;
    /**
     * Chosen by the from_audio_common / from_audio_course commands and passed to the play UI as
     * "id_from_audio".
     */
    private boolean mIsFromAudioCourse;
    private String mCourseType;
    private final ConnectionChangeReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();
    private final AudioCloseReceiver audioCloseReceiver = new AudioCloseReceiver();
    private BroadcastReceiver mLockScreenReceiver;

    /**
     * Shows toasts on connectivity changes; it never changes playback itself.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isWifiConnected = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
            // Wi-Fi alone counts as available; mobile data counts only while audio is playing.
            boolean isNetworkAvailable = isWifiConnected;
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED
                    && ExoPlayback.getInstance().isPlaying()) {
                isNetworkAvailable = true;
                // Local files need no network, so the mobile-data warning is skipped for them.
                if (!hasLocalAudio()) {
                    ToastUtils.toastCenterShort(context, context.getString(R.string.tip_video_4g));
                }
            }
            // Example: Wi-Fi and mobile both down while playing gives the unavailable toast; the
            // same while paused shows nothing.
            if (!isNetworkAvailable && ExoPlayback.getInstance().isPlaying()) {
                ToastUtils.toastCenterShort(context, context.getString(R.string.l_network_unavailable));
            }
        }
    }

    /**
     * Relays queue changes to the media session so controllers see the current track and queue.
     */
    private final QueueManager mQueueManager = new QueueManager(new QueueManager.MetadataUpdateListener() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMediaSessionCompat.setMetadata(metadata);
            // Also publishes the new media id on the app event bus for components that are not
            // session controllers.
            CommonRxBus.getInstance().send(new CommonRxBus.Event(CommonActionType.RXBUS_EVENT_AUDIO_ID,
                    metadata.getDescription().getMediaId()));
        }

        @Override
        public void onMetadataRetrieveError() {
            // Metadata failures surface as an error string in the playback state instead of an
            // exception.
            mPlaybackManager.updatePlaybackState(getString(R.string.error_no_metadata));
        }

        @Override
        public void onQueueUpdated(String queueId, String title,
            List<MediaSessionCompat.QueueItem> newQueue) {
            mMediaSessionCompat.setQueue(newQueue);
            mMediaSessionCompat.setQueueTitle(title);

            // Controllers read the queue id and size from session extras; a null queue is reported
            // as size 0.
            Bundle extras = new Bundle();
            extras.putString("new_queue_id", queueId);
            extras.putInt("new_queue_size", newQueue != null ? newQueue.size() : 0);
            mMediaSessionCompat.setExtras(extras);
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        // The player is initialised before the PlaybackManager wraps it, and the manager exists
        // before the session, because the session callback comes from the manager.
        ExoPlayback playback = ExoPlayback.getInstance();
        playback.init(getApplicationContext());
        mPlaybackManager = new PlaybackManager(playback, mQueueManager, this);
        mMediaSessionCompat = new MediaSessionCompat(this, "MusicPlayService");
        // The token must be set here so browser clients can connect to this session.
        setSessionToken(mMediaSessionCompat.getSessionToken());
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSessionCompat.setCallback(mPlaybackManager.getMediaSessionCallback());
        // If construction fails the field stays null; only the onStartCommand branches check for
        // that.
        try {
            mMediaNotificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mConnectionChangeReceiver, intentFilter);
        registerLockScreenReceiver();

        registerAudioCloseReceiver();
    }

    private void registerLockScreenReceiver() {
        mLockScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Lock screen UI is launched only on screen off, while playing, and while
                // notifications are allowed.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (ExoPlayback.getInstance().isPlaying() && mAllowNotify) {
                        Intent activityIntent = new Intent(MusicPlayService.this, MusicLockScreenActivity.class);
                        // NEW_TASK is needed because the activity is started from a service
                        // context.
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(activityIntent);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mLockScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a sticky restart may deliver, is ignored.
        if (intent != null) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("CMD_NAME");
            // Intents with this action are app commands selected by the CMD_NAME extra; anything
            // else is treated as a media button intent.
            if ("com.huawei.it.ilearning.edx.music.ACTION_CMD".equals(action)) {
                if ("CMD_PAUSE".equals(cmd)) {
                    mPlaybackManager.handlePauseRequest();
                } else if ("set_course_type".equals(cmd)) {
                    // The course type is kept here for the play UI and timers and also forwarded
                    // to the PlaybackManager.
                    mCourseType = intent.getStringExtra("course_type");
                    mPlaybackManager.setCourseType(mCourseType);
                } else if ("from_audio_common".equals(cmd)) {
                    // Switching between common and course audio resets the notification so it is
                    // rebuilt for the new source.
                    mIsFromAudioCourse = false;
                    if (mMediaNotificationManager != null) {
                        mMediaNotificationManager.resetNotification();
                    }
                } else if ("from_audio_course".equals(cmd)) {
                    mIsFromAudioCourse = true;
                    if (mMediaNotificationManager != null) {
                        mMediaNotificationManager.resetNotification();
                    }
                } else if ("CMD_NO_NOTIFY".equals(cmd)) {
                    // Disabling notifications also removes any notification already showing.
                    mAllowNotify = false;
                    if (mMediaNotificationManager != null) {
                        mMediaNotificationManager.stopNotification();
                    }
                } else if ("CMD_ADD_NOTIFY".equals(cmd)) {
                    mAllowNotify = true;
                }
            } else {
                MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
            }
        }
        // Sticky so the system recreates the service after it is killed.
        return START_STICKY;
    }

    //called by client
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client is accepted, with no root extras.
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Sending null tells the browser there are no browsable children.
        result.sendResult(null);
    }

    @Override
    public void onPlaybackStart() {
        // Activating the session and starting the service explicitly keeps it running beyond any
        // binding while audio plays.
        mMediaSessionCompat.setActive(true);
        startService(new Intent(getApplicationContext(),
                MusicPlayService.class));
        if (mAllowNotify) {
            // The notification is started only when notifications are allowed.
            mMediaNotificationManager.startNotification();
        }
        // Warns about mobile data on the first start over a mobile network unless the current item
        // is a local file.
        if (mIsFirstPlay && NetWorkUtils.isMobile(this)) {
            if (!hasLocalAudio()) {
                ToastUtils.toastCenterShort(this, getString(R.string.tip_video_4g));
            }
            mIsFirstPlay = false;
        }
        AudioFloatingViewManager.INSTANCE.startAudioFloatingService(this);
    }

    /**
     * Returns false when there is no current item, it has no media URI, or CommonUtils does not
     * report that URI as local audio.
     */
    public boolean hasLocalAudio() {
        MediaSessionCompat.QueueItem currentMusic = mQueueManager.getCurrentMusic();
        Uri mediaUri = currentMusic != null ? currentMusic.getDescription().getMediaUri() : null;
        if (mediaUri == null || !CommonUtils.hasLocalAudio(mediaUri.toString())) {
            return false;
        }
        return true;
    }

    @Override
    public void onPlaybackStop() {
        // Publishes STATE_STOPPED at position 0 and speed 1, stamped with the current elapsed
        // realtime.
        PlaybackStateCompat.Builder mStateBuilder = new PlaybackStateCompat.Builder();
        mStateBuilder.setState(PlaybackStateCompat.STATE_STOPPED,
                0,
                1,
                SystemClock.elapsedRealtime());
        mMediaSessionCompat.setPlaybackState(mStateBuilder.build());
        Bundle extras = new Bundle();
        // A null queue id in the extras tells controllers there is no active queue.
        extras.putString("new_queue_id", null);
        mMediaSessionCompat.setExtras(extras);
        mMediaSessionCompat.setActive(false);
        // Leaves the foreground, removing the notification, then asks the service to stop; the
        // timers and floating view are shut down as well.
        stopForeground(true);
        stopSelf();
        stopProgressSchedule();
        AudioFloatingViewManager.INSTANCE.stopAudioFloatingService(this);
    }

    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat newState) {
        mMediaSessionCompat.setPlaybackState(newState);
        // Only PLAYING starts the timers; BUFFERING, PAUSED, NONE and STOPPED stop them, and other
        // states leave them unchanged.
        final int state = newState.getState();
        switch (state) {
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                stopProgressSchedule();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                startProgressSchedule();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDurationReady(long duration) {
        // Negative durations are dropped, so controllers never receive them.
        if (duration < 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        mMediaSessionCompat.sendSessionEvent(SESSION_EVENT_DURATION_READY, bundle);
    }

    @Override
    public void onLoadComplete(long loadTime) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_LOAD_PROGRESS, loadTime);
        mMediaSessionCompat.sendSessionEvent(SESSION_EVENT_LOAD_COMPLETE, bundle);
    }

    @Override
    public void onShowMediaPlayUI(String playstate) {
        // The activity action comes from CommonIntentProxy based on the current course type.
        Intent intent = new Intent(CommonIntentProxy.getAudioPlayIntentProxy(mCourseType));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle streamIntentExtra = new Bundle();
        // The class loader lets the bundle hold the parcelable queue items.
        streamIntentExtra.setClassLoader(getClassLoader());
        streamIntentExtra.putString("new_queue_id", mQueueManager.getPlayingQueueId());
        streamIntentExtra.putString("new_queue_title", mQueueManager.getPlayingQueueTitle());
        streamIntentExtra.putString("new_queue_icon", mQueueManager.getPlayingQueueIcon());
        // large queues go through the course cache instead of the intent extras
        if (mQueueManager.getPlayingQueue().size() < PlaybackManager.MAX_BUNDLE_AUDIO_COUNT) {
            // Queues smaller than MAX_BUNDLE_AUDIO_COUNT travel in the extras; larger ones are
            // saved in CEdxCourseCache under the queue id and the extras carry no list.
            streamIntentExtra.putParcelableArrayList("new_queue",
                    (ArrayList<? extends Parcelable>) mQueueManager.getPlayingQueue());
        } else {
            CEdxCourseCache.INSTANCE.saveCourseAudioList(mQueueManager.getPlayingQueueId(),
                    mQueueManager.getPlayingQueue());
        }
        streamIntentExtra.putBoolean("id_from_audio", mIsFromAudioCourse);
        streamIntentExtra.putString("course_type", mCourseType);
        // The caller's play-state string is forwarded unchanged under "open_play_ui".
        streamIntentExtra.putString("open_play_ui", playstate);
        intent.putExtras(streamIntentExtra);
        // Limiting the intent to this package keeps it from resolving to another app.
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    @Override
    public void startProgressSchedule() {
        // Disposing first prevents duplicate timers when PLAYING is reported more than once.
        stopProgressSchedule();
        //play 80%，report local audio play complete
        mDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // Polled every second on the main thread. Example: duration 200000 ms and
                    // position 170000 ms give 85, which is above 80, so completion is posted.
                    long duration = ExoPlayback.getInstance().getDuration();
                    long progress = ExoPlayback.getInstance().getCurrentStreamPosition();
                    if (progress * 100 / duration > 80) {
                        String queueId = mQueueManager.getPlayingQueueId();
                        String courseId = mQueueManager.getCurrentMusicId();
                        CAnalyticsApi.INSTANCE.postLocalCompletion(queueId, courseId);
                        // This disposes all three timers, not only the one-second poll.
                        stopProgressSchedule();
                    }
                });
        //1minute,report local audio play durations
        mTimer = Observable.interval(0, 1, TimeUnit.MINUTES, Schedulers.io())
                .subscribe(aLong -> {
                    // The minute timer has zero initial delay, so it reports once immediately on
                    // each start and then every minute on an io thread.
                    String queueId = mQueueManager.getPlayingQueueId();
                    String courseId = mQueueManager.getCurrentMusicId();
                    CAnalyticsApi.INSTANCE.trackAudioRecord(queueId, courseId);
                });
        //5s,report ximalaya audio durations
        if (TextUtils.equals(mCourseType, "ximalaya")) {
            // Only for this course type: every 5 seconds it reports 5 seconds of learning time
            // through the PlaybackManager.
            mXiMaRecorder = Observable.interval(5, TimeUnit.SECONDS, Schedulers.io())
                    .subscribe(aLong -> mPlaybackManager.reportXiMaLearningDuration(5L));
        }
    }

    @Override
    public void stopProgressSchedule() {
        // Each field may be null before the first start, and mXiMaRecorder stays null unless the
        // course type matched.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mTimer != null && !mTimer.isDisposed()) {
            mTimer.dispose();
        }
        if (mXiMaRecorder != null && !mXiMaRecorder.isDisposed()) {
            mXiMaRecorder.dispose();
        }
    }

    @Override
    public Context getContext() {
        // Gives the PlaybackManager this service as its context.
        return this;
    }

    public boolean isFromAudioCourse() {
        return mIsFromAudioCourse;
    }

    public String getCourseType() {
        return mCourseType;
    }

    public QueueManager getQueueManager() {
        return mQueueManager;
    }

    @Override
    public void onDestroy() {
        // Timers stop before the manager is cleared and stopped, so no tick reads a released
        // queue.
        stopProgressSchedule();
        mPlaybackManager.clear();
        mPlaybackManager.handleStopRequest(null);
        // Teardown ends with the notification and session, then unregisters the three receivers
        // registered in onCreate and announces the stop on the event bus.
        mMediaNotificationManager.stopNotification();
        mMediaSessionCompat.release();
        AudioFloatingViewManager.INSTANCE.stopAudioFloatingService(this);
        unregisterReceiver(mConnectionChangeReceiver);
        unregisterReceiver(mLockScreenReceiver);
        unregisterReceiver(audioCloseReceiver);
        CommonRxBus.getInstance().send(new CommonRxBus.Event(CommonActionType.RXBUS_EVENT_AUDIO_STOP));
    }

    /**
     * Static, so it touches only the shared player and the timer config, never this service's
     * state.
     */
    public static class AudioCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broadcast.audio.close".equals(intent.getAction())) {
                // Pauses rather than stops, then ends any running timer schedule.
                ExoPlayback.getInstance().pause();
                AudioTimerConfig.INSTANCE.finishAudioSchedule(context);
            }
        }
    }

    private void registerAudioCloseReceiver() {
        // Registered only at runtime, from onCreate.
        IntentFilter intentFilter = new IntentFilter("broadcast.audio.close");
        registerReceiver(audioCloseReceiver, intentFilter);
    }
}
