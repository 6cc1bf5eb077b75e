package com.ralmeren.mcourse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.soltenex.mobile.testing.AppDriver;

import java.util.List;

/** What the course tests do beside AppDriver: the way to a course dashboard, implicit intents. */
public final class CourseTesting {
    public static final String CLOUD = "course-v1:Soltenex+CLOUD101+2024";
    public static final String NET = "course-v1:Soltenex+NET301+2023";
    public static final String AI = "course-v1:Soltenex+AI110+2024";

    private CourseTesting() {
    }

    /** The user starts the app and opens the cloud course from the Learning tab (its dashboard, for an enrolled user). */
    static AppDriver dashboard(String user) {
        AppDriver app = AppDriver.home(user);
        app.tap("Learning");
        return app.tap("Cloud Computing Basics");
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
