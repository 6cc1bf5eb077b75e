/*
 * Runs two end-to-end checks of analytics against a local portal server started once for the
 * class. In the first, an event fired while the portal is down is written to the local log table.
 * It is sent when the home screen is opened again, after which the table is empty. In the second,
 * a completed PDF download is registered, the network is taken away and the PDF is opened from the
 * downloads screens. The completion reaches the portal only after the network and its capabilities
 * are restored and the app's network callbacks are told.
 */
package com.huawei.common.business.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralmeren.mcourse.CourseTesting.CLOUD;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.startup.InitializationProvider;

import com.google.gson.JsonObject;
import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.business.DownloadDbBiz;
import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.db.entity.DownloadStatus;
import com.huawei.common.library.download.utils.DownloadHelper;
import com.huawei.common.library.db.entity.EdxAnalyticsLogInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.soltenex.mobile.R;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;
import org.soltenex.mobile.testing.Services;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import portal.PortalServer;

/**
 * Learning analytics — an event of a tap on Home the portal misses is kept in the local database and sent again;
 * an offline completion is sent by its worker.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {
    /**
     * Shared by both tests. Its store keeps everything the app sent, so each test looks up its own
     * records rather than counting from zero.
     */
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    @Test
    public void anEventThePortalMissesIsKeptAndSentAtTheNextStart() throws Exception {
        AppDriver app = AppDriver.home("alice");
        // Earlier starts may already have left events in the store, so the count before the tap is
        // the baseline.
        int before = portal.store().list("track_events").size();
        portal.setDown(true);
        // The finally brings the portal back up even if the tap throws, since the same portal
        // serves the other test.
        try {
            app.current().findViewById(R.id.learning_layout).findViewById(R.id.more_tv).performClick();
            app.settle();
        } finally {
            portal.setDown(false);
        }
        assertEquals(before, portal.store().list("track_events").size());
        List<EdxAnalyticsLogInfo> kept = storedLogs();
        // Other logs may be kept as well; only the more-button event is checked, and getW3Count on
        // it holds the user name.
        kept.removeIf(log -> !log.getLogInfo().contains("learning-icon-more-button"));
        assertEquals(1, kept.size());
        assertEquals("alice", kept.get(0).getW3Count());

        // the home screen sends what is stored when the app starts again
        AppDriver.home("alice");
        // Exactly one copy arrives, with _user set to the user. Afterwards the local table is
        // empty altogether, not just of this event.
        List<JsonObject> sent = portal.store().where("track_events", e -> e.toString().contains("learning-icon-more-button"));
        assertEquals(1, sent.size());
        assertEquals("alice", sent.get(0).get("_user").getAsString());
        assertTrue(storedLogs().isEmpty());
    }

    /**
     * A PDF downloaded before is read offline (Me, Downloads, the course, the PDF): its completion waits in WorkManager
     * and the worker reports it to the portal once the network is back.
     */
    @Test
    public void aPdfReadOfflineIsReportedCompleteWhenTheNetworkIsBack() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        // Registers the androidx.startup provider under the app's authority, so components set up
        // through it run before the home screen opens.
        Robolectric.setupContentProvider(InitializationProvider.class, "org.soltenex.mobile.androidx-startup");
        AppDriver app = AppDriver.home("alice");
        File dir = new File(ctx.getFilesDir(), "download/slides");
        // mkdirs() is false when the folder already exists, so isDirectory() keeps the check true
        // on a later run; createNewFile() and isFile() pair the same way.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        assertTrue(new File(dir, "encrypted.pdf").createNewFile() || new File(dir, "encrypted.pdf").isFile());
        // A finished download row for a PDF block of the course, whose path is the folder made
        // above; the downloads screens list it under the course.
        DownloadItem pdf = new DownloadItem();
        pdf.setUserName(DownloadDbBiz.getUserName());
        pdf.setCourseId(CLOUD);
        pdf.setResourceId("block-v1:Soltenex+CLOUD101+2024+type@pdf+block@c1s1v2b1");
        pdf.setParentId("block-v1:Soltenex+CLOUD101+2024+type@vertical+block@c1s1v2");
        pdf.setResourceType("pdf");
        pdf.setItemName("Cloud slides");
        pdf.setPath(dir.getAbsolutePath());
        pdf.setDownloadStatus(DownloadStatus.STATUS_COMPLETE);
        // subscribe() starts the insert and settle() lets it finish before any screen is opened.
        DownloadHelper.INSTANCE.addItemToDb(Collections.singletonList(pdf), CLOUD, DownloadDbBiz.getUserName(), "", "Cloud Computing Basics", "MOOC").subscribe();
        app.settle();

        Services.bind();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is kept so it can be put back after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.tap("Me").tap("Downloads").tap("Cloud Computing Basics").tap("Cloud slides");
        assertEquals("LocalPdfActivity", app.current().getClass().getSimpleName());
        assertNull(completion("alice", pdf.getResourceId()));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network info is followed by setting INTERNET and VALIDATED capabilities.
        // Every network callback the app registered is then called directly with them, so code
        // waiting for a validated network learns it is back.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps);
        }
        // Settles up to 20 times, stopping as soon as the completion shows up in the store.
        for (int i = 0; i < 20 && completion("alice", pdf.getResourceId()) == null; i++) app.settle();
        assertNotNull(completion("alice", pdf.getResourceId()));
    }

    /**
     * First completion record for that user and block, or null when there is none.
     */
    private static JsonObject completion(String user, String block) {
        return portal.store().first("completions", c -> user.equals(c.get("username").getAsString()) && block.equals(c.get("block_id").getAsString()));
    }

    /**
     * Runs the DAO query on a separate thread and blocks on get() for the result, so the query is
     * not made on the test thread.
     */
    private static List<EdxAnalyticsLogInfo> storedLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return Executors.newSingleThreadExecutor().submit(() -> CommonDatabaseHelper.getInstance(app).logRecordDao().getAllLogs()).get();
    }
}
