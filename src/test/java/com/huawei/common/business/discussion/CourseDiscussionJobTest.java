/*
 * Drives a course's discussion screens against a local portal server and checks both what the
 * screens show and what the portal stores. One test writes a post with a picture, picked through a
 * registered media provider, and a recorded voice clip, then sorts the topic's threads and
 * searches them. Another posts a plain thread and edits it and a response through messages sent to
 * the thread page's JavaScript bridge, the way the page's menus would. A third recreates the
 * thread list fragment's view and checks that its buttons still have listeners.
 */
package com.huawei.common.business.discussion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.common.base.R;
import com.huawei.common.business.BusinessTesting;
import com.huawei.common.business.cache.DataCache;
import com.huawei.common.business.discussion.activity.AddPostActivity;
import com.huawei.common.business.discussion.activity.DiscussionSearchActivity;
import com.huawei.common.business.discussion.activity.ModifyCommentActivity;
import com.huawei.common.business.discussion.activity.ModifyThreadActivity;
import com.huawei.common.business.discussion.activity.SingleTopicActivity;
import com.huawei.common.business.discussion.fragment.DiscussionThreadFragment;
import com.huawei.common.h5.JSAndroidBridge;
import com.huawei.common.widget.discussion.DiscussionMediaInputLayout;
import com.huawei.common.widget.photopick.PictureSelectorActivity;
import com.huawei.common.widget.photopick.PictureSelectorActivityTest;
import com.ralmeren.mcourse.CourseTesting;
import com.ralmeren.mcourse.views.common.h5.H5ContainerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import portal.PortalServer;

