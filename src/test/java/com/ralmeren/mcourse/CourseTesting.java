package com.ralmeren.mcourse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ralmeren.model.api.authentication.LoginAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.soltenex.mobile.testing.AppDriver;

import java.util.List;

/** What the course tests do beside AppDriver: sign in, a screen to start the course screens from, implicit intents. */
final class CourseTesting {
    static final String CLOUD = "course-v1:Soltenex+CLOUD101+2024";
    static final String MICRO = "course-v1:Soltenex+AI110+2024";

    private CourseTesting() {
    }

    /** Signs the user in through the app's own log-in call (token and profile stored as the app stores them). */
    static AppDriver signedIn(String user) {
        try {
            LoginAPI.getInstance().logInUsingEmail(user, user + "-pass");
        } catch (Exception e) {
            throw new AssertionError("log-in failed", e);
        }
        return new AppDriver();
    }

    /** The screen the course screens are opened from (the app opens them from its home and lists). */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The app starts H5 pages by action: the activity the manifest gives that action is started in its place. */
    static void followAction(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next == null || next.getComponent() != null) return;
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(next, 0);
        if (found.isEmpty()) throw new AssertionError("no activity for " + next);
        from.startActivity(new Intent(next).setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name));
    }
}
