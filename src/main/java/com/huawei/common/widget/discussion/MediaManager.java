/*
 * Plays one audio clip at a time through a shared static MediaPlayer, animating the ImageView that
 * started it and setting that view back to the still voice icon when playback is stopped, ends or
 * fails. Calling playSound on the view that is already playing stops it instead. Calling it on
 * another view restores the previous view's icon and starts the new stream. The player is created
 * lazily and reused through reset(); only release() frees it, and the next playSound then builds a
 * new one. Each stream is requested with the app cookie as a header and starts asynchronously once
 * it is prepared.
 */
package com.huawei.common.widget.discussion;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;

import com.huawei.common.base.R;
import com.huawei.common.base.proxy.CAppProxy;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * description 音频文件播放控制
 */
public class MediaManager {
    /**
     * Set only by pause() and cleared by resume(), so resume() does nothing unless pause()
     * actually paused a playing clip.
     */
    private static boolean isPause;
    private static MediaPlayer mediaPlayer;

    /**
     * Held weakly so this static field does not keep the view, and its screen, from being
     * collected; every use re-checks get() for null.
     */
    private static WeakReference<ImageView> audioImageView;

    public static void playSound(String uri, ImageView imageView) {
        // The previous view's icon is restored first, both when toggling off and when switching to
        // another view.
        if (audioImageView != null && audioImageView.get() != null) {
            audioImageView.get().setImageResource(R.drawable.voice);
            // The same view tapped while its clip plays acts as a stop button.
            if (isPlaying() && audioImageView.get().equals(imageView)) {
                reset();
                return;
            }
        }
        audioImageView = new WeakReference<>(imageView);
        if (audioImageView.get() != null) {
            audioImageView.get().setImageResource(R.drawable.play_sound_anim);
            // The cast relies on play_sound_anim being an animation-list drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) audioImageView.get().getDrawable();
            animationDrawable.start();
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Returning false makes MediaPlayer also call the completion listener, which restores
            // the icon after an error.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mp.reset();
                return false;
            });
        } else {
            // reset() returns the reused player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
        }

        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(mp -> {
                if (audioImageView != null && audioImageView.get() != null) {
                    audioImageView.get().setImageResource(R.drawable.voice);
                }
            });
            Uri mUri = Uri.parse(uri);
            // 設置音頻地址、開始緩衝
            mediaPlayer.setDataSource(CAppProxy.INSTANCE.getApplication(), mUri, getHeaders());
            // prepareAsync() buffers in the background; playback starts once preparation completes.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // The prepared listener is attached before prepareAsync so it cannot miss the prepared
            // event.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure stops the player and restores the icon instead of leaving the
            // animation running.
            reset();
        }
    }

    /** 暫停 */
    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    /** 繼續 */
    public static void resume() {
        if (mediaPlayer != null && isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    /** 釋放音頻資源 */
    public static void release() {
        if (mediaPlayer != null) {
            // Nulling the field after release makes the next playSound create a fresh player
            // rather than use a released one.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (audioImageView != null) {
            audioImageView = null;
        }
    }

    /** 停止播放 */
    public static void reset() {
        if (mediaPlayer != null) {
            // Stops without freeing the player, so playSound can reuse it.
            mediaPlayer.reset();
        }

        if (audioImageView != null && audioImageView.get() != null) {
            audioImageView.get().setImageResource(R.drawable.voice);
        }
    }

    public static boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    private static Map<String, String> getHeaders() {
        // The cookie is sent with the media request so that it carries the same session as the
        // app's other requests.
        String cookie = CAppProxy.environment.getCookie();
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        return headers;
    }
}
