/*
 * Checks three Room DAOs against an in-memory database: download records filtered by course, user,
 * type and status and ordered by rank, audio history picked by last access time, and course
 * records with a completed count. open builds a new database before each test and close discards
 * it after, so no rows carry over between tests. The static helpers item and audio build rows with
 * only the fields the queries read, and ids and idsOf turn expected and returned rows into id
 * lists compared in order.
 */
package com.huawei.common.library.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.room.Room;

import com.huawei.common.library.db.dao.AudioRecordDao;
import com.huawei.common.library.db.dao.CourseRecordDao;
import com.huawei.common.library.db.dao.DownloadRecordDao;
import com.huawei.common.library.db.entity.AudioHistory;
import com.huawei.common.library.db.entity.CourseItem;
import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.db.entity.DownloadStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries the download manager, My downloads and the audio player rest on, against the hand-written Room
 * classes (schema of CommonDatabase_Impl).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDatabaseDaoTest {
    /**
     * Replaced before every test, so each test starts with empty tables.
     */
    private CommonDatabase db;

    @Before
    public void open() {
        // Main-thread queries are allowed because every DAO call here runs synchronously on the
        // test thread, which Room otherwise rejects.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CommonDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        // Closing an in-memory database drops its contents.
        db.close();
    }

    @Test
    public void downloadRecordsAreScopedByUserAndOrderedByRank() {
        DownloadRecordDao dao = db.recordDao();
        // Rows 1 to 3 share one course and one user and differ in rank and add time; row 4 belongs
        // to another user and row 5 to another course, so each query below has a row it must leave
        // out.
        dao.insertRecord(item(1, "c1", "alice", "video", DownloadStatus.STATUS_COMPLETE, 2, 10));
        dao.insertRecord(item(2, "c1", "alice", "audio", DownloadStatus.STATUS_COMPLETE, 1, 30));
        dao.insertRecord(item(3, "c1", "alice", "audio", DownloadStatus.STATUS_PAUSE, 1, 20));
        dao.insertRecord(item(4, "c1", "bob", "audio", DownloadStatus.STATUS_COMPLETE, 0, 5));
        dao.insertRecord(item(5, "c2", "alice", "pdf", DownloadStatus.STATUS_WAITING, 0, 40));

        // rank first, then the time the item was added
        assertEquals(ids(3, 2, 1), idsOf(dao.getRecords("c1", "alice")));
        // Incomplete rows of the user across all courses: 5 is waiting and 3 paused, while 4 is
        // complete and another user's; the asserted order puts 5 (rank 0) before 3 (rank 1).
        assertEquals(ids(5, 3), idsOf(dao.getUnCompleteRecords("alice", DownloadStatus.STATUS_COMPLETE)));
        // Only row 2 is a complete audio of the user in c1: row 3 is audio but paused, and row 4
        // is another user's.
        assertEquals(1, dao.getCompleteCourseAudioCount("c1", "alice", "audio", DownloadStatus.STATUS_COMPLETE));
        // Complete rows of the user in any course: rows 1 and 2.
        assertEquals(2, dao.getResourceCount("alice", DownloadStatus.STATUS_COMPLETE));
        assertEquals(ids(1), idsOf(dao.getDownloadList("c1", "alice", "video", DownloadStatus.STATUS_COMPLETE)));
        // Row 4 exists, but lookups by id are scoped to the user, so it is not found.
        assertNull(dao.getRecord(4, "alice"));
        // item sets the resource id to "r" plus the id, so r3 is row 3.
        assertEquals("r3", dao.getRecordByResourceId("r3", "alice").getResourceId());

        DownloadItem done = dao.getRecord(3, "alice");
        done.setDownloadStatus(DownloadStatus.STATUS_COMPLETE);
        dao.updateRecord(done);
        dao.deleteRecord(dao.getRecord(5, "alice"));
        // Row 3 now complete and row 5 gone leave the user no incomplete rows, which shows both
        // the update and the delete were written.
        assertEquals(0, dao.getUnCompleteRecords("alice", DownloadStatus.STATUS_COMPLETE).size());
    }

    @Test
    public void latestAudioOfACourseIsTheOneAccessedLast() {
        AudioRecordDao dao = db.audioRecordDao();
        // Arguments are play position then access time: in c1 for this user a1 was accessed at 300
        // and a2 at 100; a3 is in another course and a4, though accessed last, is another user's.
        dao.insertRecord(audio("c1", "a1", "alice", 1000, 300));
        dao.insertRecord(audio("c1", "a2", "alice", 2000, 100));
        dao.insertRecord(audio("c2", "a3", "alice", 3000, 900));
        dao.insertRecord(audio("c1", "a4", "bob", 4000, 999));

        assertEquals("a1", dao.getLatestAudioRecord("alice", "c1").getAudioId());
        // The play position (2000) is stored apart from the access time (100).
        assertEquals(2000, dao.getAudioRecord("a2", "alice").getLastPlayTime());
        assertNull(dao.getAudioRecord("a4", "alice"));

        AudioHistory a2 = dao.getAudioRecord("a2", "alice");
        // Raising a2's access time from 100 to 1000 puts it past a1's 300.
        a2.setLastAccessTime(1000);
        dao.updateRecord(a2);
        assertEquals("a2", dao.getLatestAudioRecord("alice", "c1").getAudioId());
        List<AudioHistory> all = dao.getLatestAudioRecords("alice");
        // Across courses a2 (1000) comes first, ahead of a3 (900) and a1 (300), so the third entry
        // deleted below is a1.
        assertEquals("a2", all.get(0).getAudioId());
        assertEquals(3, all.size());
        dao.deletRecord(all.get(2));
        assertEquals(2, dao.getLatestAudioRecords("alice").size());
    }

    @Test
    public void courseRecordsKeepTheirCompletedCount() {
        CourseRecordDao dao = db.courseRecordDao();
        // The completed count is never set, so the assertion of 1 after one increment needs it to
        // start at 0.
        CourseItem course = new CourseItem();
        course.setCourseId("c1");
        course.setCourseName("Course one");
        course.setUserName("alice");
        course.setType("course");
        dao.insertRecord(course);

        CourseItem stored = dao.getCourseRecord("c1", "alice");
        assertNotNull(stored);
        // Read-modify-write: the count is raised on the loaded row, then written back through
        // updateRecord.
        stored.setCompletCount(stored.getCompletCount() + 1);
        dao.updateRecord(stored);
        assertEquals(1, dao.getCourseRecord("c1", "alice").getCompletCount());
        // Course lookups are scoped to the user too.
        assertNull(dao.getCourseRecord("c1", "bob"));
        assertEquals(1, dao.getCourseRecords("alice").size());
        dao.delete(stored);
        assertEquals(0, dao.getCourseRecords("alice").size());
    }

    /**
     * Resource id is derived as "r" plus the id; fields not set keep DownloadItem's defaults.
     */
    private static DownloadItem item(int id, String course, String user, String type, String status, int rank, long added) {
        DownloadItem item = new DownloadItem();
        item.setId(id);
        item.setResourceId("r" + id);
        item.setCourseId(course);
        item.setUserName(user);
        item.setResourceType(type);
        item.setDownloadStatus(status);
        item.setMobileRank(rank);
        item.setAdd_time(added);
        return item;
    }

    /**
     * position becomes the last play time and accessed the last access time, which decides the
     * latest record.
     */
    private static AudioHistory audio(String course, String audio, String user, long position, long accessed) {
        AudioHistory h = new AudioHistory();
        h.setCourseId(course);
        h.setAudioId(audio);
        h.setUsername(user);
        h.setLastPlayTime(position);
        h.setLastAccessTime(accessed);
        return h;
    }

    private static List<Integer> ids(Integer... ids) {
        List<Integer> l = new ArrayList<>();
        for (Integer i : ids) l.add(i);
        return l;
    }

    /**
     * Keeps the query's order, so comparing with ids checks ordering as well as membership.
     */
    private static List<Integer> idsOf(List<DownloadItem> items) {
        List<Integer> l = new ArrayList<>();
        for (DownloadItem i : items) l.add(i.getId());
        return l;
    }
}
