package com.ralmeren.mexam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmeren.constants.BaseRouter;
import com.ralmeren.model.api.authentication.LoginAPI;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.soltenex.mobile.testing.AppDriver;

import java.util.ArrayList;
import java.util.List;

/** What the exam tests do beside AppDriver: the device's cameras and surfaces, text typed in fields, the answer card. */
final class ExamTesting {
    private ExamTesting() {
    }

    /** Signs the user in with the app's password log-in (the seed's password is the name + "-pass"). */
    static AppDriver signedIn(String user) {
        try {
            LoginAPI.getInstance().logInUsingEmail(user, user + "-pass");
        } catch (Exception e) {
            throw new AssertionError("log-in of " + user + " failed", e);
        }
        return new AppDriver();
    }

    /** Opens an exam's detail as the app's lists and scanned codes do (ARouter "/exam/ExamDetailActivity"). */
    static void showExamDetail(AppDriver app, String examId) {
        BaseRouter.showExamDetail(RuntimeEnvironment.getApplication(), examId);
        app.settle();
    }

    /** Opens an exam's records as My learning's exam list does. */
    static void showExamRecords(AppDriver app, String examId) {
        BaseRouter.showExamRecords(RuntimeEnvironment.getApplication(), examId);
        app.settle();
    }

    /** The device's cameras: a back one and a front one, mounted as phones have them. */
    static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * The preview surface comes up (the system's surfaceCreated, which Robolectric does not send), then the shutter
     * button is pressed.
     */
    static void takePicture(AppDriver app, int shutterId) {
        for (SurfaceView surface : AppDriver.views(app.current().getWindow().getDecorView(), SurfaceView.class)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        }
        app.settle();
        app.current().findViewById(shutterId).performClick();
        app.settle();
    }

    /** Types into a field of the dialog that shows. */
    static void typeInDialog(int fieldId, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
    }

    /** Types one text into each blank of the fill-in question that shows. */
    static void fillBlanks(AppDriver app, String... texts) {
        List<EditText> blanks = new ArrayList<>();
        for (EditText e : AppDriver.views(app.current().getWindow().getDecorView(), EditText.class)) {
            if (e.getId() == R.id.fill_edit) blanks.add(e);
        }
        if (blanks.size() != texts.length) throw new AssertionError(blanks.size() + " blanks show");
        for (int i = 0; i < texts.length; i++) blanks.get(i).setText(texts[i]);
        app.settle();
    }

    /** Taps the text in the popup window that shows (the answer card). */
    static void tapInPopup(AppDriver app, String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) throw new AssertionError("no popup shows");
        for (TextView v : AppDriver.views(popup.getContentView(), TextView.class)) {
            if (text.equals(String.valueOf(v.getText()).trim())) {
                v.performClick();
                app.settle();
                return;
            }
        }
        throw new AssertionError("the popup shows no \"" + text + "\"");
    }

}
