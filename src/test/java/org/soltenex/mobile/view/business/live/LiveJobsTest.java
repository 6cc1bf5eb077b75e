package org.soltenex.mobile.view.business.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.soltenex.mobile.R;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import portal.PortalServer;

/** A live page with its permission check against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)

public class LiveJobsTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /**
     * bob taps, on Home, a paid live he neither bought nor was invited to: the page says he may not watch it; a free live
     * passes the permission check and the portal counts his view.
     */
    @Test
    public void aLivePageChecksThePermissionToWatch() {
        AppDriver app = AppDriver.home("bob");
        app.tap("Python office hour");
        assertEquals(ViewLiveActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("You have no permission to view this content"));

        app.tap("OK");
        app.tap("Cloud Q&A live");
        assertNotNull(portal.store().first("live_views", v -> "bob".equals(v.get("username").getAsString())
                && "live-0001".equals(v.get("live").getAsString())));
    }

    /** bob taps a free live on Home while the portal is out of service: the live page stops loading. */
    @Test
    public void aLivePageStopsLoadingWhenThePortalIsDown() {
        AppDriver app = AppDriver.home("bob");
        portal.setDown(true);
        try {
            app.tap("Cloud Q&A live");
            assertEquals(ViewLiveActivity.class, app.current().getClass());
            assertFalse(app.texts().toString(), app.current().findViewById(R.id.state_view).isShown());
        } finally {
            portal.setDown(false);
        }
    }
}
