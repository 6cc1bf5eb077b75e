/*
 * Plays one queue item at a time through a lazily built ExoPlayer held by a process-wide
 * singleton, and reports player state to a registered Playback.Callback. init must run first: it
 * stores the context weakly and creates the audio manager, Wi-Fi lock, user agent and bandwidth
 * meter that play and the media-source builders use. play requests audio focus, registers the
 * headphone-unplug receiver, and rebuilds the media source when the item changes;
 * configMediaPlayerState then starts playback according to the focus state. Focus changes, pause
 * and stop share the focus state field, the receiver flag and the Wi-Fi lock, and player errors
 * are sorted by isPlayFail and shown as a toast.
 */
package com.huawei.common.library.audio.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.util.Util;
import com.huawei.common.base.R;
import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.proxy.CUtils;
import com.huawei.common.library.audio.MusicPlayService;
import com.huawei.common.library.audio.util.AudioSpeedManager;
import com.huawei.common.utils.CommonUtils;
import com.huawei.common.utils.other.NetWorkUtils;
import com.huawei.common.utils.other.ToastUtils;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;

public class ExoPlayback implements Playback, AudioManager.OnAudioFocusChangeListener {

    /**
     * Command intent key and value: the noisy receiver sends ACTION_CMD to MusicPlayService with
     * CMD_NAME set to CMD_PAUSE, so the service drives the pause.
     */
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_PAUSE = "CMD_PAUSE";
    public static final String CMD_ADD_NOTIFY = "CMD_ADD_NOTIFY";
    public static final String CMD_NO_NOTIFY = "CMD_NO_NOTIFY";
    public static final String ACTION_CMD = "com.huawei.it.ilearning.edx.music.ACTION_CMD";

    /**
     * Multipliers passed to setVolume: VOLUME_DUCK while focus is lost but ducking is allowed,
     * VOLUME_NORMAL while focused.
     */
    private static final float VOLUME_DUCK = 0.2f;
    private static final float VOLUME_NORMAL = 1.0f;

    /**
     * Focus states kept in mCurrentAudioFocusState; it starts at no-focus-no-duck, so
     * configMediaPlayerState pauses until tryToGetAudioFocus succeeds or onAudioFocusChange
     * reports a gain.
     */
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;
    private int mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
    /**
     * Filled from Holder.INSTANCE on the first getInstance call.
     */
    private static volatile ExoPlayback mExoPlayback;
    /**
     * Context is held weakly, so most users check get() for null before touching it.
     */
    private WeakReference<Context> mContextWeakReference;
    private String mUserAgent;
    private AudioManager mAudioManager;
    private SimpleExoPlayer mAudioPlayer;
    private Callback mPlaybackCallback;
    private volatile String mCurrentMediaId;
    private volatile Uri mCurrentUri;
    private volatile String mPlayingAudioUrl;
    private WifiManager.WifiLock mWifiLock;
    /**
     * Created in init and passed to every data-source factory that buildDataSourceFactory returns.
     */
    private DefaultBandwidthMeter BANDWIDTH_METER;

    /**
     * Indicates whether playback should start or resume once the audio focus is (re)gained.
     */
    private boolean mPlayOnFocusGain = false;
    /**
     * Keeps registration paired: the receiver is registered at most once, and unregistering is
     * only attempted after a registration.
     */
    private volatile boolean mAudioNoisyReceiverRegistered;

