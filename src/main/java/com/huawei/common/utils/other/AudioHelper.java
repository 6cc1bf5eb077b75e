/*
 * Requests and abandons music-stream audio focus through the system AudioManager for a
 * caller-supplied listener. pauseMusic requests focus, while playMusic and releaseAudioManager
 * both abandon it, so the listener given to pauseMusic must also be passed to release it.
 */
package com.huawei.common.utils.other;

import android.content.Context;
import android.media.AudioManager;

public class AudioHelper {
    /**
     * Asks for long-term AUDIOFOCUS_GAIN on STREAM_MUSIC. The int result of requestAudioFocus is
     * not returned, so callers cannot see whether focus was granted.
     */
    public static void pauseMusic(Context context, AudioManager.OnAudioFocusChangeListener afChangeListener) {
        // 获得焦点 AudioManager.AUDIOFOCUS_GAIN
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for playback
        audioManager.requestAudioFocus(afChangeListener, // 该监听监听音频焦点状况
                AudioManager.STREAM_MUSIC, // 将要播放音乐 音频
                AudioManager.AUDIOFOCUS_GAIN); // 请求获得音频焦点
    }

    public static void playMusic(Context context, AudioManager.OnAudioFocusChangeListener afChangeListener) {
        // 释放音频焦点
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Abandoning focus lets apps that lost it resume.
        audioManager.abandonAudioFocus(afChangeListener);
    }

    public static void releaseAudioManager(Context context, AudioManager.OnAudioFocusChangeListener afChangeListener) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        //释放音乐焦点
        audioManager.abandonAudioFocus(afChangeListener);
    }
}
