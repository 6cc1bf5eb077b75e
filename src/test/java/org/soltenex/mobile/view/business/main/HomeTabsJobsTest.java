/*
 * Each test starts from a Home that AppDriver has opened for a user, or for no user, and checks
 * the screens against the records and request log of a portal server that is started once and
 * shared by every test in the class. Some tests change the store first, so that the screens have
 * known data; the learning test also removes its own AI enrolment again before it ends. The
 * private helpers find views by their exact trimmed text, climb to the nearest clickable or
 * long-clickable parent, and pick fragments by their type. The network helper sets the shadow
 * connectivity state and then broadcasts the change, which the bus and the download manager react
 * to.
 */
package org.soltenex.mobile.view.business.main;

import static com.ralmeren.mcourse.CourseTesting.AI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.common.business.home.classfication.ClassificationFragment;
import com.huawei.common.library.download.activity.DownloadManagerActivity;
import com.huawei.common.library.listener.NetworkChangeReceiver;
import com.huawei.common.utils.rxjava.CommonRxBus;
import com.ralmeren.mcourse.CourseTesting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.soltenex.mobile.R;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;
import org.soltenex.mobile.testing.Services;
import org.soltenex.mobile.view.business.common.SimpleH5Activity;
import org.soltenex.mobile.view.business.login.SMSLoginActivity;
import org.soltenex.mobile.view.business.main.myenrolling.activity.MyLearningSearchActivity;
import org.soltenex.mobile.view.business.main.myenrolling.fragment.MyLearningFragment;
import org.soltenex.mobile.view.business.search.EdxSearchResultActivity;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import portal.PortalServer;
import portal.Store;

