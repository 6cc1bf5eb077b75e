/*
 * Drives the app from Home into a sub-portal zone's discussion after seeding one thread into the
 * portal's store, then checks the topic filter, an edit and a delete. The topic filter is driven
 * through its popup with tapInFilter, and the post's menu is opened with clickMenu; both click a
 * view found by walking a view tree and then settle the app. Each change made in the app is
 * checked twice: in the portal's store, looked up by the thread's id, and in the texts the screen
 * shows.
 */
package com.huawei.common.business.discussion.subportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.common.base.R;
import com.huawei.common.business.BusinessTesting;
import com.huawei.common.business.discussion.activity.ModifyThreadActivity;
import com.huawei.common.business.discussion.subportal.topic.SubportalDiscussionTopicFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/** A sub-portal's discussion, from its zone on Home — the topic's threads, my posts, editing and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class SubportalDiscussionJobTest {
    /**
     * Shared by the whole class: the test seeds a thread into its store and later reads the edited
     * title, and the thread's absence, back from it.
     */
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    @Test
    public void showsTopicThreadsAndEditsAndDeletesMyPost() {
        // The thread's author is the same user that AppDriver.home signs in, so it is that user's
        // own post, which the later steps edit and delete through its menu.
        JsonObject mine = new JsonObject();
        mine.addProperty("id", "t-alice-sp");
        mine.addProperty("course_id", "subportal");
        mine.addProperty("context", "subportal-v1:11");
        mine.addProperty("topic_id", "cloud-storage");
        mine.addProperty("type", "discussion");
        mine.addProperty("title", "Lab 1 notes");
        mine.addProperty("raw_body", "Buckets first.");
        mine.addProperty("author", "alice");
        mine.addProperty("created_at", "2024-05-03T08:00:00Z");
        mine.add("attachments", new JsonArray());
        portal.store().add("threads", mine);
        AppDriver app = AppDriver.home("alice");
        app.tap("Cloud Zone").tap("Discussion");
        // The zone's opening text shows on the first page. Its absence on the topic page later is
        // what proves the filter narrowed the list.
        assertTrue(app.texts().toString(), app.texts().contains("Cloud zone is open"));

        // the topic filter (tab 0 tapped again) lists the topics; General's Storage lists only its threads
        ((TabLayout) app.current().findViewById(R.id.tab_layout)).getTabAt(0).select();
        // Lets the filter popup open before tapInFilter reads the latest popup window.
        app.settle();
        tapInFilter(app, "General");
        tapInFilter(app, "Storage");
        List<String> topicPage = new ArrayList<>();
        // Gathers texts only from the topic fragment's views, since app.texts() would also pick up
        // other fragments' views that are still attached.
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof SubportalDiscussionTopicFragment) for (TextView t : AppDriver.views(f.requireView(), TextView.class)) topicPage.add(t.getText().toString());
        }
        assertTrue(topicPage.toString(), topicPage.contains("Lab 1 notes") && !topicPage.contains("Cloud zone is open"));

        // The seeded title must appear on the page the swipe reaches before its menu can be used.
        app.swipe();
        assertTrue(app.texts().toString(), app.texts().contains("Lab 1 notes"));
        clickMenu(app);
        app.tap("Edit");
        assertEquals(ModifyThreadActivity.class, app.current().getClass());
        BusinessTesting.type(app, R.id.title_edit_text, "Lab 1 notes, edited");
        app.tap("Save");
        // Save must reach the portal: the stored thread, looked up by the seeded id, now carries
        // the typed title.
        assertEquals("Lab 1 notes, edited", portal.store().find("threads", "id", "t-alice-sp").get("title").getAsString());

        // The list shows the new title once the edit screen returns, so the list reloads after an
        // edit.
        assertTrue(app.texts().toString(), app.texts().contains("Lab 1 notes, edited"));

        clickMenu(app);
        // The confirmation's OK must be tapped; the delete alone does not remove the thread.
        app.tap("Delete").tap("OK");
        // find returns null once the store holds no thread with that id.
        assertNull(portal.store().find("threads", "id", "t-alice-sp"));
        assertFalse(app.texts().toString(), app.texts().contains("Lab 1 notes, edited"));
    }

    /**
     * Reads the most recent popup window, so the filter popup must be the last one opened. When
     * several labels match, the last one in traversal order is used.
     */
    private static void tapInFilter(AppDriver app, String topic) {
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = null;
        for (TextView t : AppDriver.views(root, TextView.class)) {
            if (topic.equals(t.getText().toString())) row = t;
        }
        if (row == null) throw new AssertionError("the topic filter lists no " + topic);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        app.settle();
    }

    /**
     * Searches the current activity's whole window. If several views carry img_menu, the last one
     * found is clicked.
     */
    private static void clickMenu(AppDriver app) {
        View menu = null;
        for (View v : AppDriver.views(app.current().getWindow().getDecorView(), View.class)) {
            if (v.getId() == R.id.img_menu) menu = v;
        }
        if (menu == null) throw new AssertionError("no menu button shows");
        menu.performClick();
        app.settle();
    }
}
