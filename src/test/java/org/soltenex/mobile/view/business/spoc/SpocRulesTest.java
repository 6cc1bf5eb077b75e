package org.soltenex.mobile.view.business.spoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralmeren.model.data.course.ClassDetail;
import com.ralmeren.utils.base.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.soltenex.mobile.model.data.course.SignOneDayRecord;
import org.soltenex.mobile.model.data.course.SignRowRecord;
import org.soltenex.mobile.testing.Portal;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

/** The sign-in rules of a class day: the windows a day's schedules give, and the status a sign-in gets. */
@RunWith(RobolectricTestRunner.class)

public class SpocRulesTest {
    private TimeZone zone;

    /** The app's start reads the portal's address once for the test JVM, so it must be up before the first start. */
    @BeforeClass
    public static void startPortal() {
        Portal.start();
    }

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /**
     * Two morning lessons make one morning window (the earliest start to the latest end), an afternoon lesson its own;
     * a sign-in counts in the window that holds it (from 30 minutes before the start), and none outside any window.
     */
    @Test
    public void aDaysSchedulesGiveItsSignWindowsAndTheRecordsFillThem() {
        SignOneDayRecord day = SignOneDayRecord.Companion.calcSignInfoWithOnDaySchedules(Arrays.asList(
                schedule("2030-01-06T09:00:00.000", "2030-01-06T11:00:00.000"),
                schedule("2030-01-06T10:30:00.000", "2030-01-06T11:30:00.000"),
                schedule("2030-01-06T14:00:00.000", "2030-01-06T16:00:00.000")));
        assertEquals(2, day.getNumberOfSign());
        assertEquals("2030-01-06T09:00:00.000", day.getMorningDuration().getStart());
        assertEquals("2030-01-06T11:30:00.000", day.getMorningDuration().getEnd());
        assertFalse(day.getNightSignEnable());

        day.calcSignTimeInDuration(record("on_time", "2030-01-06T08:20:00"));
        assertNull(day.getMorningSignStatus());
        day.calcSignTimeInDuration(record("on_time", "2030-01-06T08:40:00"));
        day.calcSignTimeInDuration(record("late", "2030-01-06T14:10:00"));
        assertEquals(1, day.getNumberOfSignOnTime());
        assertEquals(1, day.getNumberOfSignLate());
        assertEquals("08:40:00", day.getMorningSignTime());
    }

    /** On time up to the start, late up to the end, absent after; the window opens 30 minutes before the start. */
    @Test
    public void aSignInIsOnTimeLateOrOutsideTheWindow() {
        SignOneDayRecord day = SignOneDayRecord.Companion.calcSignInfoWithOnDaySchedules(Collections.singletonList(
                schedule("2030-01-06T09:00:00.000", "2030-01-06T11:00:00.000")));
        day.setCurrentDuration(day.getMorningDuration());
        assertFalse(day.assetTimeInCurrentDuration(DateUtil.formatEdxSignToDate("2030-01-06T08:29:59")));
        assertTrue(day.assetTimeInCurrentDuration(DateUtil.formatEdxSignToDate("2030-01-06T08:30:00")));
        assertEquals("on_time", day.assetCurrentSignStatus(DateUtil.formatEdxSignToDate("2030-01-06T09:00:00")));
        assertEquals("late", day.assetCurrentSignStatus(DateUtil.formatEdxSignToDate("2030-01-06T09:00:01")));
        assertEquals("late", day.assetCurrentSignStatus(DateUtil.formatEdxSignToDate("2030-01-06T11:00:00")));
        assertEquals("absent", day.assetCurrentSignStatus(DateUtil.formatEdxSignToDate("2030-01-06T11:00:01")));
    }

    /** A past window with no sign-in counts as absent; one with a sign-in keeps its status. */
    @Test
    public void aPastWindowWithoutASignInIsAbsent() {
        SignOneDayRecord day = SignOneDayRecord.Companion.calcSignInfoWithOnDaySchedules(Arrays.asList(
                schedule("2020-03-02T09:00:00.000", "2020-03-02T11:00:00.000"),
                schedule("2020-03-02T19:00:00.000", "2020-03-02T20:00:00.000")));
        day.calcSignTimeInDuration(record("late", "2020-03-02T19:05:00"));
        day.calcSignAbsentBeforeCurrent();
        assertEquals(1, day.getNumberOfSignAbsent());
        assertEquals(1, day.getNumberOfSignLate());
    }

    /**
     * A lesson that starts before the morning's first and ends after it widens the window at both ends, and one inside
     * the window keeps it: a sign-in before the last lesson's end counts.
     */
    @Test
    public void aSlotsWindowSpansEveryLessonInIt() {
        SignOneDayRecord day = SignOneDayRecord.Companion.calcSignInfoWithOnDaySchedules(Arrays.asList(
                schedule("2030-01-06T09:00:00.000", "2030-01-06T10:00:00.000"),
                schedule("2030-01-06T08:30:00.000", "2030-01-06T11:00:00.000"),
                schedule("2030-01-06T09:30:00.000", "2030-01-06T10:30:00.000")));
        assertEquals("2030-01-06T08:30:00.000", day.getMorningDuration().getStart());
        assertEquals("2030-01-06T11:00:00.000", day.getMorningDuration().getEnd());
        day.calcSignTimeInDuration(record("late", "2030-01-06T10:45:00"));
        assertEquals(1, day.getNumberOfSignLate());
    }

    private static ClassDetail.Schedule schedule(String start, String end) {
        ClassDetail.Schedule s = new ClassDetail.Schedule();
        s.start_time = start;
        s.end_time = end;
        return s;
    }

    private static SignRowRecord record(String status, String time) {
        SignRowRecord r = new SignRowRecord();
        r.setStatus(status);
        r.setSign_time(time);
        return r;
    }
}
