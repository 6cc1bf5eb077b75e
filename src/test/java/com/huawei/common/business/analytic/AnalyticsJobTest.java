package com.huawei.common.business.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.huawei.common.business.BusinessTesting;
import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.EdxAnalyticsLogInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.util.List;
import java.util.concurrent.Executors;

import portal.PortalServer;

/** J41: learning analytics — an event the portal misses is kept in the local database and sent again. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    @Test
    public void anEventThePortalMissesIsKeptAndSentAtTheNextStart() throws Exception {
        BusinessTesting.signIn("alice");
        int before = portal.store().list("track_events").size();
        portal.setDown(true);
        try {
            EdxAnalytics.trackEdxSearchEvent("object storage");
            new AppDriver().settle();
        } finally {
            portal.setDown(false);
        }
        assertEquals(before, portal.store().list("track_events").size());
        List<EdxAnalyticsLogInfo> kept = storedLogs();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getLogInfo(), kept.get(0).getLogInfo().contains("object storage"));
        assertEquals("alice", kept.get(0).getW3Count());

        // the home screen sends what is stored when it starts
        EdxAnalytics.init();
        new AppDriver().settle();
        List<JsonObject> events = portal.store().list("track_events");
        assertEquals(before + 1, events.size());
        assertTrue(events.get(events.size() - 1).toString().contains("object storage"));
        assertEquals("alice", events.get(events.size() - 1).get("_user").getAsString());
        assertTrue(storedLogs().isEmpty());
    }

    private static List<EdxAnalyticsLogInfo> storedLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return Executors.newSingleThreadExecutor().submit(() -> CommonDatabaseHelper.getInstance(app).logRecordDao().getAllLogs()).get();
    }
}
