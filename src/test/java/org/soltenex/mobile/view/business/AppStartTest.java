/*
 * Drives the app from its launcher under Robolectric against a portal server that is started once
 * for the class and read back through its store and its log of requests. A fresh-install reset
 * runs before each test, so whether the guide shows and who is signed in depend only on what each
 * test sets itself. The first test launches twice in a row: the second launch sees whatever the
 * first one saved. The second test sets the opened flag and the login before launching, then
 * compares what Home and the Me tab show with the store's records for alice.
 */
package org.soltenex.mobile.view.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralmeren.constants.LoginPrefs;
import com.ralmeren.constants.UserPrefs;
import com.ralmeren.model.api.authentication.LoginAPI;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.soltenex.mobile.R;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;
import org.soltenex.mobile.view.business.main.home.HomeActivity;

import java.lang.reflect.Field;
import java.util.List;

import portal.PortalServer;
import portal.Store;

/** The start, the discover tab and the mine tab (after the privacy consent), from the launcher against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Static and shared by both tests, so changes one test makes to the store, such as the removed
     * privacy flag, are still there for the other.
     */
    private static PortalServer portal;

    @BeforeClass
    public static void portal() {
        portal = Portal.start();
    }

    /** Each test is a fresh install: the first-run prefs of an earlier test's application go, and nobody is logged in. */
    @Before
    public void freshInstall() throws Exception {
        // Reflection reaches the sInstance field of UserPrefs, and nulling it drops the object an
        // earlier test used, together with the opened flag that test may have set.
        Field f = UserPrefs.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        LoginPrefs.getInstance().clear();
    }

    @Test
    public void firstRunShowsTheGuideThenHomeAndLaterRunsOpenHome() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.current() instanceof GuideActivity);
        assertTrue(app.texts().contains("Learn anywhere"));
        assertFalse("the start button shows on the last page only", app.texts().contains("Start"));
        // The guide has no Start on its first page, so two swipes come before the tap.
        app.swipe().swipe();
        app.tap("Start");
        assertTrue(app.current() instanceof HomeActivity);
        assertTrue(app.texts().containsAll(List.of("Home", "Categories", "Learning", "Me")));

        // No reset runs between the two launches, so this one finds the first run already recorded
        // and skips the guide.
        AppDriver again = new AppDriver().launch();
        assertTrue("a later run opens Home directly", again.current() instanceof HomeActivity);
    }

    @Test
    public void discoverAndMineTabsShowTheSignedInUsersPortal() throws Exception {
        // Marks the app as opened so this launch goes straight to Home instead of the guide.
        UserPrefs.getInstance().setHaveOpenApp();
        LoginAPI.getInstance().logInUsingEmail("alice", "alice-pass");
        Store s = portal.store();
        // Dropping the flag first means the check after Agree sees a value written during this
        // run, not one left in the store earlier.
        s.user("alice").remove("privacy_agreed");

        AppDriver app = new AppDriver().launch();
        assertTrue(app.current() instanceof HomeActivity);
        app.tap("Agree");
        assertTrue("the privacy consent reaches the portal", s.user("alice").get("privacy_agreed").getAsBoolean());
        List<String> home = app.texts();
        for (JsonObject p : s.list("subportals")) assertTrue(home.contains(p.get("title").getAsString()));
        for (JsonObject p : s.list("programs")) assertTrue(home.contains(p.get("title").getAsString()));
        assertTrue(home.contains(s.list("lives").get(0).get("title").getAsString()));
        for (JsonObject e : s.where("enrollments", e -> "alice".equals(e.get("username").getAsString()))) {
            assertTrue(home.contains(s.course(e.get("course_id").getAsString()).get("name").getAsString()));
        }
        // The expected badge is the count of alice's messages whose read flag is false, shown as
        // plain digits.
        int unread = s.where("messages", m -> "alice".equals(m.get("username").getAsString()) && !m.get("read").getAsBoolean()).size();
        assertTrue("unread badge " + unread, home.contains(String.valueOf(unread)));
        assertTrue(portal.requests().stream().anyMatch(r -> r.startsWith("GET /api/get_banners")));
        Banner<?, ?> banner = app.current().findViewById(R.id.top_banner);
        // getRealCount is compared rather than the adapter's size, because the looping banner adds
        // copies of its items.
        assertTrue("the banners show", banner.getRealCount() == s.list("banners").size());
        banner.setCurrentItem(2, false); // the second banner (after the loop's copy of the last): the program's
        // Lets the pager lay out the selected page, so the view holder lookup below finds a holder
        // at position 2.
        app.settle();
        ((RecyclerView) banner.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(2).itemView.performClick();
        app.settle();
        assertEquals("prog-ai-0001", app.current().getIntent().getStringExtra("edxProgramId"));
        app.back();

        app.tap("Me");
        List<String> mine = app.texts();
        JsonObject alice = s.user("alice");
        assertTrue(mine.contains(alice.get("nick_name").getAsString()));
        assertTrue(mine.contains(alice.get("bio").getAsString()));
        // Certificates are counted only as digits, while vouchers must show as "N coupons".
        int certificates = s.where("certificates", c -> "alice".equals(c.get("username").getAsString())).size();
        assertTrue(mine.contains(String.valueOf(certificates)));
        assertTrue(mine.toString(), mine.contains(s.where("vouchers", v -> "alice".equals(v.get("username").getAsString())).size() + " coupons"));
        assertTrue(portal.requests().stream().anyMatch(r -> r.startsWith("GET /api/user/v1/user_information")));
    }
}
