/*
 * Checks three rules the course screens depend on, against one portal server started before the
 * tests. The notebook shows the teacher's notes 50 at a time and asks for page 2 on loadMore.
 * LastAccessManager keeps the last section apart for each signed-in user. EvaluationStatus derives
 * its shown state from its status and appended content. The first two drive the app through
 * AppDriver; the last uses the model alone.
 */
package com.ralmeren.mcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.ralmeren.mcourse.model.EvaluationStatus;
import com.ralmeren.mcourse.utils.LastAccessManager;
import com.ralmeren.mcourse.views.dashboard.note.NoteManagerActivity;
import com.ralmeren.mcourse.views.dashboard.note.presenter.NoteManagerPresenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import portal.PortalServer;

/** The rules the course jobs rest on: note paging, the last-visited record, the evaluation state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CourseRulesTest {
    /**
     * One server for every test in the class, set once in startPortal.
     */
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /** The notebook shows 50 notes a page; loading more adds the next page to the list. */
    @Test
    public void notebookLoadsItsNotesFiftyAtATime() {
        // CourseTesting.dashboard opens the course from Learning, which gives the dashboard only
        // to an enrolled user, so teacher is enrolled first.
        portal.store().add("enrollments", JsonParser.parseString("{\"username\":\"teacher\",\"course_id\":\"" + CourseTesting.CLOUD
                + "\",\"created\":\"2024-02-01T08:00:00Z\",\"mode\":\"audit\"}").getAsJsonObject());
        // 55 notes make one full page of 50 with 5 left over; seconds 01 to 55 give each note a
        // distinct creation time.
        for (int i = 1; i <= 55; i++) {
            portal.store().add("notes", JsonParser.parseString("{\"id\":\"n-page-" + i + "\",\"user\":\"teacher\",\"course_id\":\"" + CourseTesting.CLOUD
                    + "\",\"usage_id\":\"block-v1:Soltenex+CLOUD101+2024+type@html+block@x\",\"quote\":\"q\",\"text\":\"Note " + i + "\","
                    + "\"created\":\"2024-01-01T00:00:" + String.format("%02d", i) + "Z\"}").getAsJsonObject());
        }
        AppDriver app = CourseTesting.dashboard("teacher");
        app.tap("Resources");
        app.tap(app.current().getString(R.string.note_book));
        RecyclerView list = app.current().findViewById(R.id.recycler_view);
        // Only the first page is loaded at first: 50 items.
        assertEquals(50, list.getAdapter().getItemCount());
        // Calls the presenter directly rather than scrolling the list to trigger loading.
        NoteManagerPresenter presenter = ((NoteManagerActivity) app.current()).mPresenter;
        presenter.loadMore();
        app.settle();
        // 50 + 5 = 55 shows that page 2 is appended to the list rather than replacing it.
        assertEquals(55, list.getAdapter().getItemCount());
        // The second request asks for page 2 with the same page size of 50.
        assertTrue(portal.requests().toString(), portal.requests().stream().anyMatch(r -> r.contains("/edxnotes/notes/?page=2&page_size=50")));
    }

    /** The last visited section is kept per user and course: another user of the device does not get it. */
    @Test
    public void lastVisitedSectionIsKeptPerUser() {
        // Opening Home as alice makes her the user the manager stores under.
        AppDriver.home("alice");
        LastAccessManager.getInstance().setLastAccessed(CourseTesting.CLOUD, "section-a");
        assertEquals("section-a", LastAccessManager.getInstance().getLastAccessed(CourseTesting.CLOUD));
        // NET was never set, so its lookup is null.
        assertNull(LastAccessManager.getInstance().getLastAccessed(CourseTesting.NET));
        AppDriver.home("bob");
        // bob gets nothing for the same course; returning to alice finds section-a again, so the
        // switch did not clear her record.
        assertNull(LastAccessManager.getInstance().getLastAccessed(CourseTesting.CLOUD));
        AppDriver.home("alice");
        assertEquals("section-a", LastAccessManager.getInstance().getLastAccessed(CourseTesting.CLOUD));
    }

    /** A failed evaluation can be made; a successful one waits for its append; an appended or unknown one is done. */
    @Test
    public void evaluationStateFollowsStatusAndAppend() {
        // A new status with nothing set counts as already evaluated.
        EvaluationStatus status = new EvaluationStatus();
        assertEquals(EvaluationStatus.STATUS_EVALUATED, status.getRealStatus());
        // The status string "faile" leaves the evaluation still to be made.
        status.setStatus("faile");
        assertEquals(EvaluationStatus.STATUS_NOT_EVALUATED, status.getRealStatus());
        status.setStatus(EvaluationStatus.STATUS_SUCCESS);
        // Success without appended content waits for the append.
        assertEquals(EvaluationStatus.STATUS_WAIT_APPEND, status.getRealStatus());
        status.setAppendEvaluationContent("More after chapter 2");
        // Once appended content exists, the evaluation is done, and isAleradyEvaluated agrees.
        assertEquals(EvaluationStatus.STATUS_EVALUATED, status.getRealStatus());
        assertTrue(status.isAleradyEvaluated());
    }
}
