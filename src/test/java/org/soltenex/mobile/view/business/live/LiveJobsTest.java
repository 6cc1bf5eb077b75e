package org.soltenex.mobile.view.business.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralmeren.model.api.authentication.LoginAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import portal.PortalServer;

/** J33 (a live page with its permission check) against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)

public class LiveJobsTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /**
     * bob opens a paid live he neither bought nor was invited to: the page says he may not watch it; a free live passes
     * the permission check and the portal counts his view.
     */
    @Test
    public void aLivePageChecksThePermissionToWatch() throws Exception {
        LoginAPI.getInstance().logInUsingEmail("bob", "bob-pass");
        AppDriver app = new AppDriver();
        open("live-0002");
        app.settle();
        assertEquals(ViewLiveActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("You have no permission to view this content"));

        app.tap("OK");
        open("live-0001");
        app.settle();
        assertNotNull(portal.store().first("live_views", v -> "bob".equals(v.get("username").getAsString())
                && "live-0001".equals(v.get("live").getAsString())));
    }

    /** As BaseRouter.gotoViewLiveActivity does, by a plain Intent while the "live" route group waits to compile. */
    private static void open(String liveId) {
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ViewLiveActivity.class)
                .putExtra("live_id", liveId).putExtra("toggle_about", false).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
