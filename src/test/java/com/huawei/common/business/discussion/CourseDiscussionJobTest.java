package com.huawei.common.business.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.huawei.common.base.R;
import com.huawei.common.business.BusinessTesting;
import com.huawei.common.business.discussion.activity.AddPostActivity;
import com.huawei.common.business.discussion.activity.SingleTopicActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import portal.PortalServer;

/** J23: a course's discussion, from the course in Home's my-learning row — the threads of a topic, a new post, the new post in the list. */
@RunWith(RobolectricTestRunner.class)
public class CourseDiscussionJobTest {
    private static final String COURSE = "course-v1:Soltenex+CLOUD101+2024";
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    @Test
    public void listsTheThreadsOfATopicAndAddsAPost() {
        AppDriver app = AppDriver.home("alice");
        app.tapIn(org.soltenex.mobile.R.id.learning_layout, "Cloud Computing Basics").tap("Discussion").tap("#General");
        assertEquals(SingleTopicActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Hello from Alice"));
        assertTrue(app.texts().toString(), app.texts().contains("Object vs block storage?"));

        app.current().findViewById(R.id.add_post_btn).performClick();
        app.settle();
        assertEquals(AddPostActivity.class, app.current().getClass());
        BusinessTesting.type(app, R.id.title_edit_text, "Regions and zones");
        BusinessTesting.type(app, R.id.content_edit_text, "How many zones does a region have?");
        app.tap("Send");

        JsonObject thread = portal.store().first("threads", t -> "Regions and zones".equals(t.get("title").getAsString()));
        assertNotNull(thread);
        assertEquals("alice", thread.get("author").getAsString());
        assertEquals(COURSE, thread.get("course_id").getAsString());
        assertEquals(SingleTopicActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Regions and zones"));
    }
}
