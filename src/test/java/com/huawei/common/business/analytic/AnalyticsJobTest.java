package com.huawei.common.business.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.EdxAnalyticsLogInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.soltenex.mobile.R;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.util.List;
import java.util.concurrent.Executors;

import portal.PortalServer;

/** J41: learning analytics — an event of a tap on Home the portal misses is kept in the local database and sent again. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    @Test
    public void anEventThePortalMissesIsKeptAndSentAtTheNextStart() throws Exception {
        AppDriver app = AppDriver.home("alice");
        int before = portal.store().list("track_events").size();
        portal.setDown(true);
        try {
            app.current().findViewById(R.id.learning_layout).findViewById(R.id.more_tv).performClick();
            app.settle();
        } finally {
            portal.setDown(false);
        }
        assertEquals(before, portal.store().list("track_events").size());
        List<EdxAnalyticsLogInfo> kept = storedLogs();
        kept.removeIf(log -> !log.getLogInfo().contains("learning-icon-more-button"));
        assertEquals(1, kept.size());
        assertEquals("alice", kept.get(0).getW3Count());

        // the home screen sends what is stored when the app starts again
        AppDriver.home("alice");
        List<JsonObject> sent = portal.store().where("track_events", e -> e.toString().contains("learning-icon-more-button"));
        assertEquals(1, sent.size());
        assertEquals("alice", sent.get(0).get("_user").getAsString());
        assertTrue(storedLogs().isEmpty());
    }

    private static List<EdxAnalyticsLogInfo> storedLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return Executors.newSingleThreadExecutor().submit(() -> CommonDatabaseHelper.getInstance(app).logRecordDao().getAllLogs()).get();
    }
}