    /**
     * Intent filter used to setup the audio becoming noisy receiver
     */
    private final IntentFilter mAudioNoisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * Receiver that handles changes in audio output. e.g when users plug or unplugged headphones.
     */
    private final BroadcastReceiver mAudioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while playWhenReady is true, so an unplug while paused sends nothing.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isPlaying()) {
                    Intent pauseIntent = new Intent(context, MusicPlayService.class);
                    pauseIntent.setAction(ACTION_CMD);
                    pauseIntent.putExtra(CMD_NAME, CMD_PAUSE);
                    context.startService(pauseIntent);
                }
            }
        }
    };
    /**
     * Set when relaxResources releases the player, so getState reports STATE_STOPPED rather than
     * STATE_NONE after a release.
     */
    private boolean mExoPlayerNullIsStopped;
    private Player.EventListener mEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // IDLE, BUFFERING and READY forward getState(); ENDED calls onCompletion only when
            // playWhenReady is true, so media that ends while paused does not trigger it.
            switch (playbackState) {
                case Player.STATE_IDLE:
                case Player.STATE_BUFFERING:
                case Player.STATE_READY:
                    if (mPlaybackCallback != null) {
                        mPlaybackCallback.onPlaybackStatusChanged(getState());
                    }
                    break;
                case Player.STATE_ENDED:
                    if (mPlaybackCallback != null && playWhenReady) {
                        mPlaybackCallback.onCompletion();
                    }
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // isPlayFail always reports STATE_ERROR and clears the media id; the player is stopped
            // and a toast shown only for the exception types it lists.
            error.printStackTrace();
            if (isPlayFail((Exception) error.getCause())) {
                handlePlayMusicFail();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Holder idiom: the instance is created when the JVM first initialises Holder, on the first
     * getInstance call.
     */
    private static final class Holder {
        private static final ExoPlayback INSTANCE = new ExoPlayback();
    }

    /**
     * Returns the same instance on every call.
     */
    public static ExoPlayback getInstance() {
        if (mExoPlayback == null) {
            mExoPlayback = Holder.INSTANCE;
        }
        return mExoPlayback;
    }

    /**
     * Must run before play, tryToGetAudioFocus or relaxResources, which use mAudioManager,
     * mWifiLock and the context reference without setting them.
     */
    public void init(Context context) {
        mContextWeakReference = new WeakReference<>(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mWifiLock = ((WifiManager) context.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
            "ralmeRen_music_lock");
        mUserAgent = Util.getUserAgent(context.getApplicationContext(), "ExoPlayerDemo");
        BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(mContextWeakReference.get()).build();
    }

    @Override
    public boolean play(MediaSessionCompat.QueueItem item) {
        // Set before requesting focus so that, if focus arrives later, configMediaPlayerState
        // still starts playback.
        mPlayOnFocusGain = true;
        tryToGetAudioFocus();
        registerAudioNoisyReceiver();
        String mediaId = item.getDescription().getMediaId();
        Uri uri = item.getDescription().getMediaUri();
        // True when the media id differs, the URI differs, or the URI is null. Example: same id
        // and same URI with an existing player gives false, so the rebuild below is skipped.
        boolean mediaChanged = (!TextUtils.equals(mediaId, mCurrentMediaId) || uri == null || !uri.equals(mCurrentUri));
        if (mediaChanged) {
            mCurrentMediaId = mediaId;
            mCurrentUri = uri;
        }
        if (mediaChanged || mAudioPlayer == null) {
            // pause releases the Wi-Fi lock and unregisters the receiver just registered above;
            // configMediaPlayerState registers it again if focus allows.
            pause();
            relaxResources(false); // release everything except the player
            // Read before the player exists: getCurrentSpeed falls back to 1.0 with no player, and
            // the saved speed replaces it only when the speed switch is on.
            float speed = getSpeed();
            // The player is built once and reused for later items; if the weak context is already
            // cleared and no player exists, mAudioPlayer stays null.
            if (mAudioPlayer == null && mContextWeakReference.get() != null) {

                ExoTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
                RenderersFactory renderersFactory = new DefaultRenderersFactory(mContextWeakReference.get());
                mAudioPlayer = new SimpleExoPlayer.Builder(mContextWeakReference.get(), renderersFactory)
                    .setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
                mAudioPlayer.addListener(mEventListener);
                mAudioPlayer.setPlaybackParameters(new PlaybackParameters(speed, 1.0f));
            }
            // A local copy wins: when CommonUtils reports one for the URI, its path is played with
            // searchLocal true and becomes mPlayingAudioUrl.
            boolean hasLocalPath = mCurrentUri != null && CommonUtils.hasLocalAudio(mCurrentUri.toString());
            MediaSource mediaSource;
            if (hasLocalPath) {
                String playPath = null;
                if (mCurrentUri != null) {
                    playPath = CommonUtils.getLocalAudioPath(mCurrentUri.toString());
                }
                mediaSource = buildMediaSource(Uri.parse(playPath), true);
                mAudioPlayer.prepare(mediaSource);
                mPlayingAudioUrl = playPath;
            } else {
                mediaSource = buildMediaSource(mCurrentUri, false);
                mAudioPlayer.prepare(mediaSource);
                if (mCurrentUri != null) {
                    mPlayingAudioUrl = mCurrentUri.toString();
                }
            }
            // 准备好之后，将播放位置定位到开头。
            mAudioPlayer.seekTo(0);
            // Lock WiFi
            mWifiLock.acquire();
        }
        // Same item already playing returns false and changes nothing; otherwise
        // configMediaPlayerState(true) starts playback regardless of mPlayOnFocusGain, provided
        // focus allows.
        if ((!mediaChanged && isPlaying())) {
            return false;
        } else {
            configMediaPlayerState(true);
            return true;
        }
    }

    /**
     * Ignored when there is no player; when applied, the speed is also saved via AudioSpeedManager
     * so getSpeed can restore it for later items.
     */
    public void setSpeed(float speed) {
        if (mAudioPlayer != null) {
            mAudioPlayer.setPlaybackParameters(new PlaybackParameters(speed, 1.0f));
            if (mContextWeakReference != null && mContextWeakReference.get() != null) {
                AudioSpeedManager.INSTANCE.savePlaySpeed(mContextWeakReference.get(), speed);
            }
        }
    }

    /**
     * Uses the saved speed only when the speed switch is on; otherwise the player's current speed,
     * or 1.0 without a player.
     */
    public float getSpeed() {
        float realSpeed = getCurrentSpeed();
        if (mContextWeakReference != null && mContextWeakReference.get() != null) {
            //有音频播放时是用户开启了倍速功能时、才读取保存的速度。否则以正常速度播放。
            boolean isSpeedShow = AudioSpeedManager.INSTANCE.getSpeedSwitch(mContextWeakReference.get());
            if (isSpeedShow) {
                float savedSpeed = AudioSpeedManager.INSTANCE.getPlaySpeed(mContextWeakReference.get());
                realSpeed = savedSpeed;
            }
        }
        return realSpeed;
    }

    /**
     * Falls back to 1.0 when there is no player or the reported speed is not positive; for example
     * a speed of 0 becomes 1.0.
     */
    public float getCurrentSpeed() {
        float speed = 1.0f;
        if (mAudioPlayer != null) {
            speed = mAudioPlayer.getPlaybackParameters().speed;
        }
        if (speed <= 0) {
            speed = 1.0f;
        }
        return speed;
    }

    /**
     * play passes true to force a start; focus changes pass false, so playback resumes only if
     * mPlayOnFocusGain is set. Example: a transient loss while playing sets the flag and pauses;
     * the next gain resumes and clears it.
     */
    private void configMediaPlayerState(boolean ignorePlayWhenReady) {
        if (mCurrentAudioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
            pause();
        } else {
            registerAudioNoisyReceiver();
            if (mCurrentAudioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
                // Ducking lowers volume to 0.2 instead of pausing.
                mAudioPlayer.setVolume(VOLUME_DUCK);
            } else {
                mAudioPlayer.setVolume(VOLUME_NORMAL);
            }
            if (ignorePlayWhenReady || mPlayOnFocusGain) {
                if (mAudioPlayer != null) {
                    float realSpeed = getSpeed();
                    mAudioPlayer.setPlayWhenReady(true);
                    // Speed is reapplied on each start so a change to the speed switch takes
                    // effect on resume.
                    mAudioPlayer.setPlaybackParameters(new PlaybackParameters(realSpeed, 1.0f));
                    mPlayOnFocusGain = false;
                }
            }
        }
    }

    /**
     * Releases resources used for playback: the Wifi lock and possibly the player.
     *
     * @param releasePlayer Indicates whether the Media Player should also be released or not
     */
    private void relaxResources(boolean releasePlayer) {
        // stop and release the Media Player, if it's available
        if (releasePlayer && mAudioPlayer != null) {
            // Clearing the field and setting mExoPlayerNullIsStopped lets play build a new player
            // later and getState report STATE_STOPPED meanwhile.
            mAudioPlayer.release();
            mAudioPlayer.removeListener(mEventListener);
            mAudioPlayer = null;
            mExoPlayerNullIsStopped = true;
            mPlayOnFocusGain = false;
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) {
            // The isHeld check above keeps release from running on a lock that was never acquired.
            mWifiLock.release();
        }
    }

    @Override
    public void pause() {
        // This class gives updateLastKnownStreamPosition an empty body.
        updateLastKnownStreamPosition();
        if (mAudioPlayer != null) {
            mAudioPlayer.setPlayWhenReady(false);
        }
        // Passes false, so the player and its prepared source are kept for resuming; only the
        // Wi-Fi lock is released here.
        relaxResources(false);
        unregisterAudioNoisyReceiver();
    }

    @Override
    public void seekTo(long position) {
        if (mAudioPlayer != null) {
            // Seeking registers the unplug receiver again, even while paused.
            registerAudioNoisyReceiver();
            mAudioPlayer.seekTo(position);
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void updateLastKnownStreamPosition() {
    }

    @Override
    public void stop(boolean notifyListeners) {
        // onStop, focus abandonment and the full release happen only when a player exists.
        updateLastKnownStreamPosition();
        if (mAudioPlayer != null) {
            if (mPlaybackCallback != null) {
                mPlaybackCallback.onStop();
            }
            giveUpAudioFocus();
            unregisterAudioNoisyReceiver();
            relaxResources(true);
        }
        // Clearing these makes the next play treat any item as changed and rebuild its source.
        mCurrentMediaId = null;
        mCurrentUri = null;
    }

    @Override
    public int getState() {
        // With no player: STATE_STOPPED after a release, STATE_NONE before any player was built.
        if (mAudioPlayer == null) {
            return mExoPlayerNullIsStopped
                ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_NONE;
        }
        switch (mAudioPlayer.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case Player.STATE_READY:
                // READY splits on playWhenReady into playing or paused.
                return mAudioPlayer.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                // Idle and ended both read as paused to the session.
                return PlaybackStateCompat.STATE_PAUSED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    @Override
    public boolean isConnected() {
        // Always reports a connection.
        return true;
    }

    @Override
    public boolean isPlaying() {
        // Reflects playWhenReady, so it is also true while buffering.
        return mAudioPlayer != null && mAudioPlayer.getPlayWhenReady();
    }

    @Override
    public long getCurrentStreamPosition() {
        // Position in milliseconds, 0 without a player.
        return mAudioPlayer != null ? mAudioPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        mCurrentMediaId = mediaId;
    }

    @Override
    public String getCurrentMediaId() {
        return mCurrentMediaId;
    }

    @Override
    public String getPlayingAudioUrl() {
        return mPlayingAudioUrl;
    }

    @Override
    public long getDuration() {
        // An unknown duration, which ExoPlayer reports as a negative value, or no player, gives 0.
        if (mAudioPlayer != null && mAudioPlayer.getDuration() > 0) {
            return mAudioPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void setCallback(Callback callback) {
        mPlaybackCallback = callback;
    }

    /**
     * 获取当前播放队列的唯一ID
     *
     * @return String 队列标识符
     */
    public String getCurrentQueueId() {
        // Delegates to the callback; null when none is set.
        if (mPlaybackCallback != null) {
            return mPlaybackCallback.getPlayingQueueId();
        }
        return null;
    }

    /**
     * Build a {@link MediaSource} for the specified {@link Uri}.
     *
     * @param uri         the uri to play.
     * @param searchLocal If search local uri to play
     * @return the built MediaSource.
     */
    private MediaSource buildMediaSource(Uri uri, boolean searchLocal) throws IllegalStateException {
        // Type comes from the extension of the last path segment: for example ".m3u8" gives HLS
        // and ".mp3" falls to TYPE_OTHER and a progressive source.
        @C.ContentType
        int type = Util.inferContentType(uri.getLastPathSegment());
        DataSource.Factory dataSourceFactory = buildDataSourceFactory(uri, searchLocal);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory),
                    dataSourceFactory).createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory),
                    dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                // This exception propagates out of play.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Hosts matched by isXimaAudio use a DefaultDataSourceFactory on the application context; all
     * others use the CUtils factory, which also receives searchLocal.
     */
    private DataSource.Factory buildDataSourceFactory(Uri uri, boolean searchLocal) {
        // 对于喜马拉雅的音频播放,使用 DefaultDataSourceFactory
        if (isXimaAudio(uri)) {
            return new DefaultDataSourceFactory(requestContext(), mUserAgent, BANDWIDTH_METER);
        } else {
            return CUtils.INSTANCE.buildDataSourceFactory(mUserAgent, BANDWIDTH_METER, searchLocal);
        }
    }

    /**
     * 判断Uri是否对应着喜马拉雅的音频
     *
     * @param uri
     * @return 是否是Xima的音频,if true xima
     */
    private boolean isXimaAudio(Uri uri) {
        // Requires a non-null host; the whole host must match the pattern, which allows any text
        // on either side.
        return (uri != null && uri.getHost() != null && uri.getHost().matches(".*xmcdn.com.*"));
    }

    /**
     * Prefers the application context of the weakly held context, else the application from
     * CAppProxy.
     */
    private Context requestContext() {
        if (mContextWeakReference != null && mContextWeakReference.get() != null) {
            return mContextWeakReference.get().getApplicationContext();
        }
        return CAppProxy.INSTANCE.getApplication();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Maps system focus events onto the three states; unlike the transient case, a permanent
        // loss leaves mPlayOnFocusGain as it was.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                mCurrentAudioFocusState = AUDIO_FOCUSED;
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS: {
                mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                // Remembers whether playback was active so the next gain resumes it.
                mPlayOnFocusGain = mAudioPlayer != null && mAudioPlayer.getPlayWhenReady();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                mCurrentAudioFocusState = AUDIO_NO_FOCUS_CAN_DUCK;
                break;
            }
        }
        // Applies the new state at once: no focus pauses, ducking lowers volume, a gain restores
        // volume and possibly resumes.
        if (mAudioPlayer != null) {
            configMediaPlayerState(false);
        }
    }

    /**
     * Try to get the system audio focus.
     */
    private void tryToGetAudioFocus() {
        // Skips the request when already focused; if it is denied the state stays unfocused and
        // configMediaPlayerState will pause.
        if (mCurrentAudioFocusState != AUDIO_FOCUSED) {
            final int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mCurrentAudioFocusState = AUDIO_FOCUSED;
            }
        }
    }

    /**
     * Give up the audio focus.
     */
    private void giveUpAudioFocus() {
        // Only gives up focus it holds; the state is reset only when the system grants the
        // abandonment.
        if (mCurrentAudioFocusState == AUDIO_FOCUSED
            && mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    /**
     * Registers AUDIO_BECOMING_NOISY so the receiver starts receiving Intents
     * when audio changes (e.g. headphones unplugged).
     */
    private void registerAudioNoisyReceiver() {
        // Skipped when the context is gone, leaving the flag false so a later call can retry.
        if (!mAudioNoisyReceiverRegistered && mContextWeakReference.get() != null) {
            mContextWeakReference.get().registerReceiver(mAudioNoisyReceiver, mAudioNoisyIntentFilter);
            mAudioNoisyReceiverRegistered = true;
        }
    }

    /**
     * Unregisters AUDIO_BECOMING_NOISY so the receiver stops receiving Intents
     * when audio changes (e.g. headphones unplugged).
     */
    private void unregisterAudioNoisyReceiver() {
        if (mAudioNoisyReceiverRegistered && mContextWeakReference.get() != null) {
            // Failures are logged and the flag is cleared anyway, so the next register call
            // registers afresh.
            try {
                mContextWeakReference.get().unregisterReceiver(mAudioNoisyReceiver);
            } catch (Exception e) {
                Log.e("ExoPlayback", "unregisterAudioNoisyReceiver: ", e);
            }
            mAudioNoisyReceiverRegistered = false;
        }
    }

    /**
     * 播放错误都归于这几类
     *
     * @param e 错误原因
     */
    private boolean isPlayFail(Exception e) {
        // Runs side effects for every error: it reports STATE_ERROR and clears mCurrentMediaId, so
        // replaying the same item counts as a change and rebuilds the source.
        boolean fail = false;
        if (mPlaybackCallback != null) {
            mPlaybackCallback.onPlaybackStatusChanged(PlaybackStateCompat.STATE_ERROR);
        }
        mCurrentMediaId = null;
        // Only these loader, file, network and key exceptions count as a play failure that
        // triggers the toast.
        if (e instanceof HttpDataSource.HttpDataSourceException || e instanceof FileNotFoundException
            || e instanceof FileDataSource.FileDataSourceException || e instanceof Loader.UnexpectedLoaderException
            || e instanceof InvalidKeyException) {
            fail = true;
        }
        return fail;
    }

    private void handlePlayMusicFail() {
        // Stops playback first, then picks the no-network message when the device is offline and
        // the generic failure message otherwise.
        mAudioPlayer.setPlayWhenReady(false);
        if (mContextWeakReference.get() != null) {
            if (NetWorkUtils.isNotConnect(mContextWeakReference.get())) {
                ToastUtils.toastCenterShort(mContextWeakReference.get(),
                    mContextWeakReference.get().getString(R.string.l_network_unavailable));
            } else {
                ToastUtils.toastCenterShort(mContextWeakReference.get(),
                    mContextWeakReference.get().getString(R.string.exo_play_back_play_music_fail));
            }
        }
    }
}
