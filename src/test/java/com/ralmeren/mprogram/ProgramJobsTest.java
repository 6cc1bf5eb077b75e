package com.ralmeren.mprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralmeren.model.api.authentication.LoginAPI;
import com.ralmeren.mprogram.activity.ProgramIntroduceActivity;
import com.ralmeren.mprogram.activity.ProgramShowClassesActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.util.List;

/** J32 (a program: its introduction, its courses, the class of a course, the enrolled state) against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)

public class ProgramJobsTest {
    @BeforeClass
    public static void startPortal() {
        Portal.start();
    }

    /**
     * alice opens the cloud program (as the app's lists do): its title and courses show, each course she is in shows
     * its class and "View course"; the class list of a course offers "Start learning".
     */
    @Test
    public void showsAProgramItsCoursesAndTheClassOfACourse() throws Exception {
        LoginAPI.getInstance().logInUsingEmail("alice", "alice-pass");
        AppDriver app = new AppDriver();
        // the extras BaseRouter.goToProgramIntroduceActivity puts on "/program/ProgramIntroduceActivity" (ARouter's start
        // needs android.support's ActivityCompat, which the build lacks)
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ProgramIntroduceActivity.class)
                .putExtra("edxProgramId", "prog-cloud-0002").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.settle();
        assertEquals(ProgramIntroduceActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Cloud Path"));
        assertTrue(texts.toString(), texts.contains("Cloud Computing Basics"));
        assertTrue(texts.toString(), texts.contains("Network Fundamentals"));
        assertTrue(texts.toString(), texts.contains("View course"));

        app.current().findViewById(org.soltenex.mobile.R.id.ll_edx_class).performClick();
        app.settle();
        assertEquals(ProgramShowClassesActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Start learning"));
    }
}
