/*
 * Extension checks that group PlaybackStateCompat states. Buffering counts as playing, while none,
 * paused and stopped count as not playing; isWorking matches none, paused or playing.
 */
package com.huawei.common.library.audio.util

import android.support.v4.media.session.PlaybackStateCompat

fun PlaybackStateCompat.isPlaying(): Boolean =
    this.state == PlaybackStateCompat.STATE_BUFFERING || this.state == PlaybackStateCompat.STATE_PLAYING


fun PlaybackStateCompat.isNotPlaying() =
    this.state == PlaybackStateCompat.STATE_NONE || this.state == PlaybackStateCompat.STATE_PAUSED || this.state == PlaybackStateCompat.STATE_STOPPED


fun PlaybackStateCompat.isWorking() =
    this.state == PlaybackStateCompat.STATE_NONE || this.state == PlaybackStateCompat.STATE_PAUSED || this.state == PlaybackStateCompat.STATE_PLAYING
