package com.ralmeren.msubportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralmeren.model.api.authentication.LoginAPI;
import com.ralmeren.msubportal.activity.SubportalHomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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

    /** alice opens the cloud sub-portal as the home page's icons do: its title shows, with its page and tabs asked for. */
    @Test
    public void opensASubportalHome() throws Exception {
        LoginAPI.getInstance().logInUsingEmail("alice", "alice-pass");
        AppDriver app = new AppDriver();
        // the extras BaseRouter.goToSubportalHomePage puts on "/subportal/SubportalHomeActivity" (ARouter's start needs
        // android.support's ActivityCompat, which the build lacks)
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), SubportalHomeActivity.class)
                .putExtra("subportal_id", "11").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.settle();
        assertEquals(SubportalHomeActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Cloud Zone"));
        assertTrue(portal.requests().toString(), portal.requests().stream().anyMatch(r -> r.startsWith("GET /subportal/api/v2/pages/11")));
    }
}
