package org.soltenex.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmeren.module.db.bissiness.LastStudyDBBiz;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.soltenex.mobile.R;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;
import org.soltenex.mobile.testing.WebPage;
import org.soltenex.mobile.view.Router;
import org.soltenex.mobile.view.business.common.SimpleH5Activity;
import org.soltenex.mobile.view.business.personalcenter.certificate.CertificateDetailActivity;
import org.soltenex.mobile.view.business.personalcenter.user.activity.UserMessageActivity;
import org.soltenex.mobile.view.business.search.EdxSearchResultActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;

import portal.PortalServer;

/**
 * The account jobs (search, profile, about, certificates, favourites, history, orders), each from the app's start as
 * alice, reaching the screen by what the user taps on Home and the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /** Home's search box. */
    private static AppDriver searchHome() {
        return AppDriver.home("alice").tap("Search courses, exams and lives");
    }

    private static void assertShows(AppDriver d, String... texts) {
        List<String> shown = d.texts();
        for (String t : texts) assertTrue(t + " not in " + shown, shown.contains(t));
    }

    /** The local history, read off the main thread as the app reads it. */
    private static List<?> historyOfAlice() throws InterruptedException {
        List<?>[] out = new List<?>[1];
        Thread t = new Thread(() -> out[0] = LastStudyDBBiz.getLastStudyRecords("alice"));
        t.start();
        t.join();
        return out[0];
    }

    private boolean requested(String part) {
        for (String r : portal.requests()) if (r.contains(part)) return true;
        return false;
    }

    /** History and popular words from the portal; a word searched is saved to the history and shows results. */
    @Test
    public void searchHomeShowsHistoryAndHotWordsAndSearchesOne() {
        AppDriver d = searchHome();
        assertShows(d, "Search history", "python", "Popular searches", "network");
        d.tap("network");
        assertTrue(d.current() instanceof EdxSearchResultActivity);
        assertTrue(portal.store().first("search_history",
                o -> "alice".equals(o.get("username").getAsString()) && "network".equals(o.get("record").getAsString())) != null);
    }

    /** The result page for a popular word lists courses, programs and lives. */
    @Test
    public void searchResultsListEveryKindForTheKeyword() {
        AppDriver d = searchHome().tap("cloud");
        assertShows(d, "Cloud Computing Basics", "Cloud Path", "Cloud Q&A live", "Sort", "Filter");
        assertFalse(d.texts().contains("Python Programming"));
        assertTrue(requested("/catalog/api/v1/search/all/facets/?q=cloud"));
    }

    /** A live on air among the results shows how many watch it. */
    @Test
    public void searchResultsShowTheAudienceOfALiveOnAir() {
        assertShows(searchHome().tap("python"), "Python office hour", "40 watching");
    }

    /** The profile shows the account; a nickname edited is sent to the portal and shown. */
    @Test
    public void profileEditsTheNickname() {
        AppDriver d = AppDriver.home("alice").tap("Me").tap(portal.store().user("alice").get("nick_name").getAsString());
        assertShows(d, "Alice Chen", "alice@example.com", "Bachelor's degree", "Female");
        d.tap("Nickname");
        ((EditText) d.current().findViewById(R.id.edit_text)).setText("A");
        d.tap("Save");
        assertEquals("Use 2 to 18 characters", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvw_toast)).getText().toString());
        ((EditText) d.current().findViewById(R.id.edit_text)).setText("Ali");
        d.tap("Save");
        assertTrue(d.current() instanceof UserMessageActivity);
        assertEquals("Ali", portal.store().user("alice").get("nick_name").getAsString());
        assertShows(d, "Ali");
    }

    /** A new email typed with a trailing space is verified by its code and saved without the space. */
    @Test
    public void profileChangesTheEmail() {
        AppDriver d = AppDriver.home("alice").tap("Me").tap(portal.store().user("alice").get("nick_name").getAsString());
        d.tap("alice@example.com");
        ((EditText) d.current().findViewById(R.id.et_email)).setText("alice.chen@example.com ");
        d.tap("Get code");
        ((EditText) d.current().findViewById(R.id.et_content_code)).setText(portal.store().codes.get("alice.chen@example.com"));
        d.tap("Submit");
        assertTrue(d.current() instanceof UserMessageActivity);
        assertEquals("alice.chen@example.com", portal.store().user("alice").get("email").getAsString());
        portal.store().user("alice").addProperty("email", "alice@example.com");
    }

    /** About shows the version, and its QR row opens the app's QR code. */
    @Test
    public void aboutShowsVersionAndQrCode() {
        AppDriver d = AppDriver.home("alice").tap("Me").tap("About");
        assertShows(d, "1.0.0", "Privacy policy");
        d.tap("QR code");
        assertShows(d, "Scan to download the app");
    }

    /** Course and program certificates, one tab each. */
    @Test
    public void certificatesOfBothKinds() {
        AppDriver d = AppDriver.home("alice").tap("Me").tap("Certificates");
        assertShows(d, "Course certificates", "Cloud Computing Basics", "Certificate No.: CERT-0001", "Cloud Path");
        assertTrue(requested("certificate_type=program"));

        // the detail's title bar: its title, and Download calls the function the page served defines; the picture it
        // hands over as a download is saved to the gallery
        d.tap("Certificate No.: CERT-0001");
        assertEquals(CertificateDetailActivity.class, d.current().getClass());
        assertShows(d, "Certificate");
        String page = WebPage.shown(d).html();
        assertTrue(page, page.contains("function Portal_Download_Certificate(") && page.contains(".download="));
        d.tap("Download");
        WebView web = d.current().findViewById(R.id.web_view_certificate);
        assertEquals("javascript:window.Portal_Download_Certificate()", shadowOf(web).getLastLoadedUrl());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(web).getDownloadListener().onDownloadStart("data:image/png;base64,"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "", "", "image/png", 0);
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());
        // the picture went into the gallery, and was written to the end (no longer pending)
        assertTrue(shadowOf(d.current().getContentResolver()).getInsertStatements().stream()
                .anyMatch(i -> i.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
        assertTrue(shadowOf(d.current().getContentResolver()).getUpdateStatements().stream()
                .anyMatch(u -> Integer.valueOf(0).equals(u.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING))));
        d.tap("Share");
    }

    /** Favourites by kind; one removed is gone from the portal and from the list. */
    @Test
    public void favouriteRemoved() {
        AppDriver d = AppDriver.home("alice").tap("Me").tap("Favourites");
        assertShows(d, "Python Programming", "Cloud Certification Exam");
        d.tap("Remove").tap("OK");
        assertTrue(portal.requests().toString(), portal.store().first("favorites",
                o -> "course-v1:Soltenex+PY201+2024".equals(o.get("id").getAsString())) == null);
        assertFalse(d.texts().contains("Python Programming"));
    }

    /** A course visited shows in the history (local database); deleted from there, it is gone. */
    @Test
    public void historyShowsVisitedCourseAndDeletesIt() throws InterruptedException {
        AppDriver d = AppDriver.home("alice").tap("Cloud Computing Basics").back();
        for (int i = 0; i < 100 && historyOfAlice().isEmpty(); i++) Thread.sleep(20);
        d.tap("Me").tap("Viewing history");
        assertShows(d, "Viewing history", "Cloud Computing Basics");
        d.tap("Edit").tap("Select all").tap("Delete(" + historyOfAlice().size() + ")");
        assertTrue(historyOfAlice().isEmpty());
    }

    /**
     * Me's orders entry opens the portal's order page; the app's own order list (which no tap opens: Router's
     * showMyOrder) lists orders by status, with the price and the action an unpaid order offers.
     */
    @Test
    public void ordersListedByStatus() {
        AppDriver d = AppDriver.home("alice").tap("Me").tap("My orders");
        assertTrue(d.current() instanceof SimpleH5Activity);
        Router.showMyOrder(d.back().current());
        d.settle();
        assertShows(d, "All", "Awaiting payment", "Python Programming", "¥99.00", "Buy now");
        assertTrue(requested("/api/commerce/v2/orders/?status=wait_to_pay"));
        AppDriver t = AppDriver.home(null);
        LoginJobsTest.logInPage(t).submit("username", "teacher", "password", "teacher-pass");
        t.settle().tap("Home").tap("Python Programming").tap("Buy now");
        WebPage.shown(t);
        String pay = portal.requests().stream().filter(r -> r.startsWith("GET /m/order/pay?")).reduce((a, b) -> b).orElse("none");
        assertTrue(pay, pay.endsWith("-> 200"));
    }
}