/** Categories, my learning, the simple H5 pages and network changes reaching the download manager, from the launcher against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsJobsTest {
    /**
     * Shared by every test, so data one test adds or deletes stays in the store for later tests.
     */
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /** The category tab lists the portal's categories; a chip opens the search results of that category. */
    @Test
    public void categoryTabListsCategoriesAndAChipSearchesThem() {
        AppDriver app = AppDriver.home("alice");
        app.tap("Categories");
        // Only the category fragment's own view is read, so words from the bottom bar, such as
        // Categories, do not count as listed categories.
        List<String> shown = texts(fragment(app, ClassificationFragment.class).requireView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Category", "Cloud", "AI", "Networking", "Programming")));
        assertFalse("the language facet is no category", shown.contains("Language"));

        app.tap("Cloud");
        assertEquals(EdxSearchResultActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Cloud Computing Basics"));
        assertFalse(app.texts().contains("Python Programming"));
    }

    /**
     * The learning tab lists alice's courses, SPOCs, exams and programs with their counts and draws yesterday's
     * learning time; a long press unenrols (the portal's enrolment goes) and the search finds by keyword.
     */
    @Test
    public void learningTabListsUnenrolsChartsAndSearches() throws Exception {
        Store s = portal.store();
        // Adds the AI enrolment only when it is missing, so running this test again never creates
        // a duplicate; the unenrol step later removes it.
        if (s.first("enrollments", e -> "alice".equals(e.get("username").getAsString()) && AI.equals(e.get("course_id").getAsString())) == null) {
            s.add("enrollments", json("{username:alice,course_id:'" + AI + "',created:'2024-05-01T00:00:00Z',mode:audit}"));
        }
        // The time of day is literal text in the pattern, so only the date comes from the clock: a
        // run at 03:00 UTC still records yesterday at 12:00:00Z, which is well inside yesterday's
        // UTC day.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'12:00:00'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String yesterday = iso.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        // 10800 seconds is 3 hours, that is 180 minutes, the value expected at index 6 of the
        // chart's points.
        s.add("learning_durations", json("{username:alice,course_id:'" + AI + "',duration:10800,time:'" + yesterday + "'}"));
        // Counted after the possible add, so the count includes the AI enrolment and matches the
        // "All(n)" label.
        int enrolled = s.where("enrollments", e -> "alice".equals(e.get("username").getAsString())).size();

        AppDriver app = AppDriver.home("alice");
        tab(app, "Learning");
        MyLearningFragment learning = fragment(app, MyLearningFragment.class);
        for (String t : List.of("All(" + enrolled + ")", "Network Fundamentals", "Python Basics Exam", "Cloud Path", "AI in Five Minutes")) {
            assertTrue(t + " " + texts(learning.requireView()), AppDriver.scrollTo(learning.requireView(), t));
        }
        // The chart's points field is not part of any public API, so it is read through reflection
        // on the chart view's runtime class.
        Field points = learning.requireView().findViewById(R.id.chart_view).getClass().getDeclaredField("points");
        points.setAccessible(true);
        assertEquals("3 h yesterday", 180, ((int[]) points.get(learning.requireView().findViewById(R.id.chart_view)))[6]);

        // The matched TextView is not itself long-clickable, so the walk climbs up to the row that
        // handles the long press.
        View row = shown(learning.requireView(), "AI in Five Minutes");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        // The long press opens a confirmation; OK is what sends the unenrolment.
        app.settle().tap("OK");
        assertNull(s.first("enrollments", e -> "alice".equals(e.get("username").getAsString()) && AI.equals(e.get("course_id").getAsString())));
        assertFalse(AppDriver.scrollTo(learning.requireView(), "AI in Five Minutes"));

        learning.requireView().findViewById(R.id.iv_search).performClick();
        app.settle();
        assertEquals(MyLearningSearchActivity.class, app.current().getClass());
        EditText edit = app.current().findViewById(R.id.enter_edit);
        edit.setText("cloud");
        // Passing IME_ACTION_SEARCH stands for the keyboard's search key, which is what starts the
        // search.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Courses(1)", "Cloud Computing Basics")));
        assertFalse(app.texts().contains("Network Fundamentals"));

        // a search with no hits: its state view covers the earlier search's rows with the screen's background
        edit.setText("no such course");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        // Looking inside containerView picks the results area's state view, not another view in
        // the layout that has the same id.
        View state = app.current().findViewById(R.id.containerView).findViewById(R.id.state_view);
        assertTrue(app.texts().toString(), state.isShown() && texts(state).contains("No data"));
        Drawable cover = state.findViewById(R.id.container).getBackground();
        assertTrue("the state view is see-through", cover instanceof ColorDrawable && ((ColorDrawable) cover).getAlpha() == 255);
    }

    /** A visitor's learning tab asks to log in and asks the portal for no list; its button opens the log-in. */
    @Test
    public void aVisitorsLearningTabAsksToLogIn() {
        // Only requests sent after this index, by this test, are checked, since the request log
        // keeps those of earlier tests too.
        int before = portal.requests().size();
        AppDriver app = AppDriver.home(null);
        tab(app, "Learning");
        View learning = fragment(app, MyLearningFragment.class).requireView();
        assertTrue(texts(learning).toString(), texts(learning).contains("Log in or register"));
        assertTrue(portal.requests().subList(before, portal.requests().size()).stream().noneMatch(r -> r.contains("course_enrollments")
                || r.contains("getUserExamination") || r.contains("/dashboard/programs/")));

        // For a visitor the retry button carries the log-in prompt, so tapping it leads to SMS
        // log-in, not to a reload.
        View retry = shown(learning, "Try again");
        while (!retry.isClickable()) retry = (View) retry.getParent();
        retry.performClick();
        app.settle();
        assertEquals(SMSLoginActivity.class, app.current().getClass());
    }

    /** The Me tab's orders and coupons and the learning chart open their portal pages in the simple H5 screen. */
    @Test
    public void meEntriesAndTheChartOpenTheirH5Pages() {
        AppDriver app = AppDriver.home("alice");
        app.tap("Me").tap("My orders");
        assertH5(app, "/m/order");
        WebView web = app.current().findViewById(R.id.web_view);
        // Showing a custom view and then hiding it is how a video enters and leaves full screen;
        // afterwards the same WebView instance must be back in the layout.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(app.current()), null);
        shadowOf(web).getWebChromeClient().onHideCustomView();
        assertSame("a video's full screen gives the page back", web, app.settle().current().findViewById(R.id.web_view));
        app.back().tap("My coupons");
        assertH5(app, "/m/coupon");
        tab(app.back(), "Learning");
        fragment(app, MyLearningFragment.class).requireView().findViewById(R.id.chart_view).performClick();
        app.settle();
        assertH5(app, "/m/learn/chart");
    }

    /**
     * The system's connectivity broadcasts for Wi-Fi, mobile data and no network reach the bus the screens listen
     * on, each as its state; a PDF queued for Wi-Fi only on mobile data waits "Paused" in the download manager, and
     * Wi-Fi starts it there (its request reaches the portal).
     */
    @Test
    public void networkChangesReachTheScreensFromHome() {
        Services.bind();
        // Mobile data is set before the bus subscription, so this change is not recorded; the
        // three expected states come from the later calls.
        network(ConnectivityManager.TYPE_MOBILE);
        List<Object> states = new ArrayList<>();
        Disposable d = CommonRxBus.getInstance().toObserverable().subscribe(e -> {
            // Only events with code 4 are kept; their content is the network state.
            if (e.getCode() == 4) states.add(e.getContent());
        });
        AppDriver app = CourseTesting.dashboard("alice");
        app.current().findViewById(R.id.downloadImv).performClick();
        app.settle().tap("Cloud slides").tap("Download(1)").tap("Wi-Fi only");
        // Choosing Wi-Fi only while on mobile data gives this toast and holds the download as
        // Paused.
        assertEquals("The download will start once Wi-Fi is connected",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvw_toast)).getText().toString());
        app.back().back().tap("Me").tap("Downloads").tap("Cloud Computing Basics");
        assertEquals(DownloadManagerActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Paused"));

        // Marks where the log stands, so that only requests sent after Wi-Fi connects count as the
        // PDF download.
        int before = portal.requests().size();
        network(ConnectivityManager.TYPE_WIFI);
        // Settling three times gives the broadcast, the bus and the resumed download several
        // passes to finish.
        for (int i = 0; i < 3; i++) app.settle();
        assertTrue(portal.requests().subList(before, portal.requests().size()).stream().anyMatch(r -> r.contains(".pdf")));
        assertFalse(app.texts().toString(), app.texts().contains("Paused"));
        network(ConnectivityManager.TYPE_MOBILE);
        network(-1);
        // Disposing before the check stops any later event from changing the list while it is
        // compared.
        d.dispose();
        assertEquals(List.of(NetworkChangeReceiver.NETWORK_STATE_WIFI, NetworkChangeReceiver.NETWORK_STATE_MOBILE,
                NetworkChangeReceiver.NETWORK_STATE_NONE), states);
    }

    /** The system's connectivity broadcast after the given network (or none, -1) connects. */
    private static void network(int type) {
        // Clears the active network first; for type -1 no loop pass matches, so it stays null and
        // both networks end up disconnected.
        ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        cm.setActiveNetworkInfo(null);
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    t, 0, true, t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            cm.setNetworkInfo(t, info);
            if (t == type) cm.setActiveNetworkInfo(info);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, type < 0));
        // Idling the main looper delivers the broadcast before the method returns, so the caller
        // can check its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertH5(AppDriver app, String path) {
        assertEquals(SimpleH5Activity.class, app.current().getClass());
        WebView web = app.current().findViewById(R.id.web_view);
        // The URL must equal the portal's base URL plus the path exactly, so query strings or
        // other hosts fail.
        assertEquals(portal.url() + path, shadowOf(web).getLastLoadedUrl());
    }

    /** Taps a tab of Home's bottom bar (the learning page shows the same word as its title). */
    private static void tab(AppDriver app, String title) {
        // The search is limited to the bottom bar because the learning page shows the same word as
        // its title.
        View v = shown(app.current().findViewById(R.id.bottom_tab_layout), title);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        app.settle();
    }

    private static JsonObject json(String text) {
        // Gson's parser is lenient here, which lets the store records in these tests use unquoted
        // keys and single quotes.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static <T extends Fragment> T fragment(AppDriver app, Class<T> type) {
        // Returns the first fragment of the given type that the activity's support fragment
        // manager holds, or fails the test with an AssertionError.
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView t : AppDriver.views(root, TextView.class)) {
            // Texts are trimmed and blank ones are left out, so empty labels do not show up in
            // failure messages or checks.
            if (t.getText().toString().trim().length() > 0) out.add(t.getText().toString().trim());
        }
        return out;
    }

    private static View shown(View root, String text) {
        for (TextView t : AppDriver.views(root, TextView.class)) {
            // Needs an exact match after trimming and returns the first TextView found, in the
            // order AppDriver.views gives them.
            if (text.equals(t.getText().toString().trim())) return t;
        }
        throw new AssertionError(text + " not in " + texts(root));
    }
}
