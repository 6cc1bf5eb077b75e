package com.huawei.common.library.audio.playback;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Contract between the music service and a player implementation.
 */
public interface Playback {

    void start();

    /**
     * The ExoPlayback implementation does not read notifyListeners.
     */
    void stop(boolean notifyListeners);

    /**
     * Queries the underlying source for a last known position in stream.
     */
    void updateLastKnownStreamPosition();

    /**
     * @return pos in the stream (milliseconds from beginning of the stream)
     * we're currently at.
     */
    long getCurrentStreamPosition();

    /**
     * Sets the mediaId of the current media.
     */
    void setCurrentMediaId(String mediaId);

    /**
     * @return mediaId that contains the
     * current media we are at (within the queue).
     */
    String getCurrentMediaId();

    /**
     * @return positionMediaUrl 正在播放的音频的地址
     */
    String getPlayingAudioUrl();

    /**
     * In milliseconds. ExoPlayback returns 0 while the duration is unknown.
     */
    long getDuration();

    /**
     * @return One of the values in {@link android.support.v4.media.session.PlaybackStateCompat}.STATE_
     */
    int getState();

    /**
     * @return True if the playback is active (playing or about being
     * ready / play); False otherwise.
     */
    boolean isConnected();

    /**
     * @return True if the playback is playing something. False otherwise.
     */
    boolean isPlaying();

    /**
     * Set the latest playback state as determined by the caller.
     */
    void setState(int newState);

    /**
     * @return true if playback was started; false if the item is already playing.
     */
    boolean play(MediaSessionCompat.QueueItem item);

    /**
     * Position in milliseconds from the start of the stream, the same unit as
     * getCurrentStreamPosition.
     */
    void seekTo(long position);

    void pause();

    /**
     * @param callback Callback used to inform the service about playback
     *                 progress, as well as the state of playback to be updated in {@link android.support.v4.media.session.PlaybackStateCompat}.
     */
    void setCallback(Callback callback);

    /**
     * ExoPlayback invokes these from its player listener and its error handling.
     * onPlaybackStatusChanged carries PlaybackStateCompat states, including STATE_ERROR.
     */
    interface Callback {
        /**
         * On current music completed.
         */
        void onCompletion();

        /**
         * On Playback status changed
         * Implementations can use this callback to update
         * playback state on the media sessions.
         *
         * @param state current state of player
         */
        void onPlaybackStatusChanged(int state);

        /**
         * @param error to be added to the PlaybackState
         */
        void onError(String error);

        /**
         * @param duration duration of the loaded media
         */
        void onLoadComplete(long duration);

        /**
         * On player stop
         */
        void onStop();

        /**
         * 根据当前callback获取对应的播放队列唯一标识
         *
         * @return String 当前播放队列的id
         */
        String getPlayingQueueId();
    }
}
