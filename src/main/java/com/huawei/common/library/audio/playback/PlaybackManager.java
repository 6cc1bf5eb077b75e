/*
 * Links a Playback engine to a QueueManager on behalf of a media session. Session controls such as
 * play, skip, seek and custom commands move the queue position and then call handlePlayRequest.
 * That method saves the outgoing track's position, loads the stored position for the new track and
 * starts playback there. Playback reports back through Playback.Callback, and most state changes
 * go through updatePlaybackState, which saves the position, sends analytics events and passes a
 * built PlaybackStateCompat to the PlaybackServiceCallback. mCurrentPlayQueueId and
 * mCurrentPlayMusicId hold the last started track and are read by the save and report paths. Call
 * clear to release the position proxy.
 */
package com.huawei.common.library.audio.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.proxy.CEdxCourseCache;
import com.huawei.common.base.service.CAnalyticsApi;
import com.huawei.common.business.analytic.EdxAnalytics;
import com.huawei.common.library.audio.util.AudioEntityFactory;
import com.huawei.common.library.audio.util.AudioEntityVersion22Compat;
import com.huawei.common.library.audio.widget.AudioTimerConfig;
import com.huawei.common.library.db.entity.XiMaRecord;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.rxjava.SimpleObserver;

import java.util.ArrayList;
import java.util.List;

public class PlaybackManager implements Playback.Callback {

    /**
     * 最大支持的音频bundle获取数量
     */
    public static final int MAX_BUNDLE_AUDIO_COUNT = 200;
    public static final int UNKNOWN_DEFAULT_INDEX = -1;
    /**
     * Of the command names below, onCommand handles the update-queue, show-UI, duration and both
     * auto-play commands; the two source names and the course-type name are not matched there.
     */
    public static final String COMMAND_UPDATE_MEDIA_QUEUE = "command_update_media_queue";
    public static final String COMMAND_SHOW_MEDIA_PLAY_UI = "command_show_media_play_ui";
    public static final String COMMAND_UPDATE_DURATION = "duration_update";
    public static final String COMMAND_AUTO_PLAY_ENABLED = "auto_play_enabled";
    public static final String COMMAND_AUTO_PLAY_DISABLED = "auto_play_disabled";

    public static final String COMMAND_FROM_AUDIO_COMMON = "from_audio_common";
    public static final String COMMAND_FROM_AUDIO_COURSE = "from_audio_course";
    public static final String COMMAND_SET_COURSE_TYPE = "set_course_type";

    /**
     * Bundle keys read by onCommand for the update-queue and show-UI commands; the plain queue,
     * size and default-index keys are not read in this class.
     */
    public static final String EXTRA_NEW_MEDIA_QUEUE = "new_queue";
    public static final String EXTRA_NEW_MEDIA_QUEUE_ID = "new_queue_id";
    public static final String EXTRA_NEW_MEDIA_QUEUE_TITLE = "new_queue_title";
    public static final String EXTRA_NEW_MEDIA_QUEUE_ICON = "new_queue_icon";
    public static final String EXTRA_NEW_MEDIA_QUEUE_SIZE = "new_queue_size";
    public static final String EXTRA_NEW_MEDIA_QUEUE_INDEX = "new_queue_index";
    public static final String EXTRA_OPEN_PLAY_UI = "open_play_ui";
    public static final String EXTRA_NEW_MEDIA_DEFAULT_INDEX = "new_queue_default_index";
    public static final String EXTRA_NEW_MEDIA_QUEUE_VERSION22 = "new_queue_version22";

    private final QueueManager mQueueManager;
    private final Playback mPlayback;
    private final PlaybackServiceCallback mPlaybackServiceCallback;
    private final PlayPositionProxy mPositionProxy;

    /**
     * When true, onCompletion advances to the next queue item. It starts true and is toggled only
     * by the two auto-play commands.
     */
    private boolean mAutoPlayNext = true;
    private final MediaSessionCallback mMediaSessionCallback = new MediaSessionCallback();

    /**
     * Id of the track last started by handlePlayRequest, compared with the queue's current id to
     * detect a track switch. onStop sets it to null, so a later play does not save a position for
     * the stopped track.
     */
    private String mCurrentPlayMusicId;
    private String mCurrentPlayQueueId;
    /**
     * Title cached at play time so onStop can report it after the queue may have changed.
     */
    private CharSequence mCurrentPlayMusicTitle;

