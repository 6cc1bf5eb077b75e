/*
 * Chooses activity class names and a launcher URI scheme by asking CAppProxy whether the running
 * app is RalmeRen. getAudioPlayIntentProxy returns one audio-player class name for the current app
 * and download type. getAudioPlayingList returns all three names whichever app is running.
 */
package com.huawei.common.utils.router;

import com.huawei.common.base.proxy.CAppProxy;

import java.util.ArrayList;
import java.util.List;

public class CommonIntentProxy {

    /**
     * Each constant is the fully qualified class name of one of the three audio-player activities.
     */
    private static final String EARLYBUS_ACTION_AUDIO_PLAY = "com.huawei.it.ralmeren.earlybus.playing.CoursePlayingActivity";
    private static final String ILEARNING_ACTION_AUDIO_PLAY = "com.huawei.ralmeren.audio.play.AudioCoursePlayActivity";
    private static final String RALMEREN_ACTION_AUDIO_PLAY = "org.soltenex.mobile.view.business.audio.AudioCoursePlayActivity";

    /**
     * In the RalmeRen app downloadType is ignored. Otherwise only "early_bus" picks the
     * early-bus player; any other value, including null, gives the iLearning player.
     */
    public static String getAudioPlayIntentProxy(String downloadType) {
        if (CAppProxy.INSTANCE.isRalmeRen()) {
            return RALMEREN_ACTION_AUDIO_PLAY;
        } else {
            if ("early_bus".equals(downloadType)) {
                return EARLYBUS_ACTION_AUDIO_PLAY;
            } else {
                return ILEARNING_ACTION_AUDIO_PLAY;
            }
        }
    }

    public static List<String> getAudioPlayingList() {
        // Builds a new list on each call, so a caller that changes it affects no other caller.
        List<String> list = new ArrayList<>();
        list.add(ILEARNING_ACTION_AUDIO_PLAY);
        list.add(RALMEREN_ACTION_AUDIO_PLAY);
        list.add(EARLYBUS_ACTION_AUDIO_PLAY);
        return list;
    }

    public static String getLauncherScheme() {
        // Uses the same app check as getAudioPlayIntentProxy to pick between two fixed scheme
        // strings.
        if (CAppProxy.INSTANCE.isRalmeRen()) {
            return "openilearningx://ralmeren.example";
        } else {
            return "openilearning://ilearning.example";
        }
    }
}
