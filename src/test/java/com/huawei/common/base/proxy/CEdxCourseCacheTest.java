/*
 * Loads one course into the shared app-level cache before each test and reads it back through the
 * cache's lookups. The course has one chapter with two units, each holding one audio-mode video,
 * plus a second chapter with no descendants. The tests check the stored outline, the audio queue
 * built from the audio leaves, and lookups by component id and by media id. The last test marks
 * one leaf done and reads the progress at each level up the tree.
 */
package com.huawei.common.base.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v4.media.session.MediaSessionCompat;

import com.huawei.common.base.model.course.CourseComponent;
import com.huawei.common.utils.base.CalculateProgressUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The app-level course cache builds the outline from the course-structure answer (dropping empty
 * containers), keeps the course's audio queue, finds blocks by id and by media id; progress rolls
 * up from the units to the course.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CEdxCourseCacheTest {
    private static final String COURSE_ID = "course-v1:org+audio+run";

    /**
     * The "empty" chapter lists no descendants. Both videojs leaves set play_mode to audio and
     * carry an audio_url.
     */
    private static final String JSON = "{\"root\":\"c\",\"blocks\":{"
            + "\"c\":{\"id\":\"c\",\"block_id\":\"bc\",\"type\":\"course\",\"display_name\":\"Course\",\"descendants\":[\"ch\",\"empty\"]},"
            + "\"ch\":{\"id\":\"ch\",\"block_id\":\"bch\",\"type\":\"chapter\",\"display_name\":\"Week\",\"descendants\":[\"s\"]},"
            + "\"empty\":{\"id\":\"empty\",\"block_id\":\"bempty\",\"type\":\"chapter\",\"display_name\":\"Nothing yet\",\"descendants\":[]},"
            + "\"s\":{\"id\":\"s\",\"block_id\":\"bs\",\"type\":\"sequential\",\"display_name\":\"Lesson\",\"descendants\":[\"v1\",\"v2\"]},"
            + "\"v1\":{\"id\":\"v1\",\"block_id\":\"bv1\",\"type\":\"vertical\",\"display_name\":\"Unit 1\",\"descendants\":[\"a1\"]},"
            + "\"v2\":{\"id\":\"v2\",\"block_id\":\"bv2\",\"type\":\"vertical\",\"display_name\":\"Unit 2\",\"descendants\":[\"a2\"]},"
            + "\"a1\":{\"id\":\"a1\",\"block_id\":\"ba1\",\"type\":\"videojs\",\"display_name\":\"Talk 1\",\"student_view_data\":{\"video_id\":\"x1\",\"audio_url\":\"https://host/a1.mp3\",\"play_mode\":\"audio\"}},"
            + "\"a2\":{\"id\":\"a2\",\"block_id\":\"ba2\",\"type\":\"videojs\",\"display_name\":\"Talk 2\",\"student_view_data\":{\"video_id\":\"x2\",\"audio_url\":\"https://host/a2.mp3\",\"play_mode\":\"audio\"}}"
            + "}}";

    @Before
    public void setUp() {
        // INSTANCE outlives each test, so it is cleared and the course is structured again.
        // Without this, a progress update made in one test would still show in the next.
        CEdxCourseCache.INSTANCE.clearAllAppLevelCache();
        CEdxCourseCache.INSTANCE.structureCourseOutline(COURSE_ID, JSON);
    }

    @Test
    public void buildsTheOutlineWithoutEmptyContainers() {
        CourseComponent root = CEdxCourseCache.INSTANCE.getCourseDataFromAppLevelCache(COURSE_ID);
        assertNotNull(root);
        // Only "ch" is left under the course because the empty chapter is dropped while
        // structuring.
        assertEquals(1, root.getChildren().size());
        assertEquals("ch", root.getChildren().get(0).getId());
        assertEquals("a2", CEdxCourseCache.INSTANCE.getComponentByIdFromAppLevelCache(COURSE_ID, "a2").getId());
        // A null course id gives null rather than throwing.
        assertNull(CEdxCourseCache.INSTANCE.getCourseDataFromAppLevelCache(null));
    }

    @Test
    public void keepsTheAudioQueueAndFindsABlockByMediaId() {
        List<MediaSessionCompat.QueueItem> queue = CEdxCourseCache.INSTANCE.getCourseAudioListByCourseId(COURSE_ID);
        assertNotNull(queue);
        // One queue entry per audio leaf, in outline order. The media id is "audio:" followed by
        // the block_id (ba1 for a1), and queue ids count from zero, so the second item has id 1.
        assertEquals(2, queue.size());
        assertEquals("audio:ba1", queue.get(0).getDescription().getMediaId());
        assertEquals(1, queue.get(1).getQueueId());
        // getMediaBlock goes the other way, from "audio:ba2" back to the a2 node.
        CourseComponent block = CEdxCourseCache.INSTANCE.getMediaBlock(COURSE_ID, "audio:ba2");
        assertNotNull(block);
        assertEquals("Talk 2", block.getDisplayName());
    }

    @Test
    public void progressRollsUpToTheCourse() {
        CourseComponent a1 = CEdxCourseCache.INSTANCE.getComponentByIdFromAppLevelCache(COURSE_ID, "a1");
        // Marks a1 complete, so v1, holding only a1, reaches 1 and v2 stays at 0. s reports 0.5,
        // matching (1 + 0) / 2 over its two units. With the empty chapter gone, ch is the course's
        // only chapter, and the course reads 0.5 as well.
        CalculateProgressUtil.updateProgress(a1);
        CourseComponent root = CEdxCourseCache.INSTANCE.getCourseDataFromAppLevelCache(COURSE_ID);
        assertEquals(1f, root.findByModuleId("v1").getProgress(), 0.001f);
        assertEquals(0f, root.findByModuleId("v2").getProgress(), 0.001f);
        assertEquals(0.5f, root.findByModuleId("s").getProgress(), 0.001f);
        assertEquals(0.5f, root.getProgress(), 0.001f);
    }
}