    /**
     * Set through setCourseType; it is passed into setPlayingQueue and selects the XiMaRecord save
     * path in handlePlayRequest.
     */
    private String mCourseType;

    /**
     * Implemented by the host to receive start, stop, state, duration, load and show-UI events;
     * the two progress-schedule methods are not called from this class.
     */
    public interface PlaybackServiceCallback {
        /**
         * 播放音频时回调.
         */
        void onPlaybackStart();

        /**
         * 播放状态更新回调.
         *
         * @param newState 新的播放状态
         */
        void onPlaybackStateUpdated(PlaybackStateCompat newState);

        /**
         * 播放音频暂停/停止时回调.
         */
        void onPlaybackStop();

        /**
         * 音频时长就绪回调
         */
        void onDurationReady(long duration);

        /**
         * 展示 音频播放界面
         *
         * @param audioCommand 扩展信息
         */
        void onShowMediaPlayUI(String audioCommand);

        Context getContext();

        /**
         * 音频加载完毕回调
         *
         * @param duration 音频时长
         */
        void onLoadComplete(long duration);

        /**
         * 开启秒数刷新轮询
         */
        void startProgressSchedule();

        /**
         * 停止秒数刷新轮询
         */
        void stopProgressSchedule();
    }

    /**
     * Registers this manager as the playback callback, so status changes, completion, errors, load
     * and stop events come back here. Each manager creates its own PlayPositionProxy.
     */
    public PlaybackManager(Playback playback, QueueManager queueManager,
                           PlaybackServiceCallback callback) {
        mPositionProxy = new PlayPositionProxy();
        mPlayback = playback;
        mPlayback.setCallback(this);
        mQueueManager = queueManager;
        mPlaybackServiceCallback = callback;
    }

    /**
     * Only closes the position proxy and does not stop playback, so stop first if audio should
     * end.
     */
    public void clear() {
        if (mPositionProxy != null) {
            mPositionProxy.close();
        }
    }

    // Called when playback of the current queue item is requested
    private void handlePlayRequest() {
        // With no current queue item there is nothing to play; the cached ids and title stay
        // unchanged.
        if (mQueueManager.getCurrentMusic() == null) {
            return;
        }
        // A switch is detected only when a previous track exists and differs from the queue's
        // current one. For example, previous "a" with the queue now at "b" saves a's position and
        // tracks a move from a to b; replaying "a" saves nothing.
        boolean isNotEmpty = EmptyHelper.isNotEmpty(mCurrentPlayMusicId);
        if (isNotEmpty && !TextUtils.equals(mCurrentPlayMusicId, mQueueManager.getCurrentMusicId())) {

            if (mPlaybackServiceCallback != null) {
                // 切换音频,保存上一首的播放进度
                saveLastPlayPosition(false);
            }
            // Runs before the fields below are overwritten, because this call and
            // saveLastPlayPosition both need the previous queue and track ids.
            mPositionProxy.trackGotoPositionEvent(mCurrentPlayQueueId, mCurrentPlayMusicId,
                    mQueueManager.getCurrentMusicId());
        }

        // The cached ids now point at the new track, which startPlay, the analytics call and the
        // record saves all read.
        mCurrentPlayQueueId = mQueueManager.getPlayingQueueId();
        mCurrentPlayMusicId = mQueueManager.getCurrentMusicId();
        mCurrentPlayMusicTitle =
                mQueueManager.getCurrentMusic().getDescription().getTitle();

        if (mPlaybackServiceCallback != null) {
            mPlaybackServiceCallback.onPlaybackStart();
        }
        // Playback starts asynchronously, once the stored position has been looked up.
        startPlay();

        if (shouldRecordAudioPlayEvent()) {
            EdxAnalytics.trackCurrentBlockId(mCurrentPlayQueueId, mCurrentPlayMusicId);
        }

        // A learning record is written only when both the queue id and the track id are non-empty.
        if (EmptyHelper.isNotEmpty(mCurrentPlayMusicId) && EmptyHelper.isNotEmpty(mCurrentPlayQueueId)) {
            mPositionProxy.saveLearningRecordCoroutine(mCurrentPlayQueueId, mCurrentPlayMusicId);

            if (TextUtils.equals(mCourseType, "ximalaya")) {
                // Built from the queue manager's current values, which after the update above
                // describe the same track as the cached ids.
                XiMaRecord xiMaRecord = XiMaRecord.create(mQueueManager.getPlayingQueueId(),
                        mQueueManager.getPlayingQueueTitle(),
                        mQueueManager.getPlayingQueueIcon(),
                        mQueueManager.getCurrentMusicId(),
                        mQueueManager.getCurrentMusicName(),
                        mQueueManager.getCurrentMusicUrl(),
                        mQueueManager.getCurrentMusicDuration(),
                        mQueueManager.getCurrentMusicQueueId().intValue());
                mPositionProxy.saveXiMaPlayRecord(xiMaRecord);
            }
        }
    }

