/*
 * Lets the user pick several local images across folders and returns the selection to the caller.
 * onCreate reads the preselected paths and wires the views, then checks storage and the write
 * permission, querying at once or after the permission callback. The query walks the MediaStore
 * newest first and builds one ImageFloder per distinct parent directory. queryComplete then
 * creates the folder popup and the grid adapter over every folder's images. Choosing a folder
 * swaps the grid contents, and finish either closes an open popup or returns the adapter's
 * selection under "selectedPicPaths" with RESULT_OK.
 */
package com.huawei.common.widget.photopick;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.huawei.common.base.AllBaseActivity;
import com.huawei.common.base.R;
import com.huawei.common.library.listener.NoDoubleClickListener;
import com.huawei.common.utils.CommonUtils;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.other.AnimationUtils;
import com.huawei.common.utils.other.PublicUtil;
import com.huawei.common.utils.other.ToastUtils;
import com.huawei.common.widget.image.DragToFinishFullImageActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 加载本机所有文件夹图片<br>
 * 处理动态的选择图片需要
 */
public class V2ZoneChooseMorePicDirActivity extends AllBaseActivity {

    @SuppressLint("InlinedApi")
    public static final int CODE_FOR_WRITE_PERMISSION = 6000;
    private GridView mGirdView;
    private ChooseMorePicAdapter chooseMorePicAdapter;
    private PhotoAlbumFolderPopWindow photoAlbumFolderPopWindow;
    private CommonTitleBar titleView;
    private TextView selected_show, selected_all; // 预览已选
    /**
     * Replaced in onCreate by the caller's extra; it seeds the adapter's selection and is returned
     * unchanged by finish if the adapter was never created.
     */
    private ArrayList<String> selectedPicPaths = new ArrayList<String>();
    /**
     * Filled by queryImage with one entry per directory holding a matching image; shared with the
     * folder popup and used to build the full image list.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

    private int MSG_WORK_QUERY_IMAGE = 4000;
    private int MSG_UI_REFRESH_IMAGE = 8000;
    /**
     * 显示本机所有获取的图片
     */
    ArrayList<String> cloneAllPic;

