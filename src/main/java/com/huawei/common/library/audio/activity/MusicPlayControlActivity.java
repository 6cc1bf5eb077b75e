/*
 * Base activity for an audio player screen that drives the session of MusicPlayService through a
 * MediaBrowserCompat connection; subclasses supply the layout and the seek bar, buttons and time
 * labels. onCreate builds the browser and binds views, onStart connects, and onConnected goes
 * through connectToSession to create a controller, register the callback and fill the UI from the
 * current state and metadata. Session callbacks then update the play/pause icon, duration,
 * buffered and played progress. While playing, a single-thread scheduler posts a progress refresh
 * to the main thread every second. A NONE or STOPPED state closes the screen.
 */
package com.huawei.common.library.audio.activity;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.common.base.AllBaseActivity;
import com.huawei.common.base.R;
import com.huawei.common.library.audio.MusicPlayService;
import com.huawei.common.library.audio.playback.ExoPlayback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class MusicPlayControlActivity extends AllBaseActivity implements View.OnClickListener {

    private static final String TAG = "MusicPlayControly";
    /**
     * Period of the progress ticker in milliseconds; the first tick comes after
     * PROGRESS_UPDATE_INITIAL_INTERVAL.
     */
    private static final long PROGRESS_UPDATE_INTERNAL = 1000;
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    /**
     * 音乐总进度条
     */
    private SeekBar skPlayProgress;
    /**
     * 上一首
     */
    private ImageButton btnPrevious;
    /**
     * 下一首
     */
    private ImageButton btnNext;
    /**
     * 播放/暂停
     */
    private ImageButton btnPlayPause;
    /**
     * 播放进度
     */
    private TextView tvProgress;
    /**
     * 播放总时长
     */
    private TextView tvDuration;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Scheduled progress ticks run on this background thread and only post to mHandler, because
     * views must be touched on the UI thread.
     */
    private final ScheduledExecutorService mExecutorService =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle of the current ticker; scheduleSeekbarUpdate replaces it and stopSeekbarUpdate
     * cancels it.
     */
    private ScheduledFuture<?> mScheduleFuture;

    private MediaBrowserCompat mMediaBrowser;
    /**
     * Last state passed to updatePlaybackState; updateProgress and the duration_ready handler read
     * it.
     */
    public PlaybackStateCompat mLastPlaybackState;

    /**
     * Null until the browser connects; every control path checks it before use.
     */
    public MediaControllerCompat mMediaController;

    public MusicPlayControlActivity() {
    }

    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            MusicPlayControlActivity.this.updateProgress();
        }
    };
    private final MediaControllerCompat.Callback mMediaControlCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updatePlaybackState(state);
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    if (metadata != null) {
                        updateMediaMetaData(metadata);
                    }
                }

                @Override
                public void onSessionEvent(String event, Bundle extras) {
                    if ("duration_ready".equals(event)) {
                        if (extras != null) {
                            int duration =
                                    (int) (extras.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                                            / 1000);
                            // Skips the update when the max already equals the new duration in
                            // seconds, e.g. 185000 ms gives 185 and the label shows 03:05.
                            if (skPlayProgress.getMax() == duration) {
                                return;
                            }
                            skPlayProgress.setMax(duration);
                            tvDuration.setText(DateUtils.formatElapsedTime(duration));
                            // While paused no ticker runs, so the position is refreshed once here
                            // to match the new scale.
                            if (mLastPlaybackState != null && mLastPlaybackState.getState()
                                    == PlaybackStateCompat.STATE_PAUSED) {
                                updateProgress();
                            }
                        }
                    } else if ("load_complete".equals(event) && extras != null) {
                        long loadProgress = extras.getLong("load_progress");
                        // The load_progress value is applied to the secondary progress as is, with
                        // no unit conversion.
                        skPlayProgress.setSecondaryProgress((int) loadProgress);
                    }
                }
            };
    private final MediaBrowserCompat.ConnectionCallback mConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    Log.d(TAG, "onConnected");
                    // 获取与媒体会话相关联的令牌。
                    try {
                        // The token is only read after onConnected, as the browser has no session
                        // token before the connection exists.
                        MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
                        connectToSession(token);
                    } catch (RemoteException remoteException) {
                        Log.e(TAG, "remoteException:" + remoteException);
                    }
                }
            };

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new
            SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every setProgress, from the user or from updateProgress, passes through
                    // here, so this is the only place the elapsed-time label changes.
                    tvProgress.setText(DateUtils.formatElapsedTime(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the ticker while dragging so scheduled updates do not pull the thumb
                    // back.
                    stopSeekbarUpdate();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mMediaController == null) {
                        return;
                    }
                    // The bar holds seconds, so the value is scaled to milliseconds, e.g. 65
                    // becomes 65000.
                    mMediaController.getTransportControls().seekTo(seekBar.getProgress() * 1000);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The browser must exist before onStart, which connects it.
        mMediaBrowser = new MediaBrowserCompat(this, new ComponentName(this,
                MusicPlayService.class), mConnectionCallback, null);
        View view = LayoutInflater.from(getApplicationContext())
                .inflate(getLayoutResourceId(), null, false);
        this.setContentView(view);
        // bindView runs before initView so subclasses can locate their views in the inflated
        // layout first.
        bindView(view);
        initView();
    }

    /**
     * 子类需要通过复写该方法绑定布局
     *
     * @param view 布局view
     */
    public abstract void bindView(View view);

    /**
     * 子类需要通过复写该方法获取布局文件
     *
     * @return 布局文件id
     */
    public abstract int getLayoutResourceId();

    /**
     * 初始化布局及监听
     */
    public void initView() {
        // Each find method must return a view of the cast type or a ClassCastException is thrown
        // here.
        skPlayProgress = (SeekBar) findMusicPlaySeekbar();
        btnPrevious = (ImageButton) findPreviousButton();
        btnNext = (ImageButton) findNextButton();
        btnPlayPause = (ImageButton) findPlayPauseButton();
        tvProgress = (TextView) findProgressTextView();
        tvDuration = (TextView) findDurationTextView();
        // Needs the fields set just above; calling it earlier would throw a NullPointerException.
        this.initListeners();
    }

    public abstract View findMusicPlaySeekbar();

    public abstract View findPreviousButton();

    public abstract View findNextButton();

    public abstract View findPlayPauseButton();

    public abstract View findProgressTextView();

    public abstract View findDurationTextView();

    /**
     * 初始化监听器
     */
    public void initListeners() {
        skPlayProgress.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        btnPlayPause.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMediaBrowser != null) {
            // Each start opens a new connection, and onConnected then builds a fresh controller.
            mMediaBrowser.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
        }
        if (mMediaController != null) {
            // The controller is kept after disconnect but no longer sends callbacks; the next
            // onConnected replaces it.
            mMediaController.unregisterCallback(mMediaControlCallback);
        }
        stopSeekbarUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSeekbarUpdate();
        // After shutdown, scheduleSeekbarUpdate sees isShutdown and schedules nothing.
        mExecutorService.shutdown();
    }

    /**
     * 连接到媒体会话
     *
     * @param token 媒体会话令牌
     * @throws RemoteException 创建媒体控制器失败
     */
    public void connectToSession(MediaSessionCompat.Token token) throws RemoteException {
        // A new controller is made on each connection, so the callback is registered once per
        // connect and removed in onStop.
        mMediaController = new MediaControllerCompat(this, token);
        mMediaController.registerCallback(mMediaControlCallback);
        initMusicPlayUi();
    }

    /**
     * 初始化音乐播放界面
     */
    public void initMusicPlayUi() {
        // May be null when the service has no state yet; updatePlaybackState then resets the bar
        // and icon.
        PlaybackStateCompat playbackState = mMediaController.getPlaybackState();
        updatePlaybackState(playbackState);
        MediaMetadataCompat mediaMetadataCompat = mMediaController.getMetadata();
        if (mediaMetadataCompat != null) {
            updateMediaMetaData(mediaMetadataCompat);
            // A zero duration means the length is not known yet, so the session is asked for a
            // duration update instead.
            if (mediaMetadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) == 0) {
                mMediaController.sendCommand("duration_update",
                        null, null);
            }
        } else {
            tvDuration.setText(DateUtils.formatElapsedTime(0));
            skPlayProgress.setMax(0);
        }
        // Sets the bar once at once, because the ticker below starts only while playing or
        // buffering.
        updateProgress();
        boolean isPlayingOrBuffering = playbackState != null &&
                (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                        || playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING);
        if (isPlayingOrBuffering) {
            // 播放或缓冲状态才更新播放进度条
            scheduleSeekbarUpdate();
        }
    }

    @Override
    public void onClick(View view) {
        // The play/pause button is handled apart; any other clicked view counts as a skip.
        if (view.getId() == btnPlayPause.getId()) {
            handleRequest();
        } else {
            // The onMusicSkip hook runs before the controller check, so subclasses see the click
            // even without a connection.
            onMusicSkip();
            if (mMediaController == null) {
                return;
            }
            if (view.getId() == btnPrevious.getId()) {
                mMediaController.getTransportControls().skipToPrevious();
            } else if (view.getId() == btnNext.getId()) {
                mMediaController.getTransportControls().skipToNext();
            }
        }
    }

    private void handleRequest() {
        if (mMediaController == null) {
            return;
        }
        // Only the controller's current state decides between play and pause; other states such as
        // error do nothing.
        PlaybackStateCompat playbackState = mMediaController.getPlaybackState();
        if (playbackState != null) {
            int state = playbackState.getState();
            switch (state) {
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_PAUSED:
                    // 点击开始播放
                    onMusicPlay();
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_BUFFERING:
                    // 点击暂停播放
                    onMusicPause();
                    break;
                default: break;
            }
        } else {
            // With no state at all, only the progress ticker is started.
            scheduleSeekbarUpdate();
        }
    }

    /**
     * Empty hook for subclasses, called on every previous or next click.
     */
    public void onMusicSkip() {

    }

    public void onMusicPlay() {
        if (mMediaController == null) {
            return;
        }
        mMediaController.getTransportControls().play();
        stopSeekbarUpdate();
    }

    public void onMusicPause() {
        if (mMediaController == null) {
            return;
        }
        mMediaController.getTransportControls().pause();
        scheduleSeekbarUpdate();
    }

    /**
     * 每1s更新一次进度条
     */
    private void scheduleSeekbarUpdate() {
        // Cancels any running ticker first so at most one schedule is active.
        stopSeekbarUpdate();
        // The executor is shut down by onDestroy and activityFinish; scheduling after that would
        // throw RejectedExecutionException.
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(mUpdateProgressTask);
                        }
                    }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                    PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 暂停更新进度条
     */
    private void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            // Passing false lets a tick already running finish, so one queued update may still
            // reach the UI after this call.
            mScheduleFuture.cancel(false);
        }
    }

    public void updatePlaybackState(PlaybackStateCompat state) {
        mLastPlaybackState = state;
        // A null state resets the icon and both progress bars but leaves the max and duration
        // label.
        if (state == null) {
            setPlayPauseState(false);
            skPlayProgress.setProgress(0);
            skPlayProgress.setSecondaryProgress(0);
        } else {
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    setPlayPauseState(true);
                    scheduleSeekbarUpdate();
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    setPlayPauseState(false);
                    stopSeekbarUpdate();
                    break;
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_STOPPED:
                    // A stopped or empty session closes the screen.
                    activityFinish();
                    break;
                case PlaybackStateCompat.STATE_BUFFERING:
                    // Buffering stops the ticker but keeps the icon as it was.
                    stopSeekbarUpdate();
                    break;
                // Other states such as error or connecting leave the UI unchanged.
                default: break;
            }
        }
    }

    /**
     * 音乐停止后需要关闭当前页面
     */
    private void activityFinish() {
        // Resets the controls before finishing so nothing stale is shown while the activity
        // closes.
        setPlayPauseState(false);
        stopSeekbarUpdate();
        skPlayProgress.setMax(0);
        skPlayProgress.setProgress(0);
        skPlayProgress.setSecondaryProgress(0);
        tvDuration.setText(DateUtils.formatElapsedTime(0));
        // Shuts down the executor so no tick can be scheduled while the activity closes.
        mExecutorService.shutdown();
        this.finish();
    }

    public void setPlayPauseState(boolean playing) {
        // The pause image shows while playing and the play image otherwise, so the button offers
        // the next action.
        if (playing) {
            btnPlayPause.setImageResource(R.drawable.bg_btn_course_audio_pause);
        } else {
            btnPlayPause.setImageResource(R.drawable.bg_btn_course_audio_play);
        }
    }

    public void updateMediaMetaData(MediaMetadataCompat metadata) {
        // Stops ticking and clears progress since a new track starts from zero.
        stopSeekbarUpdate();
        skPlayProgress.setSecondaryProgress(0);
        skPlayProgress.setProgress(0);
        long duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        // The metadata duration is used as the max as given, unlike the duration_ready path, which
        // divides by 1000.
        skPlayProgress.setMax((int) duration);
        tvDuration.setText(DateUtils.formatElapsedTime(duration));
    }

    /**
     * 当前播放进度
     */
    private void updateProgress() {
        // Without a known state the bar is reset rather than asking the player for a position.
        if (mLastPlaybackState == null) {
            skPlayProgress.setProgress(0);
        } else {
            // The position comes from the ExoPlayback singleton in milliseconds, not from the
            // playback state.
            long progress = ExoPlayback.getInstance().getCurrentStreamPosition();
            // The cast applies before the division, so 65400 ms becomes 65 seconds.
            skPlayProgress.setProgress((int) progress / 1000);
        }
    }
}
