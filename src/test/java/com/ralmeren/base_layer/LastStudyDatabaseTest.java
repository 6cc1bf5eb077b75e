/*
 * Checks the laststudy records kept through AppDatabase and its LastStudyDao. One test builds a
 * throwaway in-memory database and runs insert, per-user queries, update and delete on it. The
 * other opens the shared database from AppDatabaseHelper and checks that it is backed by a file.
 * The record helper makes every row predictable from its course id and user.
 */
package com.ralmeren.base_layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.ralmeren.module.db.AppDatabase;
import com.ralmeren.module.db.AppDatabaseHelper;
import com.ralmeren.module.db.dao.LastStudyDao;
import com.ralmeren.module.db.entitity.LastStudy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** The last-studied records (table laststudy) through the hand-written AppDatabase_Impl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LastStudyDatabaseTest {

    /**
     * Builds an unsaved record whose name and cover derive from the id, e.g. "a" gives "Course a"
     * and "/c/a.png", so later checks need only the id.
     */
    private static LastStudy record(String courseId, String user) {
        LastStudy s = new LastStudy();
        s.setCourseId(courseId);
        s.setCourseName("Course " + courseId);
        s.setCourseCover("/c/" + courseId + ".png");
        s.setType("MOOC");
        s.setUserName(user);
        return s;
    }

    @Test
    public void keepsRecordsPerUserNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // In-memory, so nothing outlives close; main-thread queries are allowed because the test
        // calls the DAO directly.
        AppDatabase db = Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build();
        LastStudyDao dao = db.lastStudyDao();
        // Insert order matters: b goes in after a, and the assertions below expect the later
        // insert to count as newest.
        dao.insertStudyRecord(record("a", "u1"));
        dao.insertStudyRecord(record("b", "u1"));
        dao.insertStudyRecord(record("c", "u2"));

        // Only u1's rows come back, newest first: b, then a; c stays with u2.
        List<LastStudy> u1 = dao.getStudyRecords("u1");
        assertEquals(2, u1.size());
        assertEquals("b", u1.get(0).getCourseId());
        assertEquals("Course a", u1.get(1).getCourseName());
        assertEquals("b", dao.getLatestStudyRecord("u1").getCourseId());
        // A user with no records yields null rather than an exception.
        assertNull(dao.getLatestStudyRecord("nobody"));

        LastStudy b = u1.get(0);
        b.setCourseName("Renamed");
        dao.updateStudyRecord(b);
        assertEquals("Renamed", dao.getLatestStudyRecord("u1").getCourseName());

        // Removing b makes a the latest for u1, while u2's single record is untouched.
        dao.deleteList(Collections.singletonList(b));
        assertEquals("a", dao.getLatestStudyRecord("u1").getCourseId());
        assertEquals(1, dao.getStudyRecords("u2").size());
        db.close();
    }

    @Test
    public void helperOpensTheEdxDbFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a fresh process: no database an earlier test's application opened
        java.lang.reflect.Field open = AppDatabaseHelper.class.getDeclaredField("db");
        open.setAccessible(true);
        open.set(null, null);
        AppDatabase db = AppDatabaseHelper.getInstance(context);
        // Room refuses the main thread; the app's callers run off it too.
        String[] latest = new String[1];
        // The one-slot array lets the lambda hand its result out; join before the assertion makes
        // that write visible here.
        Thread worker = new Thread(() -> {
            db.lastStudyDao().insertStudyRecord(record("x", "u3"));
            latest[0] = db.lastStudyDao().getLatestStudyRecord("u3").getCourseId();
        });
        worker.start();
        worker.join();
        assertEquals("x", latest[0]);
        // The file named edx-db must exist, showing the helper's database is file-backed.
        assertTrue(context.getDatabasePath("edx-db").exists());
    }
}
