/*
 * Shows an AudioRecordView centered in a dimmed popup and passes the caller's finish callback on
 * to it. The base constructor calls getContentView, which inflates the layout and fills rootView
 * and audioRecordView, so the constructor body here can already use both. On dismissal, the base
 * class restores the window brightness and then the optional PopWindowListener is notified.
 * stopAudioRecord and releaseAudioManager hand clean-up on to the recording view.
 */
package com.huawei.common.widget.discussion.audio;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.common.base.R;

/**
 * 录音弹框
 */
public class AudioRecordPopupWindow extends TransparentBlackBackgroundPopupWindow {

    /**
     * Set during super(activity) by getContentView; these fields have no initializers, so the
     * values survive after the base constructor returns.
     */
    private AudioRecordView audioRecordView;
    private View rootView;
    private PopWindowListener popWindowListener;

    public void setPopWindowListener(PopWindowListener popWindowListener) {
        this.popWindowListener = popWindowListener;
    }

    public AudioRecordPopupWindow(Activity activity, AudioFinishedListener audioFinishedListener) {
        super(activity);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.audio_record_popup_window_aim);
        audioRecordView.setAudioFinishedListener(audioFinishedListener);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        setFocusable(false);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key, both press and release, so it never reaches the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View getContentView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.layout_audio_record_popup_window, null, false);
        audioRecordView = rootView.findViewById(R.id.audio_record_view);
        return rootView;
    }

    @Override
    public void showAtLocation(View parent) {
        audioRecordView.setARVisible();
        super.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (popWindowListener != null) {
            popWindowListener.onDismiss();
        }
    }

    public void stopAudioRecord() {
        // Cancels the recording only when the view's state equals STATE_RECORDING or
        // MSG_AUDIO_PREPARED; the view state is reset in every case.
        if (audioRecordView.getmCurState() == AudioRecordView.STATE_RECORDING || audioRecordView.getmCurState() == AudioRecordView.MSG_AUDIO_PREPARED) {
            audioRecordView.resetAudio();
        }
        audioRecordView.releaseAudioResource();
    }

    public void releaseAudioManager() {
        audioRecordView.releasAudioManager();
    }
}
