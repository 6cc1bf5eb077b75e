package com.ralmeren.msubportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.ralmeren.msubportal.activity.SubportalHomeActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.util.List;

import portal.PortalServer;

/** A sub-portal's home against the portal stand-in. */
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
        assertTrue(portal.requests().toString(), portal.requests().stream().anyMatch(r -> r.startsWith("GET /subportal/api/v2/pages/11")));

        // menu → Notices: the notice with its date
        menu(app, R.id.subportal_notice);
        assertTrue(app.texts().toString(), app.texts().contains("2024-05-01"));
        app.back();

        // menu → Introduction: the zone's introduction in its dialog
        menu(app, R.id.subportal_introduce);
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro != null && intro.isShowing());
        assertEquals("Cloud Zone", ((TextView) intro.findViewById(R.id.tv_content)).getText().toString());
    }

    /** alice opens the zone's Courses tab: its courses show in the order the zone's catalog lists them. */
    @Test
    public void listsAZonesCoursesInItsCatalogOrder() {
        AppDriver app = AppDriver.home("alice");
        app.tap("Cloud Zone").tap("Courses");
        List<String> texts = app.texts();
        int cloud = texts.indexOf("Cloud Computing Basics"), net = texts.indexOf("Network Fundamentals");
        int path = texts.indexOf("Cloud Path"), live = texts.indexOf("Cloud Q&A live");
        assertTrue(texts.toString(), 0 <= cloud && cloud < net && net < path && path < live);
    }

    private static void menu(AppDriver app, int item) {
        ((CommonTitleBar) app.current().findViewById(R.id.titleView)).getRightImageButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        app.settle();
    }
}
