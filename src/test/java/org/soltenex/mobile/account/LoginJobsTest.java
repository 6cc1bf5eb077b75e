package org.soltenex.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.huawei.common.utils.other.SharedPreferencesUtil;
import com.ralmeren.constants.LoginPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.soltenex.mobile.R;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;
import org.soltenex.mobile.testing.WebPage;
import org.soltenex.mobile.view.business.login.RegisterActivity;
import org.soltenex.mobile.view.business.login.RegisterWebActivity;
import org.soltenex.mobile.view.business.login.SMSLoginActivity;
import org.soltenex.mobile.view.business.main.home.HomeActivity;
import org.soltenex.mobile.view.business.personalcenter.setting.SettingsActivity;

import portal.PortalServer;

/** Log-in, registration and settings, from the app's start, by what the user taps. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /** A visitor's Me tab -> the log-in screen -> the company-account (Uniportal) web log-in page. */
    static WebPage logInPage(AppDriver app) {
        app.tap("Me").tap("Log in or register").tap("Log in with a company account");
        return WebPage.shown(app);
    }

    private static String nickName(String user) {
        return portal.store().user(user).get("nick_name").getAsString();
    }

    /** The web log-in's session becomes a token; back on Home, the Me tab shows the user's profile. */
    @Test
    public void visitorLogsInAndMeShowsTheProfile() {
        AppDriver app = AppDriver.home(null);
        Activity home = app.current();
        logInPage(app).submit("username", "bob", "password", "bob-pass");
        app.settle();
        assertSame(home, app.current());
        assertEquals("bob", LoginPrefs.getInstance().getUsername());
        assertTrue(app.texts().toString(), app.texts().contains(nickName("bob")));
    }

    /** The personal-account (Vmall) log-in page: a wrong password shows the form again; the right one then logs in. */
    @Test
    public void vmallLogInAfterAWrongPassword() {
        AppDriver app = AppDriver.home(null);
        app.tap("Me").tap("Log in or register").tap("Log in with a personal account");
        WebPage.shown(app)
                .submit("username", "bob", "password", "wrong").submit("username", "bob", "password", "bob-pass");
        app.settle();
        assertEquals("bob", LoginPrefs.getInstance().getUsername());
    }

    /** The Vmall page reaching the portal with no session shows the log-in again; the right password then logs in. */
    @Test
    public void vmallLogInAfterReachingThePortalSignedOut() {
        AppDriver app = AppDriver.home(null);
        app.tap("Me").tap("Log in or register").tap("Log in with a personal account");
        WebView web = AppDriver.views(app.current().getWindow().getDecorView(), WebView.class).get(0);
        String logIn = shadowOf(web).getLastLoadedUrl();
        web.loadUrl(logIn.substring(0, logIn.indexOf("/auth/")) + "/portal/");
        WebPage.of(web);
        web.loadUrl(logIn);
        WebPage.of(web).submit("username", "bob", "password", "bob-pass");
        app.settle();
        assertEquals("bob", LoginPrefs.getInstance().getUsername());
    }

    /** The log-in screen's "Create an account" loads the portal's register page; the form sent makes the user. */
    @Test
    public void createAnAccountLoadsTheRegisterPage() {
        AppDriver app = AppDriver.home(null);
        app.tap("Me").tap("Log in or register").tap("Create an account");
        assertTrue(app.current() instanceof RegisterWebActivity);
        WebPage.shown(app)
                .submit("username", "dave", "name", "Dave Li", "email", "dave@example.com", "password", "dave-pass");
        assertNotNull(portal.store().user("dave"));
    }

    /** The log-in page's Register link opens the app's register page; the form sent makes the user, signed in. */
    @Test
    public void registerFromTheLogInPageCreatesTheUser() {
        AppDriver app = AppDriver.home(null);
        logInPage(app).follow("Register");
        app.settle();
        assertTrue(app.current() instanceof RegisterActivity);
        WebPage.shown(app)
                .submit("username", "carol", "nick_name", "caro", "name", "Carol Wu", "email", "carol@example.com", "password", "carol-pass");
        app.settle();
        assertNotNull(portal.store().user("carol"));
        assertEquals("carol", LoginPrefs.getInstance().getUsername());
        assertTrue(app.current() instanceof HomeActivity);
    }

    /** The log-out question, turned with the device before an answer, closes rather than keep buttons that do nothing. */
    @Test
    public void logOutQuestionClosesWhenTheScreenIsMadeAgain() {
        AppDriver app = AppDriver.home("bob");
        app.tap("Me").tap("Settings").tap("Log out");
        String question = app.current().getString(R.string.settings_logout_dialog_content);
        assertTrue(app.texts().toString(), app.texts().contains(question));
        app.current().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        app.turn();
        assertFalse(app.texts().toString(), app.texts().contains(question));
    }

    /** Me -> Settings: a switch is kept; log out reuses Home as a visitor's, with the log-in screen over it. */
    @Test
    public void settingsKeepTheSwitchAndLogOut() {
        AppDriver app = AppDriver.home("bob");
        Activity home = app.current();
        app.tap("Me").tap("Settings");
        assertTrue(app.current() instanceof SettingsActivity);
        boolean allowed = SharedPreferencesUtil.getBoolean(app.current(), "isAllowVideo4G");
        app.current().findViewById(R.id.video_setting).performClick();
        assertEquals(!allowed, SharedPreferencesUtil.getBoolean(app.current(), "isAllowVideo4G"));
        app.tap("Log out").tap("OK");
        assertTrue(app.current() instanceof SMSLoginActivity);
        app.back();
        assertSame(home, app.current());
        assertTrue(LoginPrefs.getInstance().isVisitor());
        assertFalse(app.texts().contains(nickName("bob")));
    }
}
