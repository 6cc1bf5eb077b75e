package com.ralmeren.mprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralmeren.mcourse.CourseTesting;
import com.ralmeren.mcourse.views.dashboard.CourseDashboardActivity;
import com.ralmeren.mprogram.activity.ProgramIntroduceActivity;
import com.ralmeren.mprogram.activity.ProgramShowClassesActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.util.List;

/** A program: its introduction, its courses, the class of a course, the enrolled state, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)

public class ProgramJobsTest {
    @BeforeClass
    public static void startPortal() {
        Portal.start();
    }

    /**
     * alice taps the cloud program on Home: its title and courses show, each course she is in shows its class and "View
     * course"; the class list of a course offers "Start learning", and choosing the class opens the course to learn.
     */
    @Test
    public void showsAProgramItsCoursesAndTheClassOfACourse() {
        AppDriver app = AppDriver.home("alice");
        app.tap("Cloud Path");
        assertEquals(ProgramIntroduceActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Cloud Path"));
        assertTrue(texts.toString(), texts.contains("Cloud and networks."));
        assertTrue(texts.toString(), texts.contains("Cloud Computing Basics"));
        assertTrue(texts.toString(), texts.contains("Network Fundamentals"));
        assertTrue(texts.toString(), texts.contains("View course"));

        app.tap(app.current().getString(org.soltenex.mobile.R.string.common_class_label));
        assertEquals(ProgramShowClassesActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Start learning"));
        app.tap("Start learning");
        app.current().findViewById(org.soltenex.mobile.R.id.bt_next).performClick();
        app.settle();
        assertEquals(CourseDashboardActivity.class, app.current().getClass());
        assertEquals(CourseTesting.CLOUD, app.current().getIntent().getStringExtra("edxCourseId"));
    }
}
