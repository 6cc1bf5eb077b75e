package org.soltenex.mobile.view.business.spoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ralmeren.mcourse.CourseTesting.NET;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralmeren.mprogram.activity.ProgramIntroduceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.soltenex.mobile.R;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;
import org.soltenex.mobile.view.business.common.SimpleH5Activity;
import org.soltenex.mobile.view.business.spoc.clazz.ClazzDashBoardActivity;
import org.soltenex.mobile.view.business.spoc.clazz.ClazzInfoActivity;
import org.soltenex.mobile.view.business.spoc.introduce.SpocIntroduceActivity;
import org.soltenex.mobile.view.business.spoc.survey.SurveyDetailActivity;
import org.soltenex.mobile.view.business.spoc.survey.SurveyListActivity;

import portal.PortalServer;

/** SPOC jobs against the portal stand-in, from Home. */
@RunWith(RobolectricTestRunner.class)

public class SpocJobsTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /**
     * Bob opens the SPOC from the Cloud Path program on Home and enrols from its introduction; he may start
     * learning, and back on the program its row offers the course instead of "Enroll".
     */
    @Test
    public void enrolsInASpocFromItsIntroduction() {
        AppDriver app = AppDriver.home("bob");
        app.tap("Cloud Path").tap("Network Fundamentals");
        assertEquals(SpocIntroduceActivity.class, app.current().getClass());
        app.tap("Enroll now");
        assertNotNull(portal.store().first("enrollments", e -> "bob".equals(e.get("username").getAsString())
                && NET.equals(e.get("course_id").getAsString())));
        assertTrue(app.texts().toString(), app.texts().contains("Start learning"));
        app.back();
        assertEquals(ProgramIntroduceActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("View course"));
    }

    /** Alice opens her class from Home: its dashboard, its class info, and the member page of the class. */
    @Test
    public void showsTheClassDashboardItsInfoAndMembers() {
        AppDriver app = AppDriver.home("alice");
        app.tap("Network Fundamentals");
        assertEquals(ClazzDashBoardActivity.class, app.current().getClass());
        app.tap("Class info");
        assertEquals(ClazzInfoActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Room 101"));
        app.tap("View classmates");
        assertEquals(SimpleH5Activity.class, app.current().getClass());
        String url = shadowOf((WebView) app.current().findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/m/course/spoc/member?id=course-v1%3ASoltenex%2BNET301%2B2023"));
    }

    /** Alice answers the survey of her class's first lesson; the answer reaches the portal and the lesson is done. */
    @Test
    public void answersAClassSurvey() {
        AppDriver app = AppDriver.home("alice");
        app.tap("Network Fundamentals");
        app.tap("Surveys");
        assertEquals(SurveyListActivity.class, app.current().getClass());
        app.tap("Lesson 1: IP addresses");
        assertEquals(SurveyDetailActivity.class, app.current().getClass());
        app.tap("Very clear");
        View survey = app.current().getWindow().getDecorView();
        assertTrue(AppDriver.scrollTo(survey, "Any other comments?"));
        AppDriver.views(survey, EditText.class).get(0).setText("Très clair");
        app.tap("Submit");
        assertNotNull(portal.store().first("survey_answers", a -> "alice".equals(a.get("username").getAsString())
                && (NET + "-schedule-0").equals(a.get("item_key").getAsString()) && a.get("answers").toString().contains("Très clair")));
        assertEquals(SurveyListActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Done (1)"));
        // the Done page shows its lesson, not the empty state it started with
        app.tap("Done (1)");
        View done = ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().get(1).requireView();
        assertFalse(done.findViewById(R.id.state_view).isShown());
        assertTrue(AppDriver.views(done, TextView.class).stream().anyMatch(t -> "Lesson 1: IP addresses".contentEquals(t.getText())));
    }
}