    /**
     * 读取已保存的播放位置后开始播放
     */
    private void startPlay() {
        // Captures the id at request time. The position lookup may return after another track has
        // started, and a stale result is then dropped rather than playing or seeking the wrong
        // item.
        String cacheMusicId = mCurrentPlayMusicId;
        mPositionProxy.getPlayPosition(mCurrentPlayQueueId, mCurrentPlayMusicId, position -> {
            if (!TextUtils.equals(cacheMusicId, mCurrentPlayMusicId)) {
                return;
            }
            // Seeks only after play reports success. On failure the current playback state is
            // published with no error message.
            if (mPlayback.play(mQueueManager.getCurrentMusic())) {
                mPlayback.seekTo(position);
            } else {
                updatePlaybackState(null);
            }
        });
    }

    /**
     * Stores the current position, or 0 when the stream position has reached the duration or
     * isFinish is set, so a finished track starts again from the beginning. Example: duration
     * 180000 ms at position 180000 stores 0; at position 60000 it stores 60000.
     */
    private void saveLastPlayPosition(boolean isFinish) {
        boolean isPlayComplete =
                (mPlayback.getCurrentStreamPosition() >= mPlayback.getDuration());
        long position = isPlayComplete ? 0L : mPlayback.getCurrentStreamPosition();
        if (isFinish) {
            position = 0L;
        }
        mPositionProxy.savePlayPosition(mCurrentPlayQueueId, mCurrentPlayMusicId, position);
    }

    /**
     * Does nothing if playback is not playing, and publishes no state itself.
     */
    public void handlePauseRequest() {
        if (mPlayback.isPlaying()) {
            mPlayback.pause();
        }
    }

    /**
     * Stops via stop(true) and then publishes state. A non-null withError turns the published
     * state into STATE_ERROR with that message.
     */
    public void handleStopRequest(String withError) {
        if (mPlayback != null) {
            mPlayback.stop(true);
        }
        updatePlaybackState(withError);
    }

