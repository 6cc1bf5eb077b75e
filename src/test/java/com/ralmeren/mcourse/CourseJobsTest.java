package com.ralmeren.mcourse;

import static com.ralmeren.mcourse.CourseTesting.CLOUD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.common.library.download.manager.DownloadService;
import com.ralmeren.model.http.provider.OkHttpClientProvider;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.ralmeren.mcourse.views.common.h5.H5ContainerActivity;
import com.ralmeren.mcourse.views.introduce.activity.AssessMessageActivity;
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
import org.soltenex.mobile.testing.WebPage;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/** Course jobs against the portal stand-in, each reached from Home by the taps a user makes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CourseJobsTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /** Bob opens the free cloud course from Home, reads its introduction and directory, and enrols (the portal keeps it). */
    @Test
    public void introducesACourseAndEnrols() {
        AppDriver app = AppDriver.home("bob");
        app.tap("Cloud Computing Basics");
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Reviews"));
        app.tap("Contents");
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Storage"));
        app.tap(app.current().getString(R.string.enroll_now_button_text));
        assertNotNull(portal.store().first("enrollments",
                e -> "bob".equals(e.get("username").getAsString()) && CLOUD.equals(e.get("course_id").getAsString())));
        assertTrue(app.texts().toString(), app.texts().contains(app.current().getString(R.string.v2_edx_startlearning)));
    }

    /** A visitor opens the cloud course's Reviews tab: the reviews show, with no session-ended dialog, and the visitor stays one. */
    @Test
    public void visitorReadsACoursesReviews() {
        AppDriver app = AppDriver.home(null);
        app.tap("Cloud Computing Basics").tap("Reviews");
        assertFalse(app.texts().toString(), app.texts().contains(app.current().getString(R.string.re_login)));
        assertTrue(com.ralmeren.constants.LoginPrefs.getInstance().isVisitor());
    }

    /** Bob opens the portal's message on the teacher's reply to his evaluation: it shows with its replies, and he replies. */
    @Test
    public void showsOneEvaluationAndRepliesToIt() {
        portal.store().add("messages", com.google.gson.JsonParser.parseString("{\"uuid\":\"m-course-test\",\"username\":\"bob\",\"type\":\"evaluation_response\","
                + "\"title\":\"Reply to your evaluation\",\"content\":\"teacher: Thank you!\",\"created\":\"2024-03-02T08:00:00Z\",\"read\":true,"
                + "\"course_id\":\"" + CLOUD + "\",\"evaluation_uuid\":\"ev-0001\"}").getAsJsonObject());
        AppDriver app = AppDriver.home("bob");
        ((CommonTitleBar) app.current().findViewById(R.id.toolbar)).getRightCustomView().performClick();
        app.settle().tap(app.current().getString(R.string.message_type_response));
        app.tap("teacher: Thank you!");
        assertEquals(AssessMessageActivity.class, app.current().getClass());
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Thank you!"));
        app.tap(app.current().getString(R.string.course_ui_reply_hint));
        ((EditText) app.current().findViewById(R.id.edit_text)).setText("Glad it helped me");
        app.tap(app.current().getString(R.string.course_ui_send));
        JsonObject ev = portal.store().find("evaluations", "id", "ev-0001");
        assertTrue(ev.toString(), ev.toString().contains("Glad it helped me"));
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Glad it helped me"));
    }

    /** Alice's dashboard of the cloud course, opened from her learning list, shows its outline. */
    @Test
    public void dashboardShowsTheOutline() {
        AppDriver app = CourseTesting.dashboard("alice");
        assertEquals(CourseDashboardActivity.class, app.current().getClass());
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Introduction"));
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Storage"));
        app.tap("Resources").tap(app.current().getString(R.string.announcement_title));
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Welcome to the course!"));
    }

    /** Alice opens a unit of the cloud course from its outline; it shows and the portal keeps it as the last visited. */
    @Test
    public void unitPageIsShownAndKeptAsLastVisited() {
        AppDriver app = CourseTesting.dashboard("alice");
        bindDownloadService();
        app.tap("Introduction");
        app.tap("What is the cloud");
        assertEquals(app.texts().toString(), CourseUnitNavigationActivity.class, app.current().getClass());
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Welcome video"));
        WebPage.of(app.current().findViewById(R.id.authen_webview));
        assertTrue(recent(), portal.requests().contains("GET /h5/coursevertical -> 200"));
        assertNotNull(portal.store().first("last_visited",
                e -> "alice".equals(e.get("username").getAsString()) && CLOUD.equals(e.get("course_id").getAsString())));
    }

    /**
     * Alice opens the cloud course's second section from its outline: the unit pages open at its unit, not the first,
     * with that page's title, counter and buttons; the opening and a move to the next unit are each tracked by one
     * goto_position event, whose source is the unit before.
     */
    @Test
    public void laterUnitOpensAtItsPageAndEachMoveIsTrackedOnce() {
        AppDriver app = CourseTesting.dashboard("alice");
        bindDownloadService();
        int before = portal.store().list("track_events").size();
        app.tap("Storage").tap("Object storage");
        Activity unit = app.current();
        assertEquals(app.texts().toString(), CourseUnitNavigationActivity.class, unit.getClass());
        assertPage(unit, "Buckets", "1 / 2", true);
        List<JsonObject> moves = gotoPositions(before);
        assertEquals(moves.toString(), 1, moves.size());
        assertEquals(moves.toString(), "c2s1v1", moves.get(0).get("dst_block_id").getAsString());

        unit.findViewById(R.id.next_btn).performClick();
        app.settle();
        assertPage(unit, "Listen", "2 / 2", false);
        moves = gotoPositions(before);
        assertEquals(moves.toString(), 2, moves.size());
        assertEquals(moves.toString(), "c2s1v2", moves.get(1).get("dst_block_id").getAsString());
        assertEquals(moves.toString(), "c2s1v1", moves.get(1).get("src_block_id").getAsString());
    }

    /** The unit pages bind the download service; Robolectric hands them this one. */
    private static void bindDownloadService() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
    }

    private static void assertPage(Activity unit, String title, String counter, boolean hasNext) {
        View bar = ((CommonTitleBar) unit.findViewById(R.id.titleView)).getCenterCustomView();
        assertEquals(title, ((TextView) bar.findViewById(R.id.title)).getText().toString());
        assertEquals(counter, ((TextView) unit.findViewById(R.id.page_text)).getText().toString());
        assertTrue(unit.findViewById(R.id.last_btn).isEnabled());
        assertEquals(hasNext, unit.findViewById(R.id.next_btn).isEnabled());
    }

    /** The contexts of alice's goto_position events the portal received after the first {@code from} track events. */
    private static List<JsonObject> gotoPositions(int from) {
        List<JsonObject> all = portal.store().list("track_events");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : all.subList(from, all.size())) {
            if (!"alice".equals(post.get("_user").getAsString()) || !post.has("event")) continue;
            JsonElement events = post.get("event");
            // the app posts its event list as the list's text
            if (events.isJsonPrimitive()) events = JsonParser.parseString(events.getAsString());
            for (JsonElement e : events.getAsJsonArray()) {
                JsonObject event = e.getAsJsonObject();
                if (event.has("event_type") && "goto_position".equals(event.get("event_type").getAsString())) found.add(event.getAsJsonObject("context"));
            }
        }
        return found;
    }

    /** Bob opens the micro course from Home; the micro course screen shows its name and its directory. */
    @Test
    public void microCourseShowsItsDirectory() {
        AppDriver app = AppDriver.home("bob");
        app.tap("AI in Five Minutes");
        assertEquals(MicroCourseActivity.class, app.current().getClass());
        assertTrue(app.texts() + " " + recent(), app.texts().contains("AI in Five Minutes"));
        assertTrue(app.texts() + " " + recent(), app.texts().contains("What is a model"));
    }

    /** Alice's notebook of the cloud course, from the dashboard's resources; a note is selected and deleted. */
    @Test
    public void notebookDeletesASelectedNote() {
        portal.store().add("notes", com.google.gson.JsonParser.parseString("{\"id\":\"n-course-test\",\"user\":\"alice\",\"course_id\":\"" + CLOUD
                + "\",\"usage_id\":\"block-v1:Soltenex+CLOUD101+2024+type@html+block@c1s1v1b2\",\"quote\":\"regions\",\"text\":\"Zones sit in regions\","
                + "\"created\":\"2024-02-05T08:00:00Z\"}").getAsJsonObject());
        AppDriver app = CourseTesting.dashboard("alice");
        app.tap("Resources");
        app.tap(app.current().getString(R.string.note_book));
        assertTrue(app.texts() + " " + recent(), app.texts().contains("Zones sit in regions"));
        assertFalse("the note's time is read, not shown raw", app.texts().contains("2024-02-05T08:00:00Z"));
        app.tap(app.current().getString(R.string.organize));
        app.tap("Zones sit in regions");
        app.tap(app.current().getString(R.string.delete) + "(1)");
        app.tap("OK");
        assertEquals(null, portal.store().find("notes", "id", "n-course-test"));
        assertFalse(app.texts().toString(), app.texts().contains("Zones sit in regions"));

        // the last note goes too: the notebook opens empty, with no Organize; a note arrives and a pull down brings it and Organize
        String organize = app.current().getString(R.string.organize);
        JsonObject last = portal.store().find("notes", "id", "n-0001");
        app.tap(organize).tap("IaaS, PaaS, SaaS").tap(app.current().getString(R.string.delete) + "(1)").tap("OK");
        app.back().tap(app.current().getString(R.string.note_book));
        assertTrue(app.texts().toString(), app.texts().contains(app.current().getString(R.string.note_empty)) && !app.texts().contains(organize));
        portal.store().add("notes", last);
        View refresh = app.current().findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 400, 1000, 1000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, actions[i], 100, ys[i], 0));
        app.settle();
        assertTrue(app.texts() + " " + recent(), app.texts().contains("IaaS, PaaS, SaaS"));
        app.tap(organize);
        assertTrue(app.texts().toString(), app.texts().contains(app.current().getString(R.string.organize_notebook)));
    }

    /** Alice's post list, from the dashboard's discussion menu, opens in the H5 container; the page asks, through the bridge, to add a response. */
    @Test
    public void h5ContainerAddsAResponseThroughTheBridge() {
        AppDriver app = CourseTesting.dashboard("alice");
        app.tap("Discussion");
        app.current().findViewById(R.id.icon_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_my_post).performClick();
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
        assertNull("the bridge's own requests use the OAuth client without the offline cache", OkHttpClientProvider.getInstance().get().cache());
    }

    private static String recent() {
        java.util.List<String> r = portal.requests();
        return r.subList(Math.max(0, r.size() - 12), r.size()).toString();
    }
}
