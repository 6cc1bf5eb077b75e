/*
 * Builds a small course tree from a course-structure JSON answer and checks what
 * normalizeCourseStructure makes of it. It covers the node kinds and typed leaf models, and leaves
 * dropped when not available on mobile. It also covers the collapse of a time-limited sequential's
 * unit into one exam leaf, lookups by module id and by block id, and leaf collection by a set of
 * block types. Each test calls build() for a fresh tree, so no test sees nodes another test
 * touched. Two tests check the raw side: turning a node back into a BlockModel, and parsing bad
 * input.
 */
package com.huawei.common.base.model.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The course tree built from the course-structure answer: node kinds, the timed-exam collapse,
 * searches and the leaves a type set selects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseComponentTest {

    /**
     * Two chapters. The first runs down to one unit with five leaves of different types, and the
     * last leaf is marked not available on mobile. The second holds a time-limited sequential
     * whose unit lists no descendants. Every block has an id and a different block_id, so a test
     * can tell which field a lookup matches.
     */
    private static final String JSON = "{\"root\":\"c\",\"blocks\":{"
            + "\"c\":{\"id\":\"c\",\"block_id\":\"bc\",\"type\":\"course\",\"display_name\":\"Course\",\"descendants\":[\"ch1\",\"ch2\"]},"
            + "\"ch1\":{\"id\":\"ch1\",\"block_id\":\"bch1\",\"type\":\"chapter\",\"display_name\":\"Week 1\",\"descendants\":[\"s1\"]},"
            + "\"s1\":{\"id\":\"s1\",\"block_id\":\"bs1\",\"type\":\"sequential\",\"display_name\":\"Lesson\",\"descendants\":[\"v1\"]},"
            + "\"v1\":{\"id\":\"v1\",\"block_id\":\"bv1\",\"type\":\"vertical\",\"display_name\":\"Unit\",\"descendants\":[\"vid\",\"pdf\",\"disc\",\"html\",\"hidden\"],"
            + "\"student_view_url\":\"https://host/xblock/v1\"},"
            + "\"vid\":{\"id\":\"vid\",\"block_id\":\"bvid\",\"type\":\"videojs\",\"display_name\":\"Video\",\"student_view_data\":{\"video_id\":\"x1\",\"video_url\":\"https://host/v.m3u8\",\"play_mode\":\"video\"}},"
            + "\"pdf\":{\"id\":\"pdf\",\"block_id\":\"bpdf\",\"type\":\"pdf\",\"display_name\":\"Slides\",\"student_view_data\":{\"doc_key\":\"obs/key.pdf\"}},"
            + "\"disc\":{\"id\":\"disc\",\"block_id\":\"bdisc\",\"type\":\"discussion\",\"display_name\":\"Talk\",\"student_view_data\":{\"topic_id\":\"t9\"}},"
            + "\"html\":{\"id\":\"html\",\"block_id\":\"bhtml\",\"type\":\"html\",\"display_name\":\"Text\",\"student_view_data\":{\"mobile_available\":true}},"
            + "\"hidden\":{\"id\":\"hidden\",\"block_id\":\"bhidden\",\"type\":\"html\",\"display_name\":\"Desktop only\",\"student_view_data\":{\"mobile_available\":false}},"
            + "\"ch2\":{\"id\":\"ch2\",\"block_id\":\"bch2\",\"type\":\"chapter\",\"display_name\":\"Exam week\",\"descendants\":[\"s2\"]},"
            + "\"s2\":{\"id\":\"s2\",\"block_id\":\"bs2\",\"type\":\"sequential\",\"display_name\":\"Final exam\",\"is_time_limited\":true,\"descendants\":[\"v2\"],"
            + "\"lms_web_url\":\"https://host/courseware/s2\"},"
            + "\"v2\":{\"id\":\"v2\",\"block_id\":\"bv2\",\"type\":\"vertical\",\"display_name\":\"Exam unit\",\"descendants\":[]}"
            + "}}";

    /**
     * Parses and normalizes in one step. The assertNotNull makes a parse failure fail here rather
     * than as a null pointer later in the test.
     */
    private CourseComponent build() {
        CourseStructureV1Model model = CourseStructureV1Model.parseJson(JSON);
        assertNotNull(model);
        return CourseComponent.normalizeCourseStructure(model, "course-v1:org+c+run");
    }

    @Test
    public void buildsTheTreeWithTypedLeaves() {
        CourseComponent root = build();
        assertEquals(BlockType.COURSE, root.getType());
        assertEquals("course-v1:org+c+run", root.getCourseId());
        assertEquals(2, root.getChildren().size());
        CourseComponent unit = root.findByModuleId("v1");
        assertTrue(unit.isVertical());
        assertEquals("https://host/xblock/v1", unit.getBlockUrl());
        // the HTML block that is not available on mobile gets no node
        assertEquals(4, unit.getChildren().size());
        // The four kept leaves follow the unit's descendants order (vid, pdf, disc, html). Each
        // gets the model class for its type, and its student_view_data fields are read into
        // getData().
        assertTrue(unit.getChildren().get(0) instanceof VideoBlockModel);
        assertEquals("x1", ((VideoBlockModel) unit.getChildren().get(0)).getData().videoId);
        assertEquals("obs/key.pdf", ((PdfBlockModel) unit.getChildren().get(1)).getData().objectKey);
        assertEquals("t9", ((DiscussionBlockModel) unit.getChildren().get(2)).getData().topicId);
        assertTrue(unit.getChildren().get(3) instanceof HtmlBlockModel);
        // every node carries the course id and knows its root
        assertEquals("course-v1:org+c+run", unit.getChildren().get(0).getCourseId());
        // assertSame checks that getRoot() gives the very course node, not an equal copy.
        assertSame(root, unit.getChildren().get(0).getRoot());
        assertTrue(root.findByModuleId("ch1").isChapter());
        assertTrue(root.findByModuleId("s1").isSequential());
    }

    @Test
    public void collapsesTheVerticalOfATimedExamIntoOneLeaf() {
        CourseComponent root = build();
        CourseComponent exam = root.findByModuleId("s2");
        assertTrue(exam.isTimeExam());
        assertEquals("https://host/courseware/s2", exam.getWebUrl());
        // The exam sequential still has its unit v2 as a child; although v2 listed no descendants,
        // it ends up holding exactly one leaf.
        CourseComponent wrapper = exam.getChildren().get(0);
        assertEquals(1, wrapper.getChildren().size());
        CourseComponent leaf = wrapper.getChildren().get(0);
        assertTrue(leaf instanceof OtherBlockModel);
        // The leaf is an OtherBlockModel typed TIME_EXAM and takes the sequential's display name,
        // "Final exam", not the unit's "Exam unit".
        assertEquals(BlockType.TIME_EXAM, leaf.getType());
        assertEquals("Final exam", leaf.getDisplayName());
    }

    @Test
    public void findsAndCollectsLeaves() {
        CourseComponent root = build();
        // findByBlockId matches the block_id field, so "bvid" finds the node whose id is "vid"; an
        // unknown block id gives null rather than an exception.
        assertEquals("vid", root.findByBlockId("bvid").getId());
        assertNull(root.findByBlockId("nothing"));
        List<CourseComponent> videos = new ArrayList<>();
        // The type set picks two of the four leaves under v1, and the list keeps tree order, video
        // before PDF; the discussion and HTML leaves are skipped.
        root.fetchAllLeafComponents(videos, EnumSet.of(BlockType.VIDEOJS, BlockType.PDF));
        assertEquals(2, videos.size());
        assertEquals("vid", videos.get(0).getId());
        assertEquals("pdf", videos.get(1).getId());
        CourseComponent unit = root.findByModuleId("v1");
        assertEquals(4, unit.getChildLeafs().size());
        // ch1's single child s1 is a container, so getChildContainers finds exactly one, while a
        // video leaf reports isContainer false.
        assertEquals(1, root.findByModuleId("ch1").getChildContainers().size());
        assertFalse(unit.getChildren().get(0).isContainer());
    }

    @Test
    public void copiesANodeBackIntoItsRawForm() {
        CourseComponent unit = build().findByModuleId("v1");
        // Rebuilds the raw block from the normalized node, so children and descendants reflect the
        // tree after the mobile filter: four entries, starting with vid.
        BlockModel block = new BlockModel(unit);
        assertEquals("v1", block.id);
        assertEquals(BlockType.VERTICAL, block.type);
        assertTrue(block.isContainer());
        assertEquals(4, block.children.size());
        assertEquals("vid", block.descendants.get(0));
    }

    @Test
    public void malformedJsonGivesNoStructure() {
        // parseJson answers both malformed text and a null argument with null instead of throwing.
        assertNull(CourseStructureV1Model.parseJson("{not json"));
        assertNull(CourseStructureV1Model.parseJson(null));
    }

    @Test
    public void prefersTheChildrenListOverAllDescendants() {
        // A server that sends both lists: children are the direct ones, descendants every block
        // below.
        String json = "{\"root\":\"c\",\"blocks\":{"
                + "\"c\":{\"id\":\"c\",\"type\":\"course\",\"children\":[\"ch\"],\"descendants\":[\"ch\",\"s\",\"v\",\"p\"]},"
                + "\"ch\":{\"id\":\"ch\",\"type\":\"chapter\",\"children\":[\"s\"],\"descendants\":[\"s\",\"v\",\"p\"]},"
                + "\"s\":{\"id\":\"s\",\"type\":\"sequential\",\"children\":[\"v\"],\"descendants\":[\"v\",\"p\"]},"
                + "\"v\":{\"id\":\"v\",\"type\":\"vertical\",\"children\":[\"p\"],\"descendants\":[\"p\"]},"
                + "\"p\":{\"id\":\"p\",\"type\":\"problem\",\"children\":[],\"descendants\":[]}"
                + "}}";
        // Every block here sends both lists. Taking descendants as the child list would give the
        // course four children (ch, s, v, p); the test expects one, so the children list is the
        // one used.
        CourseComponent root = CourseComponent.normalizeCourseStructure(CourseStructureV1Model.parseJson(json), "x");
        assertEquals(1, root.getChildren().size());
        assertEquals(1, root.findByModuleId("ch").getChildren().size());
        CourseComponent unit = root.findByModuleId("v");
        assertEquals(1, unit.getChildren().size());
        // The problem block becomes an OtherBlockModel, and getType still reports PROBLEM.
        assertTrue(unit.getChildren().get(0) instanceof OtherBlockModel);
        assertEquals(BlockType.PROBLEM, unit.getChildren().get(0).getType());
    }
}