    public void updatePlaybackState(String error) {
        // Position stays PLAYBACK_POSITION_UNKNOWN unless the playback reports itself connected.
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (mPlayback != null && mPlayback.isConnected()) {
            position = mPlayback.getCurrentStreamPosition();
        }

        PlaybackStateCompat.Builder stateBuilder =
                new PlaybackStateCompat.Builder().setActions(getAvailableActions());

        // The state comes from the playback engine; an error message below overrides it.
        int state = mPlayback.getState();


        // If there is an error message, send it to the playback state:
        if (error != null) {
            // Error states are really only supposed to be used for errors that cause playback to
            // stop unexpectedly and persist until the user takes action to fix it.
            stateBuilder.setErrorMessage(error);
            state = PlaybackStateCompat.STATE_ERROR;
        }
        MediaSessionCompat.QueueItem currentMusic = mQueueManager.getCurrentMusic();
        // While buffering, if the current item's extras are missing or hold a duration of 0, the
        // engine's duration is forwarded. Items built by buildQueueItemVersion22 always carry
        // mResourceTime, so only those with 0 trigger this.
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            if (currentMusic != null && (currentMusic.getDescription().getExtras() == null
                    || currentMusic.getDescription().getExtras().getLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0) == 0)) {
                if (mPlaybackServiceCallback != null) {
                    mPlaybackServiceCallback.onDurationReady(mPlayback.getDuration());
                }
            }
            if (shouldRecordAudioPlayEvent()) {
                // Analytics positions come from the ExoPlayback singleton in whole seconds; for
                // example, 65432 ms is reported as 65.
                EdxAnalytics.trackAudioLoadEvent(mQueueManager.getPlayingQueueId(), mQueueManager.getCurrentMusicId(),
                        ExoPlayback.getInstance().getPlayingAudioUrl(), ExoPlayback.getInstance().getCurrentStreamPosition() / 1000);
            }
        } else if (state == PlaybackStateCompat.STATE_PLAYING) {
            // Playing, paused and error transitions each save the position, so a later play of
            // this track resumes near here.
            saveLastPlayPosition(false);
            if (shouldRecordAudioPlayEvent()) {
                EdxAnalytics.trackAudioPlayEvent(mQueueManager.getPlayingQueueId(), mQueueManager.getCurrentMusicId(),
                        ExoPlayback.getInstance().getPlayingAudioUrl(), ExoPlayback.getInstance().getCurrentStreamPosition() / 1000);
            }
        } else if (state == PlaybackStateCompat.STATE_PAUSED) {
            saveLastPlayPosition(false);
            if (shouldRecordAudioPlayEvent()) {
                EdxAnalytics.trackAudioPauseEvent(mQueueManager.getPlayingQueueId(), mQueueManager.getCurrentMusicId(),
                        ExoPlayback.getInstance().getPlayingAudioUrl(), ExoPlayback.getInstance().getCurrentStreamPosition() / 1000);
            }
        } else if (state == PlaybackStateCompat.STATE_ERROR) {
            saveLastPlayPosition(false);
        } else if (state == PlaybackStateCompat.STATE_STOPPED) {
            if (shouldRecordAudioPlayEvent()) {
                // 停止时上报一次当前播放位置
                EdxAnalytics.trackAudioStopEvent(mQueueManager.getPlayingQueueId(), mQueueManager.getCurrentMusicId(),
                        ExoPlayback.getInstance().getPlayingAudioUrl(), ExoPlayback.getInstance().getCurrentStreamPosition() / 1000);
            }
        }

        // Speed 1.0 with an elapsedRealtime timestamp lets session controllers extrapolate
        // progress between updates.
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());

        if (currentMusic != null) {
            // Marks which queue item is active for session controllers.
            stateBuilder.setActiveQueueItemId(currentMusic.getQueueId());
        }

        if (mPlaybackServiceCallback != null) {
            mPlaybackServiceCallback.onPlaybackStateUpdated(stateBuilder.build());
        }
    }

    private long getAvailableActions() {
        // Play/pause, play from media id, play from search and skip next/previous are always
        // offered. Seek and skip-to-queue-item are not in this mask even though the callback
        // handles them.
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        // Adds exactly one of PAUSE or PLAY, depending on whether the engine is playing.
        if (mPlayback.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        return actions;
    }

    public MediaSessionCallback getMediaSessionCallback() {
        return mMediaSessionCallback;
    }

    public Playback getPlayback() {
        return mPlayback;
    }

    public void setCourseType(String courseType) {
        mCourseType = courseType;
    }

    /**
     * Turns media session transport controls and custom commands into queue moves and play, pause,
     * seek or stop requests on the outer manager.
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {

        MediaSessionCallback() {
        }

        @Override
        public void onPlay() {
            handlePlayRequest();
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            // Selecting the item already current returns early, so it does not restart or save its
            // position.
            if (mQueueManager.getCurrentMusic().getQueueId() == queueId) {
                return;
            }

            mQueueManager.setCurrentQueueItem(queueId);
            handlePlayRequest();
        }

        @Override
        public void onSeekTo(long position) {
            if (shouldRecordAudioPlayEvent()) {
                // Sends both the current position and the target position in seconds before the
                // seek is applied.
                EdxAnalytics.trackAudioSeekEvent(mQueueManager.getPlayingQueueId(), mQueueManager.getCurrentMusicId(),
                        ExoPlayback.getInstance().getPlayingAudioUrl(), ExoPlayback.getInstance().getCurrentStreamPosition() / 1000,
                        position / 1000);
            }
            mPlayback.seekTo((int) position);
        }

        @Override
        public void onSkipToNext() {
            // On a queue of zero or one items, next does nothing. A failed skip stops playback and
            // publishes STATE_ERROR with "Cannot skip".
            if (mQueueManager.getPlayingQueue().size() > 1) {
                if (mQueueManager.skipQueuePosition(1)) {
                    handlePlayRequest();
                } else {
                    handleStopRequest("Cannot skip");
                }
            }
        }

        @Override
        public void onSkipToPrevious() {
            // Same rules as onSkipToNext, moving one item back.
            if (mQueueManager.getPlayingQueue().size() > 1) {
                if (mQueueManager.skipQueuePosition(-1)) {
                    handlePlayRequest();
                } else {
                    handleStopRequest("Cannot skip");
                }
            }
        }

        @Override
        public void onStop() {
            handleStopRequest(null);
        }

        @Override
        public void onPause() {
            handlePauseRequest();
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            if (COMMAND_UPDATE_MEDIA_QUEUE.equals(command)) {
                // Sets the class loader so the parcelable audio list in the bundle can be
                // unmarshalled.
                extras.setClassLoader(getClass().getClassLoader());
                String queueId = extras.getString(EXTRA_NEW_MEDIA_QUEUE_ID);
                String queueTitle = extras.getString(EXTRA_NEW_MEDIA_QUEUE_TITLE);
                String queueIcon = extras.getString(EXTRA_NEW_MEDIA_QUEUE_ICON);
                // A negative index keeps the queue manager's current index. A missing key reads as
                // 0, which starts from the first item.
                int queueIndex = extras.getInt(EXTRA_NEW_MEDIA_QUEUE_INDEX);
                if (queueIndex < 0) {
                    queueIndex = mQueueManager.getCurrentIndex();
                }
                ArrayList<AudioEntityVersion22Compat> newPlayAudioSources = extras.getParcelableArrayList(EXTRA_NEW_MEDIA_QUEUE_VERSION22);
                // When the bundle carries no audio list, the cached course audio list for queueId
                // is used, and failing that the queue is replaced with an empty list.
                if (newPlayAudioSources == null || newPlayAudioSources.size() == 0) {
                    List<QueueItem> audioList = CEdxCourseCache.INSTANCE.getCourseAudioListByCourseId(queueId);
                    if (audioList != null && audioList.size() > 0) {
                        newPlayAudioSources = AudioEntityFactory.buildForApi22(audioList);
                    } else {
                        newPlayAudioSources = new ArrayList<>();
                    }
                }
                // The queue is replaced, then the index is set, then play is requested; with an
                // empty queue handlePlayRequest returns at its first check.
                mQueueManager.setPlayingQueue(queueId, queueTitle, queueIcon,
                        buildQueueItemVersion22(newPlayAudioSources), mCourseType);
                mQueueManager.setCurrentQueueIndex(queueIndex);
                handlePlayRequest();
            } else if (COMMAND_SHOW_MEDIA_PLAY_UI.equals(command)) {
                if (mPlaybackServiceCallback != null) {
                    // A null bundle yields an empty command string instead of reading a key.
                    String audioCommand = (extras != null) ? extras.getString(EXTRA_OPEN_PLAY_UI) : "";
                    mPlaybackServiceCallback.onShowMediaPlayUI(audioCommand);
                }
            } else if (COMMAND_UPDATE_DURATION.equals(command)) {
                if (mPlaybackServiceCallback != null) {
                    // Re-sends the engine's current duration on request, whatever the current
                    // playback state is.
                    mPlaybackServiceCallback.onDurationReady(mPlayback.getDuration());
                }
            } else if (COMMAND_AUTO_PLAY_ENABLED.equals(command)) {
                mAutoPlayNext = true;
            } else if (COMMAND_AUTO_PLAY_DISABLED.equals(command)) {
                mAutoPlayNext = false;
            }
        }

        /**
         * Builds one QueueItem per entity. A null URI is parsed as an empty string, the duration
         * goes into extras under METADATA_KEY_DURATION for the buffering check in
         * updatePlaybackState, the media id is the string form of mMediaId, and the queue id is
         * mQueueId.
         */
        private List<QueueItem> buildQueueItemVersion22(ArrayList<AudioEntityVersion22Compat> list) {
            List<QueueItem> result = new ArrayList<>(list.size());
            for (AudioEntityVersion22Compat item : list) {
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                builder.setTitle(item.mTitle);
                builder.setMediaUri(Uri.parse(item.mMediaUri == null ? "" : item.mMediaUri));
                Bundle bundle = new Bundle();
                bundle.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.mResourceTime);
                builder.setExtras(bundle);
                builder.setMediaId(String.valueOf(item.mMediaId));
                QueueItem mQueueItem = new QueueItem(builder.build(), item.mQueueId);
                result.add(mQueueItem);
            }
            return result;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 音频播放监听回调
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onCompletion() {
        // The media player finished playing the current song, so we go ahead and start the next.
        saveLastPlayPosition(true);
        // The finished track has already been saved at position 0. The close-after-current timer
        // takes priority: it stops playback and ends the timer schedule. Otherwise the queue
        // advances when auto-play is on and a next item exists, and in every other case playback
        // stops.
        if (AudioTimerConfig.INSTANCE.isCloseAfterCurrentAudio(mPlaybackServiceCallback.getContext())) {
            handleStopRequest(null);
            AudioTimerConfig.INSTANCE.finishAudioSchedule(mPlaybackServiceCallback.getContext());
        } else if (mAutoPlayNext && mQueueManager.skipQueuePosition(1)) {
            handlePlayRequest();
        } else {
            // If skipping was not possible, we stop and release the resources:
            handleStopRequest(null);
        }
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        // The state argument is ignored; updatePlaybackState reads the state from the engine
        // itself.
        updatePlaybackState(null);
    }

    @Override
    public void onError(String error) {
        // Publishes STATE_ERROR with this message and also saves the current position.
        updatePlaybackState(error);
    }


    ///////////////////////////////////////////////////////////////////////////
    //更新服务播放进度
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onLoadComplete(long duration) {
        // Passes the loaded duration straight to the host.
        if (mPlaybackServiceCallback != null) {
            mPlaybackServiceCallback.onLoadComplete(duration);
        }
    }

    @Override
    public void onStop() {
        // Saves and reports only when a track has been started and not yet reported. Clearing the
        // id afterwards means a repeated onStop without a new play saves and reports nothing.
        if (mPlaybackServiceCallback != null && mCurrentPlayMusicTitle != null
                && EmptyHelper.isNotEmpty(mCurrentPlayMusicId)) {
            saveLastPlayPosition(false);
            // Reporting is skipped when CAppProxy.INSTANCE.isRalmeRen() is true. Progress is sent
            // in whole seconds and the response body is ignored.
            if (!CAppProxy.INSTANCE.isRalmeRen()) {
                long progressSecond = mPlayback.getCurrentStreamPosition() / 1000;
                CAnalyticsApi.INSTANCE.postAudioPlayTime(mQueueManager.getPlayingQueueId(), mQueueManager.getPlayingQueueTitle(), mCurrentPlayMusicId, mCurrentPlayMusicTitle.toString(), progressSecond).subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onNext(String body) {
                        super.onNext(body);
                        // ignore it.
                        // don't response anything.
                    }
                });
            }
            this.mCurrentPlayMusicId = null;
        }
        // The host is told playback stopped whether or not anything was reported.
        if (mPlaybackServiceCallback != null) {
            mPlaybackServiceCallback.onPlaybackStop();
        }
    }

    @Override
    public String getPlayingQueueId() {
        return mCurrentPlayQueueId;
    }

    /**
     * 上报喜马拉雅学习时长
     */
    public void reportXiMaLearningDuration(long duration) {
        // Uses the queue manager's playing queue id rather than the cached queue id.
        mPositionProxy.reportLearningDuration(mQueueManager.getPlayingQueueId(), duration);
    }

    /**
     * Analytics events are sent only for queue ids containing "course-v1", and only while the
     * ExoPlayback singleton reports a non-negative stream position.
     */
    private boolean shouldRecordAudioPlayEvent() {
        return mQueueManager != null && EmptyHelper.isNotEmpty(mQueueManager.getPlayingQueueId())
                && mQueueManager.getPlayingQueueId().contains("course-v1")
                && ExoPlayback.getInstance().getCurrentStreamPosition() >= 0;
    }
}
