package com.ralmeren.msubportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralmeren.msubportal.activity.SubportalHomeActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import portal.PortalServer;

/** J31 (a sub-portal's home) against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)

public class SubportalJobsTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /** alice taps the cloud sub-portal's icon on Home: its title shows, with its page and tabs asked for. */
    @Test
    public void opensASubportalHome() {
        AppDriver app = AppDriver.home("alice");
        app.tap("Cloud Zone");
        assertEquals(SubportalHomeActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Cloud Zone"));
        ((CommonTitleBar) app.current().findViewById(R.id.titleView)).getRightImageButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.subportal_notice).performClick();
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains("2024-05-01"));
        assertTrue(portal.requests().toString(), portal.requests().stream().anyMatch(r -> r.startsWith("GET /subportal/api/v2/pages/11")));
    }
}
