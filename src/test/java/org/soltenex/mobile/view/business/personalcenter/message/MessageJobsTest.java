/*
 * Checks the message centre against the records of a portal server that is started once for the
 * class. The single test adds its own unread certificate message first, then follows one path from
 * Home's badge through the type list, a message's detail, deletion and "Read all", and reaches the
 * list a second time from the Me tab. After each action on screen it reads the store again to see
 * the change there. The helpers scroll before they look for a text, because the lists may be
 * longer than the screen, and they climb from the matched text to the view that takes the long
 * press.
 */
package org.soltenex.mobile.view.business.personalcenter.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.soltenex.mobile.R;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;
import org.soltenex.mobile.view.business.main.mine.MineFragment;
import org.soltenex.mobile.view.business.personalcenter.certificate.CertificateDetailActivity;
import org.soltenex.mobile.view.business.personalcenter.message.activity.MessageDetailActivity;
import org.soltenex.mobile.view.business.personalcenter.message.activity.MessageListActivity;

import java.util.List;

import portal.PortalServer;
import portal.Store;

/** The message centre, from Home's and the Me tab's message icons against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Shared with no other test class, but it keeps whatever earlier runs of this class added to
     * the store.
     */
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /**
     * alice opens her messages from Home's unread badge: the types show; opening a certificate message marks it read on
     * the portal and shows the certificate; a long press deletes it; "Read all" marks the rest of the type read; a long
     * press on the type in the list deletes the type.
     */
    @Test
    public void typesListReadOpenDeleteAndReadAll() {
        Store s = portal.store();
        // The message carries its own uuid, so later steps can find it, or see that it is gone,
        // with find on uuid.
        s.add("messages", json("{uuid:'m-cert',username:alice,type:certificate,title:'Certificate issued',content:'Issued',"
                + "created:'2025-01-01T08:00:00Z',read:false,certificate_code:'CERT-0034'}"));
        // Counted after the add, so the total includes the new message; the badge shows this
        // number, and tapping it opens the list.
        int unread = s.where("messages", m -> "alice".equals(m.get("username").getAsString()) && !m.get("read").getAsBoolean()).size();

        AppDriver app = AppDriver.home("alice");
        app.tap(String.valueOf(unread));
        assertEquals(MessageListActivity.class, app.current().getClass());
        // The scrolling check is used because the type list can grow past the screen.
        for (String type : List.of("Certificates", "Replies", "Notices", "System messages")) assertTrue(type + " " + app.texts(), shows(app, type));

        app.tap("Certificates");
        assertEquals(MessageDetailActivity.class, app.current().getClass());
        app.tap("Certificate No.: CERT-0034");
        // Opening the certificate number is what marks the message read on the portal, before the
        // certificate screen shows.
        assertTrue(s.find("messages", "uuid", "m-cert").get("read").getAsBoolean());
        assertEquals(CertificateDetailActivity.class, app.current().getClass());

        app.back();
        longTap(app, "Certificate No.: CERT-0034");
        app.tap("OK");
        // find gives null once the portal has deleted the record.
        assertNull(s.find("messages", "uuid", "m-cert"));
        assertFalse(app.texts().contains("Certificate No.: CERT-0034"));

        app.tap("Read all");
        // Every certificate message of alice left in the store has to be read, whatever other
        // tests may have added.
        assertTrue(s.where("messages", m -> "alice".equals(m.get("username").getAsString())
                && "certificate".equals(m.get("type").getAsString())).stream().allMatch(m -> m.get("read").getAsBoolean()));

        app.back();
        longTap(app, "Certificates");
        app.tap("OK");
        // Deleting the type removes all of alice's certificate messages from the store, not only
        // the read ones.
        assertTrue(s.where("messages", m -> "alice".equals(m.get("username").getAsString())
                && "certificate".equals(m.get("type").getAsString())).isEmpty());
        assertFalse(shows(app, "Certificates"));

        // Back from the list returns to Home, where the Me tab is selected before its message icon
        // is clicked.
        app.back().tap("Me");
        ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment)
                .findFirst().get().requireView().findViewById(R.id.message).performClick();
        app.settle();
        assertEquals("the Me tab's message icon opens the list too", MessageListActivity.class, app.current().getClass());
        app.tap("System messages");
        assertTrue("a system message tells its order's refund", shows(app, "Your refund for Python office hour (\uffe519.00) is complete."));
        app.tap("Your refund for Python office hour (\uffe519.00) is complete.");
        assertTrue("its order's detail shows the refund " + app.texts(), app.texts().contains("Refund:\n\n\u00a519.00"));
    }

    private static void longTap(AppDriver app, String text) {
        // Scrolls first, so the row is laid out and the find below can reach it.
        shows(app, text);
        View row = find(app.current().getWindow().getDecorView(), text);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        app.settle();
    }

    /** Whether the list shows the text once scrolled to it (other tests add message types to alice's list). */
    private static boolean shows(AppDriver app, String text) {
        // Scrolls the whole window's view tree and reports whether the text was found.
        return AppDriver.scrollTo(app.current().getWindow().getDecorView(), text);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static View find(View root, String text) {
        // Needs an exact match after trimming; the first matching TextView wins, and none fails
        // the test.
        for (TextView t : AppDriver.views(root, TextView.class)) {
            if (text.equals(t.getText().toString().trim())) return t;
        }
        throw new AssertionError(text + " not shown");
    }
}
