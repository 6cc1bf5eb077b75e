/*
 * Runs ExamSwitchScreenMonitor on a bare AppCompatActivity built by Robolectric, with a limit of
 * two switches and force-submit as its action. A recording listener turns each callback into a
 * string in events, so the test can compare their order. Each leave sends the close-system-dialogs
 * broadcast with a reason, then takes the activity through pause, stop, restart and resume. The
 * monitor must observe the lifecycle and be configured before controller.setup(), so it sees the
 * activity from creation on.
 */
package com.huawei.common.business.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.huawei.common.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The exam's app-switch count: leaving by the home key or the recent-apps key counts once per pause, other system
 * dialogs do not; the count is kept per exam and user, shown in an alert on return, and passing the limit is
 * reported to the paper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExamSwitchScreenMonitorTest {
    /**
     * Drives the activity's lifecycle; leaveBy moves it through pause, stop, restart and resume.
     */
    private ActivityController<AppCompatActivity> controller;
    private ExamSwitchScreenMonitor monitor;
    /**
     * Each callback is added here in order and compared through toString, for example "[switch
     * 1]".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // Set before setup, so the activity and the alert dialog inflate with the app's theme.
        activity.setTheme(R.style.AppTheme);
        monitor = new ExamSwitchScreenMonitor("alice", activity);
        monitor.setSwitchScreenListener(new DefaultSwitchScreen() {
            @Override
            public void onSwitch(int current) {
                // onSwitch(1) records "switch 1"; moreThenAllowedSwitch records "over".
                events.add("switch " + current);
            }

            @Override
            public void moreThenAllowedSwitch() {
                events.add("over");
            }
        });
        activity.getLifecycle().addObserver(monitor);
        // A limit of 2, so the third counted leave passes it.
        monitor.buildExamAndListener(2, "exam-cloud-02", ExamSwitchScreenMonitor.ACTION_SWITCH_FORCE_SUBMIT);
        controller.setup();
    }

    private void leaveBy(String reason) {
        controller.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // The broadcast must be delivered before the pause, so the reason is known when the pause
        // is counted.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        controller.restart().resume();
        // A second idle lets the alert, shown on return, appear before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String alert() {
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("maxSwitchCount");
        // Returns null when no alert shows, so assertNull means the last leave raised none.
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) return null;
        return ((TextView) dialog.getDialog().findViewById(R.id.tvw_message)).getText().toString();
    }

    @Test
    public void countsHomeAndRecentsLeavesAndReportsPassingTheLimit() {
        // A home-key leave counts as switch 1; the alert shows that count against the limit of 2.
        leaveBy("homekey");
        assertEquals("[switch 1]", events.toString());
        assertEquals("You have left the exam screen 1 times; after 2 times the paper is submitted.", alert());

        // the assistant or the lock screen is not a switch
        leaveBy("assist");
        assertEquals("[switch 1]", events.toString());
        assertNull(alert());

        // The recent-apps leave makes switch 2 and the home-key leave makes switch 3. Three passes
        // the limit of 2, so "over" follows "switch 3".
        leaveBy("recentapps");
        leaveBy("homekey");
        assertEquals("[switch 1, switch 2, switch 3, over]", events.toString());
        assertTrue(monitor.canSubmitAfterSwitchOver());

        // a finished exam forgets its count, and the count is the user's own
        monitor.clearOnExamFinished();
        // A second user's monitor on the same exam records a leave of its own. It has no listener,
        // so it adds nothing to events.
        ExamSwitchScreenMonitor bob = new ExamSwitchScreenMonitor("bob", controller.get());
        bob.buildExamAndListener(2, "exam-cloud-02", 0);
        bob.leavedExam();
        bob.onPause(controller.get());
        events.clear();
        // The first monitor starts again from switch 1: its cleared count is not restored, and the
        // other user's leave is not added to it.
        leaveBy("homekey");
        assertEquals("[switch 1]", events.toString());
    }
}
