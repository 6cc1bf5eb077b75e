/*
 * Checks the RECORD_AUDIO runtime permission; a null context counts as not granted.
 */
package com.ralmeren.widget.audiorecord;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class CheckAudioPermission {

    /**
     * Whether the app may record audio.
     */
    public static boolean isHasPermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
