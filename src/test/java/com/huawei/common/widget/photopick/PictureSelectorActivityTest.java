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
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.huawei.common.base.R;
import com.huawei.common.base.model.course.CourseComponent;
import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.proxy.ICAppProxy;
import com.huawei.common.base.proxy.ICEnvironment;
import com.huawei.common.base.proxy.INetWorkProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * J25, picking pictures for a post: the picker lists the pictures of the media store, the user
 * ticks some, and going back returns their paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureSelectorActivityTest {

    /**
     * Media store stand-in: the rows are the picture files the test made.
     */
    public static class MediaProvider extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            for (String path : paths) {
                cursor.addRow(new Object[]{path, "image/jpeg"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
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

    private final List<String> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CAppProxy.INSTANCE.setUp(new ICAppProxy() {
            @Override
            public boolean isRalmeRen() {
                return true;
            }

            @Override
            public Application getAppApplication() {
                return app;
            }
        }, new TestEnvironment(), new INetWorkProvider() {
            private final OkHttpClient client = new OkHttpClient();

            @Override
            public OkHttpClient getOkHttpClient() {
                return client;
            }

            @Override
            public Retrofit getRetrofit() {
                return new Retrofit.Builder().baseUrl("http://127.0.0.1/").client(client).build();
            }

            @Override
            public OkHttpClient getVideoOkHttpClient(boolean userCache) {
                return client;
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        assertTrue(dir.mkdirs() || dir.isDirectory());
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
        MediaProvider.paths.clear();
        MediaProvider.paths.addAll(pictures);
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    @Test
    public void picksPicturesAndReturnsTheirPaths() {
        // as CRouter.showPictureSelectorActivity sends it: the current selection (none yet)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureSelectorActivity.class);
        intent.putStringArrayListExtra("selectedPicPaths", new ArrayList<>());
        ActivityController<PictureSelectorActivity> controller =
                Robolectric.buildActivity(PictureSelectorActivity.class, intent).setup();
        PictureSelectorActivity activity = controller.get();

        GridView grid = activity.findViewById(R.id.id_gridView);
        ListAdapter adapter = grid.getAdapter();
        assertNotNull(adapter);
        // newest first: a.jpg, b.jpg, c.png
        assertEquals(3, adapter.getCount());
        assertEquals(pictures.get(0), adapter.getItem(0));

        // tick the first and the third picture
        View first = adapter.getView(0, null, grid);
        first.findViewById(R.id.id_item_image).performClick();
        View third = adapter.getView(2, null, grid);
        third.findViewById(R.id.id_item_image).performClick();

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> selected = shadowOf(activity).getResultIntent().getStringArrayListExtra("selectedPicPaths");
        assertNotNull(selected);
        assertEquals(2, selected.size());
        assertEquals(pictures.get(0), selected.get(0));
        assertEquals(pictures.get(2), selected.get(1));
    }

    private static class TestEnvironment implements ICEnvironment {
        @Override
        public Bundle buildVideoBundle(CourseComponent courseComponent) {
            return null;
        }

        @Override
        public boolean isUat() {
            return false;
        }

        @Override
        public String getHostUrl() {
            return "http://127.0.0.1/";
        }

        @Override
        public String getUserId() {
            return "1";
        }

        @Override
        public String getImageUrl(String imageUrl) {
            return imageUrl;
        }

        @Override
        public String getUserName() {
            return "learner";
        }

        @Override
        public String getUserNameEN() {
            return "learner";
        }

        @Override
        public String getH5UserName() {
            return "learner";
        }

        @Override
        public void logE(String errorInfo) {
        }

        @Override
        public String getApplicationId() {
            return "org.soltenex.mobile";
        }

        @Override
        public String getCookie() {
            return "";
        }
    }
}
