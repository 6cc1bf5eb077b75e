package com.huawei.common.widget.discussion.audio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Voice-note recorder: records AAC into a new file of the given folder.
 */
public class AudioManager {
    private static final String TAG = "AudioManager";

    private final String mDir;
    private MediaRecorder mMediaRecorder;
    private String mCurrentFilePath;
    private AudioStateListener mListener;

    public AudioManager(String dir) {
        mDir = dir;
    }

    public void setAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    /**
     * Drops the listener, so a recorder that outlives its view calls nobody.
     */
    public void releasListener() {
        mListener = null;
    }

    /**
     * Starts a recording in a new file; tells the listener once the recorder runs.
     */
    public void prepareAudio() {
        try {
            File dir = new File(mDir);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "cannot create " + mDir);
                return;
            }
            File file = new File(dir, UUID.randomUUID().toString() + ".aac");
            mCurrentFilePath = file.getAbsolutePath();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "prepareAudio failed", e);
            release();
        }
    }

    /**
     * Stops the recording and keeps its file.
     */
    public void release() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "stop without data", e);
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Stops the recording and deletes its file.
     */
    public void cancelAudio() {
        release();
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "cannot delete " + mCurrentFilePath);
            }
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