    /**
     * Flat list of every folder's images handed to the adapter; cloneAllPic is a copy taken right
     * after it is filled, so the "all images" view can be restored after a single folder has been
     * shown.
     */
    ArrayList<String> mImgs = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_zone_choose_pic_more_main);


        // Must be read before queryComplete builds the adapter, which receives it as the initial
        // selection.
        selectedPicPaths = getIntent().getStringArrayListExtra("selectedPicPaths");


        // Views are looked up before listeners are attached to them, and getAllImages comes last
        // because it may run the query and fill the grid synchronously.
        initView();
        showTitile();
        initListener();
        getAllImages();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mGirdView = findViewById(R.id.id_gridView);
        selected_show = findViewById(R.id.selected_show);
        selected_all = findViewById(R.id.selected_all);
    }

    /**
     * 显示导航条
     */
    private void showTitile() {
        titleView = findViewById(R.id.titleView);
        // Both the back button and the right text go through the overridden finish, so leaving
        // this way still hands back the current selection.
        titleView.getLeftImageButton().setOnClickListener(view -> V2ZoneChooseMorePicDirActivity.this.finish());
        titleView.getRightTextView().setOnClickListener(view -> V2ZoneChooseMorePicDirActivity.this.finish());
    }

    /**
     * 注册方法
     */
    private void initListener() {
        OnClickListener onClickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (R.id.selected_show == v.getId()) {// 已选照片
                    // The adapter exists only after queryComplete, so before that the count falls
                    // back to 0 and a toast is shown instead.
                    int size = chooseMorePicAdapter == null ? 0 : chooseMorePicAdapter.getSelectedImage().size(); // 已选个数
                    if (size <= 0) { // 是否选择了照片
                        ToastUtils.toastShort(V2ZoneChooseMorePicDirActivity.this,
                                V2ZoneChooseMorePicDirActivity.this.getString(R.string.l_share_choose_pic_no));
                    } else {
                        // Opens the preview on the last selected image; with 3 selected, position
                        // is 2.
                        forwordPicPlay(size - 1);
                    }
                } else if (v.getId() == R.id.selected_all) {
                    // This also guards the popup: while the permission request is pending, no
                    // query has run, the folder list is empty and the popup has not been created
                    // yet.
                    if (EmptyHelper.isEmpty(mImageFloders)) {
                        ToastUtils.toastShort(V2ZoneChooseMorePicDirActivity.this.getApplicationContext(),
                                V2ZoneChooseMorePicDirActivity.this.getString(R.string.app_pic_url_empty));
                        return;
                    }
                    if (photoAlbumFolderPopWindow.isShowing()) {
                        photoAlbumFolderPopWindow.dismiss();
                    } else {
                        photoAlbumFolderPopWindow.showAtLocation(selected_all, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        };
        selected_all.setOnClickListener(onClickListener);
        selected_show.setOnClickListener(onClickListener);
    }

    /**
     * 获取所有图片
     */
    private void getAllImages() {
        // Without mounted external storage the method stops here: no wait dialog, no query, and
        // the grid stays without an adapter.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.toastShort(this, V2ZoneChooseMorePicDirActivity.this.getString(R.string.v2_zone_no_merry_out));
            return;
        }
        // The dialog is dismissed in queryComplete, whether the query runs here or later from the
        // permission callback.
        showWaitDialog();
        int grantedFileWrite = ContextCompat.checkSelfPermission(getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (grantedFileWrite == PackageManager.PERMISSION_GRANTED) {
            queryImage();
        } else {
            // 申请 Manifest.permission.WRITE_EXTERNAL_STORAGE 权限
            ActivityCompat.requestPermissions(V2ZoneChooseMorePicDirActivity.this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
        }
    }

    /**
     * 查询本机图片，按修改时间倒序
     */
    public void queryImage() {
        String firstImage = null;
        HashSet<String> mDirPaths = new HashSet<String>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = this.getContentResolver();
        // Matches three MIME types and sorts by modification time, newest first, so the first row
        // seen for a directory is its newest image and becomes that folder's cover.
        Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[] {"image/jpeg", "image/png", "image/jpg"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                // The DATA column holds the file system path of the image.
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Without a dot there is no extension, and lastIndexOf would return -1, which
                // would make the substring call below throw.
                if (!path.contains(".")) {
                    continue;
                }
                // The extension is compared in lower case, so a path ending in ".JPG" is kept too.
                // The folder filters below lower-case the name as well.
                String type = path.substring(path.lastIndexOf("."), path.length()).toLowerCase();
                if (!(type.equals(".jpeg") || type.equals(".png") || type.equals(".jpg"))) {
                    continue;
                }
                if (firstImage == null) {
                    firstImage = path;
                }
                // A path with no parent directory cannot be grouped into a folder and is skipped.
                File parentFile = new File(path).getParentFile();
                if (parentFile == null) {
                    continue;
                }
                String dirPath = parentFile.getAbsolutePath();
                // The set keeps the first, newest, image of each directory as its only folder
                // entry; later rows from the same directory add nothing.
                if (!mDirPaths.contains(dirPath)) {
                    mDirPaths.add(dirPath);
                    ImageFloder imageFloder = new ImageFloder();
                    imageFloder.setDir(dirPath);
                    imageFloder.setFirstImagePath(path);
                    // The count comes from listing the folder on disk, not from the cursor rows,
                    // so it covers every file with a matching extension in any letter case.
                    String[] picNames = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".png")
                                    || filename.toLowerCase().endsWith(".jpeg");
                        }
                    });
                    int picSize = 0;
                    // list returns null when the directory cannot be read, leaving the count at 0.
                    if (picNames != null) {
                        picSize = picNames.length;
                    }
                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);
                }
            }
            mCursor.close();
        }
        // Runs even when the cursor is null, so the popup and adapter are always built, possibly
        // over an empty list.
        queryComplete();
    }

    private void queryComplete() {
        dismissWaitDialog();
        // 设置显示所有图片
        photoAlbumFolderPopWindow = new PhotoAlbumFolderPopWindow(this.getApplicationContext(), mImageFloders);
        photoAlbumFolderPopWindow
                .setPhotoAlbumListViewOnItemClickLister(new PhotoAlbumFolderPopWindow.PhotoAlbumListViewOnItemClickLister() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id,
                            ImageFloder imageFloder) {
                        // An entry with an empty directory restores the full list from
                        // cloneAllPic, while a real folder is listed from disk again, so its
                        // contents reflect the current files.
                        if (imageFloder == null) {
                            return;
                        }
                        if (EmptyHelper.isEmpty(imageFloder.getDir())) {
                            refreshUIView(cloneAllPic, getString(R.string.tv_allmsg), getString(R.string.tv_allmsg));
                        } else {
                            // 显示所选文件夹的图片
                            refreshUIView(selectedSinglePic(imageFloder), PublicUtil.checkString(imageFloder.getName()),
                                    PublicUtil.checkString(imageFloder.getName()));
                        }
                    }

                });
        // Builds the adapter only after the popup exists, so refreshUIView can rely on both once a
        // folder is chosen.
        selectedAllImageView(mImageFloders);
    }

    /**
     * 传入显示的图片
     */
    private void refreshUIView(List<String> imgs, String titleMsg, String showMsg) {
        // Only reachable from the popup callback, which is set up in queryComplete before
        // selectedAllImageView creates the adapter.
        chooseMorePicAdapter.refreshData(imgs);
        titleView.getCenterTextView().setText(titleMsg);
        selected_all.setText(showMsg);
    }

    /**
     * 显示所有文件夹的图片
     * 
     * @param imageFloders 图片文件夹
     */
    public void selectedAllImageView(List<ImageFloder> imageFloders) {
        // 1.图片路径
        for (ImageFloder imageFloder : imageFloders) {
            // The grid shows images folder by folder, in the order each folder was first met in
            // the newest-first query, and newest first within each folder.
            mImgs.addAll(selectedSinglePic(imageFloder));
        }
        cloneAllPic = (ArrayList<String>) mImgs.clone();
        // 2.创建adapter
        chooseMorePicAdapter = new ChooseMorePicAdapter(getApplicationContext(), mImgs, selectedPicPaths);
        // The selection limit comes from the "maxselecednum" extra, falling back to the shared
        // default.
        int maxSelectedNum = getIntent().getIntExtra("maxselecednum", CommonUtils.SELECTED_MAX_NUM);
        chooseMorePicAdapter.setMaxSelectedNum(maxSelectedNum);
        mGirdView.setAdapter(chooseMorePicAdapter);
        // 设置选中图片数
        selected_show.setText(
                this.getApplicationContext().getResources().getString(
                        R.string.l_share_choose_pic_show_new,
                        EmptyHelper.isEmpty(selectedPicPaths) ? 0 : selectedPicPaths.size()));
        // Keeps the counter label in step with the adapter's selection; the initial text uses the
        // preselected count, or 0 when that list is null or empty.
        chooseMorePicAdapter.setSelectedNumListener(new ChooseMorePicAdapter.SelectedNumListener() {

            @Override
            public void changeSelectedNum(int selectedNum) {
                selected_show.setText(V2ZoneChooseMorePicDirActivity.this.getApplicationContext().getResources()
                        .getString(R.string.l_share_choose_pic_show_new, selectedNum));

            }
        });
    }

    /**
     * 获取文件夹下面所有图片
     * 
     * @param imageFloder 图片文件夹
     * @return 图片路径列表
     */
    private List<String> selectedSinglePic(ImageFloder imageFloder) {
        List<String> mImgs = new ArrayList<String>();
        File mImgeFile = new File(imageFloder.getDir());

        // A missing or unreadable directory gives null and an empty one gives a zero-length array;
        // both yield an empty list.
        String[] list = mImgeFile.list();
        if (list == null || list.length == 0) {
            return mImgs;
        } else {
            // Filters by extension ignoring letter case; Arrays.asList wraps the array, so it can
            // be sorted in place.
            List<File> mAllPic = Arrays.asList(mImgeFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".png")
                            || filename.toLowerCase().endsWith(".jpeg");
                }
            }));
            Collections.sort(mAllPic, new FileComparator());
            for (int i = 0; i < mAllPic.size(); i++) {
                mImgs.add(mAllPic.get(i).getAbsolutePath());
            }
        }
        return mImgs;
    }

    // 按修改时间倒序、修改时间相同时按文件名倒序的比较器
    public class FileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            // Example: lhs modified at 200 and rhs at 100 gives -1, putting lhs first; equal times
            // compare names in reverse, so "b.jpg" comes before "a.jpg".
            if (lhs.lastModified() < rhs.lastModified()) {
                return 1;// 返回正数就是倒序
            } else if (lhs.lastModified() == rhs.lastModified()) {
                return 0 - lhs.getName().compareTo(rhs.getName());
            } else {
                return -1;
            }
        }
    }

    /**
     * 进入预览界面
     */
    private void forwordPicPlay(int position) {
        ArrayList<String> mAllSelectedView = new ArrayList<String>();
        // The selection is copied into a fresh list before it goes to the preview screen.
        mAllSelectedView.addAll(chooseMorePicAdapter.getSelectedImage());
        DragToFinishFullImageActivity.showFullImage(this, mAllSelectedView, position, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is routed to finish, so the first press closes an open popup and only a later
            // press returns the result.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // While the popup is showing, finishing only dismisses it and the activity stays open.
        if (photoAlbumFolderPopWindow != null && photoAlbumFolderPopWindow.isShowing()) {
            photoAlbumFolderPopWindow.dismiss();
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("selectedPicPaths",
                    chooseMorePicAdapter == null ? selectedPicPaths : chooseMorePicAdapter.getSelectedImage());
            setResult(RESULT_OK, intent);
            super.finish();
            // Runs after super.finish, so the exit animation applies to this closing activity.
            AnimationUtils.playBackAnimation(this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so only the first entry of each array is checked.
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            // 回调中进行权限判断
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once the permission is granted, the query runs here; this is what completes the
                // flow started in getAllImages.
                queryImage();
            } else {
                // TODO 权限回调返回为false的情况下，再次向用户进行解释
                // 显示可以再次给用户申请权限的条件是：已经申请过一次，但是用户拒绝了。若权限被禁止则 shouldShowRequest 返回为false
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                        V2ZoneChooseMorePicDirActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // 判断shouldShowRequest = showRationale ，为true的话只是用户拒绝了权限申请但是没有勾选“不再询问”选项，
                if (!showRationale) {
                    // When no rationale may be shown, the dialog explains the need for storage
                    // access and closes the activity on confirm.
                    new AlertDialog.Builder(V2ZoneChooseMorePicDirActivity.this).setMessage("该相册需要赋予访问存储的权限，不开启将无法正常工作！")
                            .setPositiveButton(V2ZoneChooseMorePicDirActivity.this.getString(R.string.sure),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            V2ZoneChooseMorePicDirActivity.this.finish();
                                        }
                                    }).create().show();
                } else {
                    // The activity closes right away and returns the incoming selection, because
                    // the adapter was never built.
                    finish();// 权限申请不通过，直接退出操作
                }
            }
        }
    }
}