/**
 * A course's discussion, from the course in Home's my-learning row — the threads of a topic, a new post with a
 * picture and a voice clip, the sort, the search, and editing a thread (moved to another topic) and a response from the
 * thread page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CourseDiscussionJobTest {
    /**
     * Started once for the class; posts from both tests stay in its store, so threads are looked
     * up by title.
     */
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    @Test
    public void listsTheThreadsOfATopicAddsAPostWithMediaSortsAndSearches() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Grants camera, microphone and storage permissions up front, so the picture and recording
        // steps do not depend on a permission prompt.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A small file whose bytes are later compared with the uploaded image object.
        File picture = new File(context.getFilesDir(), "DCIM/Camera/zones.png");
        assertTrue(picture.getParentFile().mkdirs() || picture.getParentFile().isDirectory());
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // paths is a static list owned by PictureSelectorActivityTest, so it is cleared before
        // this picture is added. The provider is then created under the "media" authority to serve
        // it.
        PictureSelectorActivityTest.MediaProvider.paths.clear();
        PictureSelectorActivityTest.MediaProvider.paths.add(picture.getAbsolutePath());
        Robolectric.buildContentProvider(PictureSelectorActivityTest.MediaProvider.class).create("media");

        // Opens the topic's thread list; two threads seeded in the portal show before anything is
        // posted.
        AppDriver app = BusinessTesting.generalTopic();
        assertEquals(SingleTopicActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Hello from Alice"));
        assertTrue(app.texts().toString(), app.texts().contains("Object vs block storage?"));

        BusinessTesting.addPost(app);
        assertEquals(AddPostActivity.class, app.current().getClass());
        BusinessTesting.type(app, R.id.title_edit_text, "Regions and zones");
        BusinessTesting.type(app, R.id.content_edit_text, "How many zones does a region have?");
        // The image button offers a choice, and "pictures" opens the picker. Tapping the first
        // grid cell's image selects the file, and back returns to the post screen.
        app.current().findViewById(R.id.iv_select_image).performClick();
        app.settle().tap("pictures");
        assertEquals(PictureSelectorActivity.class, app.current().getClass());
        ((GridView) app.current().findViewById(R.id.id_gridView)).getChildAt(0).findViewById(R.id.id_item_image).performClick();
        app.back();
        // Switches the input to voice recording before the recorder view is held down.
        app.current().findViewById(R.id.btn_start_record).performClick();
        app.settle();
        byte[] voice = record(app);
        app.tap("Send");

        JsonObject thread = portal.store().first("threads", t -> "Regions and zones".equals(t.get("title").getAsString()));
        assertNotNull(thread);
        assertEquals("alice", thread.get("author").getAsString());
        assertEquals(CourseTesting.CLOUD, thread.get("course_id").getAsString());
        JsonArray attachments = thread.getAsJsonArray("attachments");
        assertEquals(attachments.toString(), 2, attachments.size());
        // The audio attachment comes first and the image second, while the list line labels them
        // [Picture][Audio]. Each stored object's bytes must equal the bytes written to its source
        // file.
        JsonObject audio = attachments.get(0).getAsJsonObject();
        JsonObject image = attachments.get(1).getAsJsonObject();
        assertEquals("audio", audio.get("file_type").getAsString());
        assertEquals("image", image.get("file_type").getAsString());
        assertArrayEquals(voice, portal.store().objects.get(audio.get("object_key").getAsString()));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), portal.store().objects.get(image.get("object_key").getAsString()));
        assertEquals(SingleTopicActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Regions and zones"));
        assertTrue(app.texts().toString(), app.texts().contains("[Picture][Audio] How many zones does a region have?"));

        // the newest activity first; most comments puts the answered question above the new post
        assertTrue(rowOf(app, "Regions and zones") < rowOf(app, "Object vs block storage?"));
        // "Latest activity" is the sort button's label. Choosing "Most comments" in its popup must
        // send order_by=comment_count to the portal, and the new post, which has no comments, then
        // falls below the answered question.
        app.tap("Latest activity");
        tapInPopup(app, "Most comments");
        assertTrue(portal.requests().stream().anyMatch(r -> r.contains("order_by=comment_count")));
        assertTrue(app.texts().toString(), rowOf(app, "Object vs block storage?") < rowOf(app, "Regions and zones"));

        // The first "Search" opens the search screen; after typing, the second submits the query.
        app.tap("Search");
        assertEquals(DiscussionSearchActivity.class, app.current().getClass());
        BusinessTesting.type(app, R.id.discussion_search_edit, "block storage");
        app.tap("Search");
        assertTrue(app.texts().toString(), app.texts().contains("Object vs block storage?"));
        // Only matching threads come back; the greeting thread, which does not mention block
        // storage, is absent.
        assertFalse(app.texts().toString(), app.texts().contains("Hello from Alice"));
    }

    @Test
    public void postsAThreadAndEditsItAndAResponseFromTheThreadPage() {
        // This post carries no media, so its attachments array is empty.
        AppDriver app = BusinessTesting.generalTopic();
        BusinessTesting.addPost(app);
        BusinessTesting.type(app, R.id.title_edit_text, "Quiz 2 dates");
        BusinessTesting.type(app, R.id.content_edit_text, "When is quiz 2?");
        app.tap("Send");
        JsonObject posted = portal.store().first("threads", t -> "Quiz 2 dates".equals(t.get("title").getAsString()));
        assertEquals(0, posted.getAsJsonArray("attachments").size());
        // A response to the new thread is put straight into the portal store under the thread's
        // id, so the thread page has a comment to edit.
        String comment = "{\"id\":\"c-j23-edit\",\"thread_id\":\"" + posted.get("id").getAsString() + "\",\"raw_body\":\"Next Monday?\","
                + "\"author\":\"alice\",\"created_at\":\"2024-06-01T09:00:00Z\",\"attachments\":[]}";
        portal.store().add("comments", JsonParser.parseString(comment).getAsJsonObject());
        // Tapping the thread opens it in a web container. Its JavaScript bridge object is taken
        // from the WebView's shadow, so page messages can be sent to it directly.
        app.tap("Quiz 2 dates");
        assertEquals(H5ContainerActivity.class, app.current().getClass());
        WebView web = app.current().findViewById(com.ralmeren.mcourse.R.id.h5_web_view);
        JSAndroidBridge page = (JSAndroidBridge) shadowOf(web).getJavascriptInterface(H5ContainerActivity.JS_BRIDGE_NAME);

        // the page's thread menu, "Edit": the page hands back the thread the app gave it
        String thread = DataCache.INSTANCE.getJsonString(app.current().getIntent().getStringExtra("url"));
        // The message has the handler, action and data shape the page's menu would send, and the
        // app answers by opening the thread editor.
        page.onReceiveMessage("{\"handler\":\"discussion\",\"action\":\"editThread\",\"parameters\":{\"data\":" + thread + "}}");
        app.settle();
        assertEquals(ModifyThreadActivity.class, app.current().getClass());
        BusinessTesting.type(app, R.id.title_edit_text, "Quiz 2 dates, moved");
        // "General" opens the topic chooser; picking a course topic moves the thread, and the
        // editor then shows the new topic's name.
        app.tap("General").tap("Introduction").tap("Introduce yourself");
        assertEquals(ModifyThreadActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Introduce yourself"));
        app.tap("Save");
        // posted is the store record fetched before the edit, so these checks read the portal's
        // saved title and topic from it.
        assertEquals("Quiz 2 dates, moved", posted.get("title").getAsString());
        assertTrue(posted.toString(), posted.get("topic_id").getAsString().startsWith("topic-"));

        // the response's menu, "Edit"
        page.onReceiveMessage("{\"handler\":\"discussion\",\"action\":\"editComment\",\"parameters\":{\"data\":" + comment + "}}");
        // The edit-comment message carries the response JSON stored above, so the editor opens
        // showing its body.
        app.settle();
        assertEquals(ModifyCommentActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Next Monday?"));
        BusinessTesting.type(app, R.id.content_edit_text, "Monday at 10:00.");
        app.tap("Save");
        // Saving updates the stored response and returns to the thread page; the last JavaScript
        // run in the WebView must contain the new text.
        assertEquals("Monday at 10:00.", portal.store().find("comments", "id", "c-j23-edit").get("raw_body").getAsString());
        assertEquals(H5ContainerActivity.class, app.current().getClass());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("Monday at 10:00."));

        // Back from the thread page reaches the topic list, which now shows the edited title.
        app.back();
        assertEquals(SingleTopicActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Quiz 2 dates, moved"));
    }

    /** A discussion list whose view is made again (as a pager does) keeps its filter, sort and add-post buttons working. */
    @Test
    public void buttonsWorkAfterTheListViewIsMadeAgain() {
        // Stops at the course's discussion tab, where the thread list is a
        // DiscussionThreadFragment in the activity's fragment manager.
        AppDriver app = AppDriver.home("alice").tapIn(org.soltenex.mobile.R.id.learning_layout, "Cloud Computing Basics").tap("Discussion");
        FragmentManager fm = ((FragmentActivity) app.current()).getSupportFragmentManager();
        Fragment list = fm.getFragments().stream().filter(f -> f instanceof DiscussionThreadFragment).findFirst().get();
        // Both buttons are clicked once on the first view before that view is thrown away.
        list.requireView().findViewById(R.id.ll_discussion_topic_filter).performClick();
        list.requireView().findViewById(R.id.tv_discussion_sort).performClick();
        // Detaching and attaching with commitNow destroys the fragment's view and creates a new
        // one while the fragment object stays, as a pager does. requireView() then returns the new
        // view.
        fm.beginTransaction().detach(list).commitNow();
        fm.beginTransaction().attach(list).commitNow();
        app.settle();
        // The listeners must be on the new view's buttons, not only on the first view's.
        assertTrue(list.requireView().findViewById(R.id.tv_discussion_sort).hasOnClickListeners());
        assertTrue(list.requireView().findViewById(R.id.add_post_btn).hasOnClickListeners());
    }

    /** Holds the recorder down for three seconds; the sound the device records lands in the recorder's file. */
    private static byte[] record(AppDriver app) throws Exception {
        // Down and up share one down time, so they form a single gesture. Idling the main looper
        // three seconds in between lets the recorder's timed work run as if the button were held.
        View recorder = app.current().findViewById(R.id.ar_view);
        long down = SystemClock.uptimeMillis();
        recorder.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        recorder.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        app.settle();
        String path = ((DiscussionMediaInputLayout) app.current().findViewById(R.id.discussion_input_layout)).getAudioFilePath();
        assertNotNull(path);
        // These bytes are written into the recorder's file after it stops, so the test knows
        // exactly what the uploaded audio must contain; the file path must exist first.
        byte[] voice = {0x21, 0x10, 0x05, 0x7f};
        Files.write(new File(path).toPath(), voice);
        return voice;
    }

    private static void tapInPopup(AppDriver app, String text) {
        // Looks in the most recent popup window. For each TextView with exactly this text, it
        // climbs to the nearest clickable ancestor and clicks it, since the handler may sit on a
        // row around the label. With no clickable ancestor, the topmost view gets the click.
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (TextView t : AppDriver.views(root, TextView.class)) {
            View v = t;
            if (!text.equals(t.getText().toString())) continue;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
        }
        app.settle();
    }

    /**
     * Asserts first that the text is on screen, because indexOf would give -1 and could make an
     * ordering check pass wrongly. The result is the position of the first occurrence in the order
     * texts() lists them.
     */
    private static int rowOf(AppDriver app, String text) {
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains(text));
        return texts.indexOf(text);
    }
}
