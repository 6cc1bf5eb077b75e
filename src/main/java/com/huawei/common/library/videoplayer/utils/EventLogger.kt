package com.huawei.common.library.videoplayer.utils

import android.util.Log
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

/**
 * Logs the player's events for debugging; it changes nothing.
 */
class EventLogger(private val trackSelector: DefaultTrackSelector) : Player.EventListener {

    private val startTimeMs = System.currentTimeMillis()

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.d(TAG, "state [${sessionTime()}, $playWhenReady, ${stateString(playbackState)}]")
    }

    override fun onPositionDiscontinuity(reason: Int) {
        Log.d(TAG, "positionDiscontinuity [${sessionTime()}, $reason]")
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        Log.d(TAG, "playbackParameters [speed=${playbackParameters.speed}, pitch=${playbackParameters.pitch}]")
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        Log.e(TAG, "playerFailed [${sessionTime()}]", error)
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        if (mappedTrackInfo == null) {
            Log.d(TAG, "tracks []")
            return
        }
        Log.d(TAG, "tracks [renderers=${mappedTrackInfo.rendererCount}, groups=${trackGroups.length}]")
    }

    override fun onSeekProcessed() {
        Log.d(TAG, "seekProcessed [${sessionTime()}]")
    }

    private fun sessionTime(): String = String.format("%.2f", (System.currentTimeMillis() - startTimeMs) / 1000f)

    private fun stateString(state: Int): String = when (state) {
        Player.STATE_BUFFERING -> "B"
        Player.STATE_ENDED -> "E"
        Player.STATE_IDLE -> "I"
        Player.STATE_READY -> "R"
        else -> "?"
    }

    companion object {
        private const val TAG = "EventLogger"
    }
}
