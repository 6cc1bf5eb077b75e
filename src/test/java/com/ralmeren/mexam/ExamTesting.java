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

import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.soltenex.mobile.testing.AppDriver;

import java.util.ArrayList;
import java.util.List;

/** What the exam tests do beside AppDriver: tabs, the device's cameras and surfaces, text typed in fields, the answer card. */
final class ExamTesting {
    private ExamTesting() {
    }

    /** Selects the tab with the given title (the bottom bar's, or a pager's tabs), as a tap on it does. */
    static void tapTab(AppDriver app, String title) {
        for (TabLayout tabs : AppDriver.views(app.current().getWindow().getDecorView(), TabLayout.class)) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                View custom = tab.getCustomView();
                TextView text = custom == null ? null : AppDriver.views(custom, TextView.class).get(0);
                if (title.equals(String.valueOf(text == null ? tab.getText() : text.getText()))) {
                    tab.view.performClick();
                    app.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no tab \"" + title + "\" shows");
    }

    /** Taps the last shown view with the text (Home's pages all stay laid out, the current one after Home). */
    static void tapLast(AppDriver app, String text) {
        TextView last = null;
        for (TextView v : AppDriver.views(app.current().getWindow().getDecorView(), TextView.class)) {
            if (text.equals(String.valueOf(v.getText()).trim())) last = v;
        }
        if (last == null) throw new AssertionError("nothing shows \"" + text + "\"");
        View v = last;
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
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
