package com.ralmeren.mcourse;

import static com.ralmeren.mcourse.CourseTesting.CLOUD;
import static com.ralmeren.mcourse.CourseTesting.MICRO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.huawei.common.base.proxy.CRouter;
import com.huawei.common.library.download.manager.DownloadService;
import com.huawei.common.utils.CommonRouter;
import com.ralmeren.mcourse.utils.CourseRouter;
import com.ralmeren.mcourse.views.common.h5.H5ContainerActivity;
import com.ralmeren.mcourse.views.dashboard.CourseDashboardActivity;
import com.ralmeren.mcourse.views.microcourse.MicroCourseActivity;
import com.ralmeren.mcourse.views.unit.CourseUnitNavigationActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import portal.PortalServer;

/** J13, J14, J15, J16, J18, J20 and J22 against the portal stand-in, each opened with the Intent the app builds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CourseJobsTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /** J13: bob opens the free cloud course, reads its introduction and enrols (the portal keeps the enrolment). */
    @Test
    public void introducesACourseAndEnrols() {
        AppDriver app = CourseTesting.signedIn("bob");
        CourseRouter.showMoocCourseDetail(CourseTesting.host(), CLOUD);
        app.settle();
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Reviews"));
        app.tap(app.current().getString(R.string.enroll_now_button_text));
        assertNotNull(portal.store().first("enrollments",
                e -> "bob".equals(e.get("username").getAsString()) && CLOUD.equals(e.get("course_id").getAsString())));
    }

    /** J14: bob reads his evaluation with the teacher's reply, and replies to it. */
    @Test
    public void showsOneEvaluationAndRepliesToIt() {
        AppDriver app = CourseTesting.signedIn("bob");
        CourseRouter.showAssessMessageActivity(CourseTesting.host(), CLOUD, "ev-0001", "Cloud Computing Basics", false, "MOOC");
        app.settle();
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Clear and short."));
        app.tap(app.current().getString(R.string.course_ui_reply_hint));
        ((EditText) app.current().findViewById(R.id.edit_text)).setText("Glad it helped me");
        app.tap(app.current().getString(R.string.course_ui_send));
        JsonObject ev = portal.store().find("evaluations", "id", "ev-0001");
        assertTrue(ev.toString(), ev.toString().contains("Glad it helped me"));
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Glad it helped me"));
    }

    /** J15: alice's dashboard of the cloud course shows its outline. */
    @Test
    public void dashboardShowsTheOutline() {
        AppDriver app = CourseTesting.signedIn("alice");
        CourseRouter.showCourseDashboardTabs(CourseTesting.host(), CLOUD, "Cloud Computing Basics", null);
        app.settle();
        assertEquals(CourseDashboardActivity.class, app.current().getClass());
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Introduction"));
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Storage"));
    }

    /** J16: alice opens a unit of the cloud course; it shows and the portal keeps it as the last visited. */
    @Test
    public void unitPageIsShownAndKeptAsLastVisited() {
        AppDriver app = CourseTesting.signedIn("alice");
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
        CourseRouter.showCourseUnitDetail(CourseTesting.host(), CLOUD,
                "block-v1:Soltenex+CLOUD101+2024+type@vertical+block@c1s1v1", false);
        app.settle();
        assertEquals(CourseUnitNavigationActivity.class, app.current().getClass());
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Welcome"));
        assertNotNull(portal.store().first("last_visited",
                e -> "alice".equals(e.get("username").getAsString()) && CLOUD.equals(e.get("course_id").getAsString())));
    }

    /** J18: bob opens the micro course by its class id; the micro course screen shows its name and introduction. */
    @Test
    public void microCourseShowsItsDirectory() {
        AppDriver app = CourseTesting.signedIn("bob");
        CRouter.INSTANCE.showMicroCourseWithTabIndex(CourseTesting.host(), MICRO, "AI in Five Minutes", 1);
        app.settle();
        assertEquals(MicroCourseActivity.class, app.current().getClass());
        assertTrue(app.texts() + " " + recent(), app.texts().contains("AI in Five Minutes"));
    }

    /** J20: the teacher's notebook of the cloud course; a note is selected and deleted. */
    @Test
    public void notebookDeletesASelectedNote() {
        portal.store().add("notes", com.google.gson.JsonParser.parseString("{\"id\":\"n-course-test\",\"user\":\"teacher\",\"course_id\":\"" + CLOUD
                + "\",\"usage_id\":\"block-v1:Soltenex+CLOUD101+2024+type@html+block@c1s1v1b2\",\"quote\":\"regions\",\"text\":\"Zones sit in regions\","
                + "\"created\":\"2024-02-05T08:00:00Z\"}").getAsJsonObject());
        AppDriver app = CourseTesting.signedIn("teacher");
        CourseRouter.showNoteManager(CourseTesting.host(), CLOUD);
        app.settle();
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Zones sit in regions"));
        app.tap(app.current().getString(R.string.organize));
        app.tap("Zones sit in regions");
        app.tap(app.current().getString(R.string.delete) + "(1)");
        app.tap("OK");
        assertEquals(null, portal.store().find("notes", "id", "n-course-test"));
    }

    /** J22: alice's post list opens in the H5 container; the page asks, through the bridge, to add a response. */
    @Test
    public void h5ContainerAddsAResponseThroughTheBridge() {
        AppDriver app = CourseTesting.signedIn("alice");
        Activity host = CourseTesting.host();
        CommonRouter.showMyPostList(host, CLOUD);
        CourseTesting.followAction(host);
        app.settle();
        assertEquals(H5ContainerActivity.class, app.current().getClass());
        WebView web = app.current().findViewById(R.id.h5_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("postList?courseId="));
        Object bridge = shadowOf(web).getJavascriptInterface(H5ContainerActivity.JS_BRIDGE_NAME);
        ((com.huawei.common.h5.JSAndroidBridge) bridge).onReceiveMessage("{\"handler\":\"discussion\",\"action\":\"addResponse\",\"parameters\":"
                + "{\"course_id\":\"" + CLOUD + "\",\"data\":{\"thread_id\":\"t-0001\",\"rawBody\":\"Welcome, Alice!\",\"imageUrls\":[],\"notificationUsers\":[],\"duration\":0}}}");
        app.settle();
        assertNotNull(recent(), portal.store().first("comments",
                c -> "t-0001".equals(c.get("thread_id").getAsString()) && "Welcome, Alice!".equals(c.get("raw_body").getAsString())));
        boolean open;
        try {
            open = app.current() instanceof H5ContainerActivity;
        } catch (AssertionError none) {
            open = false;
        }
        assertFalse("the page closes once the response is posted", open);
    }

    private static String recent() {
        java.util.List<String> r = portal.requests();
        return r.subList(Math.max(0, r.size() - 12), r.size()).toString();
    }
}
