/*
 * Registers a content provider under the media store authority that returns three picture paths,
 * then drives the app from a discussion topic to its add-post screen, presses the picture button
 * and reaches PictureSelectorActivity. The grid must list the three pictures newest first; after
 * the first and third are ticked and the user goes back, the picker must finish with RESULT_OK and
 * the two paths in tick order under selectedPicPaths. The same list must then be held by the
 * post's media input layout. setUp writes the files and fills the provider before each test;
 * Portal.start runs once before all tests of the class.
 */
package com.huawei.common.widget.photopick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.huawei.common.base.R;
import com.huawei.common.business.BusinessTesting;
import com.huawei.common.business.discussion.activity.AddPostActivity;
import com.huawei.common.widget.discussion.DiscussionMediaInputLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking pictures for a post (a course's discussion on Home, a new post, its picture button): the picker lists
 * the pictures of the media store, the user ticks some, and going back returns their paths to the post.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureSelectorActivityTest {

    /**
     * Media store stand-in: the rows are the picture files the test made.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider instance; setUp fills it
         * before registering the provider.
         */
        public static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the DATA and MIME_TYPE columns; every row is reported as image/jpeg, the .png
            // included, and projection, selection and sort order are ignored, so rows come back in
            // list order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            for (String path : paths) {
                cursor.addRow(new Object[]{path, "image/jpeg"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Nothing else is supported: getType, insert, delete and update each return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Absolute paths in creation order, which is also newest first.
     */
    private final List<String> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and camera permissions are granted to the app before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        // mkdirs returns false when the folder already exists, so an existing directory is
        // accepted too.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // Each file is one second older than the one before: a.jpg now, b.jpg 1000 ms earlier,
        // c.png 2000 ms earlier.
        long time = System.currentTimeMillis();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.png"}) {
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            assertTrue(file.setLastModified(time));
            time -= 1000;
            pictures.add(file.getAbsolutePath());
        }
        // Cleared first because the static list outlives each test within the class loader.
        MediaProvider.paths.clear();
        MediaProvider.paths.addAll(pictures);
        // "media" is the authority of MediaStore URIs, so the picker's media store queries reach
        // this provider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    @BeforeClass
    public static void startPortal() {
        // Runs once for the whole class, before any setUp.
        Portal.start();
    }

    @Test
    public void picksPicturesAndReturnsTheirPaths() {
        AppDriver app = BusinessTesting.generalTopic();
        BusinessTesting.addPost(app);
        // After the picture button's click settles, tapping "pictures" must land on the picker.
        app.current().findViewById(R.id.iv_select_image).performClick();
        app.settle();
        app.tap("pictures");
        Activity activity = app.current();
        assertEquals(PictureSelectorActivity.class, activity.getClass());

        GridView grid = activity.findViewById(R.id.id_gridView);
        ListAdapter adapter = grid.getAdapter();
        assertNotNull(adapter);
        // newest first: a.jpg, b.jpg, c.png
        assertEquals(3, adapter.getCount());
        // Adapter items are file paths; the first is a.jpg's.
        assertEquals(pictures.get(0), adapter.getItem(0));

        // tick the first and the third picture
        grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        // Grid children 0 and 2 are a.jpg and c.png.
        grid.getChildAt(2).findViewById(R.id.id_item_image).performClick();

        // Going back from the picker sets its result and returns to the post screen.
        app.back();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> selected = shadowOf(activity).getResultIntent().getStringArrayListExtra("selectedPicPaths");
        assertNotNull(selected);
        assertEquals(2, selected.size());
        // The selection keeps tick order: a.jpg first, then c.png.
        assertEquals(pictures.get(0), selected.get(0));
        assertEquals(pictures.get(2), selected.get(1));
        assertEquals(AddPostActivity.class, app.current().getClass());
        // The post's input layout holds exactly the list the picker returned.
        assertEquals(selected, ((DiscussionMediaInputLayout) app.current().findViewById(R.id.discussion_input_layout)).getSelectedImagePaths());
    }
}
