/*
 * Lets the user pick several JPEG/PNG images from device storage and hands the chosen paths back.
 * onCreate reads the preselected paths, wires the title bar and the two bottom labels, then checks
 * storage and the write permission. queryImage runs either at once or from
 * onRequestPermissionsResult once permission is granted, groups MediaStore rows into one
 * ImageFloder per directory, and ends in queryComplete, which builds the album pop-up and the grid
 * adapter over every image in those folders. Choosing an album swaps the grid contents, and going
 * back either routes the selection to a page named in the intent or returns it as the activity
 * result.
 */
package com.huawei.common.widget.photopick;

import android.Manifest;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.huawei.common.base.AllBaseActivity;
import com.huawei.common.base.R;
import com.huawei.common.library.listener.NoDoubleClickListener;
import com.huawei.common.utils.CommonUtils;
import com.huawei.common.utils.EmptyHelper;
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
 * @功能描述 : 多选相片类
 */
public class PictureSelectorActivity extends AllBaseActivity {

    /**
     * Grid of image thumbnails; its adapter is set only after the scan, in selectedAllImageView.
     */
    private GridView mGirdView;
    /**
     * Label that shows the selected count and, when tapped, previews the selected images.
     */
    private TextView selected_show;
    /**
     * Label that opens the album pop-up and shows the current album name.
     */
    private TextView selected_all;
    /**
     * Created in selectedAllImageView and null until the image scan finishes, which the preview
     * click and onBackPressed both check for.
     */
    private ChooseMorePicAdapter chooseMorePicAdapter;
    /**
     * Built in queryComplete; the album-label click reaches it only when mImageFloders is
     * non-empty, which is filled only in queryImage, just before queryComplete runs.
     */
    private PhotoAlbumFolderPopWindow photoAlbumFolderPopWindow;
    private CommonTitleBar titleView;

    /**
     * Replaced in onCreate by the intent's "selectedPicPaths" extra and passed to the adapter as
     * the initial selection.
     */
    private ArrayList<String> selectedPicPaths = new ArrayList<String>();
    /**
     * One entry per distinct image directory, filled by queryImage in the order directories are
     * first seen.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    private int MSG_WORK_QUERY_IMAGE = 4000;
    private int MSG_UI_REFRESH_IMAGE = 8000;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public static final int CODE_FOR_WRITE_PERMISSION = 6000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_selector);
        selectedPicPaths = getIntent().getStringArrayListExtra("selectedPicPaths");

        // Views are looked up before listeners are attached, and the scan comes last because its
        // completion fills these views.
        initView();
        showTitile();
        initListener();
        getAllImages();
    }

    private void initView() {

        mGirdView = findViewById(R.id.id_gridView);
        selected_show = findViewById(R.id.selected_show);
        selected_all = findViewById(R.id.selected_all);
    }

    private void showTitile() {

        titleView = findViewById(R.id.titleView);
        // Both the back arrow and the right-hand text go through onBackPressed, so either one
        // returns the current selection.
        titleView.getLeftImageButton().setOnClickListener(v -> onBackPressed());
        titleView.getRightTextView().setOnClickListener(v -> onBackPressed());
    }

    private void initListener() {

        NoDoubleClickListener noDouLis = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                if (R.id.selected_show == view.getId()) {
                    // Zero while the scan hasn't finished, so the tap then only shows a toast.
                    int photoSize = chooseMorePicAdapter == null ? 0
                            : chooseMorePicAdapter.getSelectedImage().size();
                    if (photoSize > 0) {
                        // Opens the preview at the last selected image, e.g. with three selected
                        // it starts at index 2.
                        forwordPicPlay(photoSize - 1);
                    } else {
                        ToastUtils.toastShort(PictureSelectorActivity.this,
                                getString(R.string.l_share_choose_pic_no));
                    }

                } else if (view.getId() == R.id.selected_all) {
                    // An empty folder list means no images were found or no scan has run yet;
                    // either way the pop-up is not touched.
                    if (EmptyHelper.isEmpty(mImageFloders)) {
                        ToastUtils.toastShort(getApplicationContext(), getString(R.string.app_pic_url_empty));
                        return;
                    }
                    // Tapping the album label toggles the pop-up.
                    if (photoAlbumFolderPopWindow.isShowing()) {
                        photoAlbumFolderPopWindow.dismiss();
                    } else {
                        photoAlbumFolderPopWindow.showAtLocation(selected_all, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        };

        // Both labels share one listener and are told apart by view id.
        selected_all.setOnClickListener(noDouLis);
        selected_show.setOnClickListener(noDouLis);
    }

    private void getAllImages() {

        // Without mounted external storage there is nothing to scan, so the method stops before
        // showing the wait dialog.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.toastShort(this, getString(R.string.v2_zone_no_merry_out));
            return;
        }

        // Dismissed in queryComplete, at the end of queryImage.
        showWaitDialog();

        final int permissionStatus =
                ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission already granted the scan runs synchronously here; otherwise it waits for
        // onRequestPermissionsResult.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            queryImage();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CODE_FOR_WRITE_PERMISSION);
        }
    }

    /**
     * Scans MediaStore on the calling thread and adds one ImageFloder per distinct parent
     * directory to mImageFloders. Folders come out in order of their newest image. queryComplete
     * runs even when the cursor is null.
     */
    public void queryImage() {
        //所有图片的父目录
        HashSet<String> mDirPaths = new HashSet<String>();

        // Holds the first matching path in cursor order.
        String firstImage = null;
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        // Matches rows whose MIME type is any of the three values in selectionArg.
        String select = MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] selectionArg = new String[]{"image/jpeg", "image/png", "image/jpg"};
        // Newest-modified rows come first, so the first path seen for each directory is its newest
        // image.
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

        //只查询jpeg和png的图片
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                select,
                selectionArg,
                sortOrder);

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                //获取图片的绝对路径
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // The extension is taken after the last dot anywhere in the path, so
                // "/sdcard/a.b/photo" yields ".b/photo" and the row is skipped.
                if (path.contains(".")) {
                    String extension = path.substring(path.lastIndexOf("."), path.length()).toLowerCase();

                    // The extension is compared in lower case, so a row ending in ".JPG" also adds
                    // its folder. The per-folder count and listing below ignore case too.
                    if (extension.equals(".jpeg") || extension.equals(".png") || extension.equals(".jpg")) {

                        if (firstImage == null) {
                            firstImage = path;
                        }
                        //获取该图片的父路径名
                        File parentFile = new File(path).getParentFile();
                        // A path with no parent directory can't be grouped, so the row is skipped.
                        if (parentFile == null) {
                            continue;
                        }
                        String dirPath = parentFile.getAbsolutePath();

                        //存储对应关系
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);

                            ImageFloder imageFloder = new ImageFloder();
                            imageFloder.setDir(dirPath);
                            imageFloder.setFirstImagePath(path);

                            // The count comes from listing the directory on disk, not from
                            // counting cursor rows, so it includes every matching file there.
                            String[] picNames = parentFile.list(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String filename) {

                                    if (filename.toLowerCase().endsWith(".jpg")
                                            || filename.toLowerCase().endsWith(".png")
                                            || filename.toLowerCase().endsWith(".jpeg")) {

                                        return true;
                                    }
                                    return false;
                                }
                            });
                            int picSize = 0;
                            // list returns null when the directory can't be read, which leaves the
                            // count at zero.
                            if (picNames != null) {
                                picSize = picNames.length;
                            }

                            imageFloder.setCount(picSize);
                            mImageFloders.add(imageFloder);
                        }
                    }
                }
            } //end while

            mCursor.close();
        }

        //图片扫描完成
        queryComplete();
    }

    /**
     * 扫描完成后初始化相册列表和图片列表
     */
    private void queryComplete() {
        dismissWaitDialog();

        photoAlbumFolderPopWindow = new PhotoAlbumFolderPopWindow(getApplicationContext(), mImageFloders);
        photoAlbumFolderPopWindow.setPhotoAlbumListViewOnItemClickLister(
                new PhotoAlbumFolderPopWindow.PhotoAlbumListViewOnItemClickLister() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l,
                                            ImageFloder imageFloder) {

                        if (imageFloder == null) {
                            return;
                        }

                        // An entry with an empty directory stands for all images and restores the
                        // full list saved in cloneAllPic; any other entry reloads that directory
                        // from disk.
                        if (EmptyHelper.isEmpty(imageFloder.getDir())) {
                            refreshUIView(cloneAllPic, getString(R.string.tv_allmsg), getString(R.string.tv_allmsg));
                        } else {
                            refreshUIView(selectedSinglePic(imageFloder),
                                    PublicUtil.checkString(imageFloder.getName()),
                                    PublicUtil.checkString(imageFloder.getName()));
                        }
                    }
                }
        );

        // Builds the grid over all found folders; this also creates chooseMorePicAdapter, which
        // refreshUIView needs.
        selectedAllImageView(mImageFloders);
    }

    /**
     * Replaces the grid data and shows the album name both in the title and on the album label.
     */
    private void refreshUIView(List<String> refreshData, String titleName, String selectedString) {

        // Relies on the adapter existing, which holds once selectedAllImageView has run in
        // queryComplete.
        chooseMorePicAdapter.refreshData(refreshData);
        titleView.getCenterTextView().setText(titleName);
        selected_all.setText(selectedString);
    }

    /**
     * Every image path of every folder, in folder order and newest first within each folder;
     * handed to the adapter as its data.
     */
    ArrayList<String> mImgs = new ArrayList<>();
    /**
     * Separate copy of mImgs, taken before the adapter receives mImgs, used to restore the
     * all-images view.
     */
    ArrayList<String> cloneAllPic;

    /**
     * 所有的图片
     *
     * @param imageFloders List<ImageFloder>
     */
    public void selectedAllImageView(List<ImageFloder> imageFloders) {

        // Each folder is listed from disk again here; e.g. folder A with 3 images and folder B
        // with 2 give 5 paths, A's first.
        for (ImageFloder floder : imageFloders) {
            mImgs.addAll(selectedSinglePic(floder));
        }

        cloneAllPic = (ArrayList<String>) mImgs.clone();

        chooseMorePicAdapter = new ChooseMorePicAdapter(getApplicationContext(), mImgs, selectedPicPaths);
        // "maxselecednum" caps how many images the adapter lets the user select;
        // CommonUtils.SELECTED_MAX_NUM applies when the extra is absent.
        int maxSelectedNum = getIntent().getIntExtra("maxselecednum", CommonUtils.SELECTED_MAX_NUM);
        chooseMorePicAdapter.setMaxSelectedNum(maxSelectedNum);
        mGirdView.setAdapter(chooseMorePicAdapter);
        // The initial count uses the preselected paths, zero when none were passed.
        selected_show.setText(getApplicationContext().getResources()
                .getString(R.string.l_share_choose_pic_show_new,
                        EmptyHelper.isEmpty(selectedPicPaths) ? 0 : selectedPicPaths.size()));
        // From here on the adapter's callback keeps the count label in step with each change.
        chooseMorePicAdapter.setSelectedNumListener(selectedNum -> selected_show.setText(getResources()
                .getString(R.string.l_share_choose_pic_show_new, selectedNum)));

    }

    /**
     * Lists a folder's JPEG/PNG files, matched by lower-cased extension, newest first, as absolute
     * paths.
     */
    private List<String> selectedSinglePic(ImageFloder imageFloder) {

        List<String> imgs = new ArrayList<String>();
        File mImgeFile = new File(imageFloder.getDir());
        String[] strings = mImgeFile.list();
        // An unreadable or empty directory returns an empty list before listFiles runs below.
        if (strings == null || strings.length == 0) {
            return imgs;
        }
        FilenameFilter filenameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {

                if (filename.toLowerCase().endsWith(".jpg")
                        || filename.toLowerCase().endsWith(".png")
                        || filename.toLowerCase().endsWith(".jpeg")) {
                    return true;
                }
                return false;
            }
        };

        // Arrays.asList wraps the array without copying, so the sort reorders that array in place.
        List<File> list = Arrays.asList(mImgeFile.listFiles(filenameFilter));

        Collections.sort(list, new FileComparator());

        int length = list.size();
        for (int i = 0; i < length; i++) {
            imgs.add(list.get(i).getAbsolutePath());
        }

        return imgs;
    }

    /**
     * Orders files newest first by modification time; ties fall back to reverse name order.
     */
    public class FileComparator implements Comparator<File> {

        @Override
        public int compare(File file, File newFile) {

            if (file.lastModified() < newFile.lastModified()) {
                return 1;
            } else if (file.lastModified() == newFile.lastModified()) {
                // Negated name comparison: with equal timestamps "b.jpg" sorts before "a.jpg".
                return 0 - file.getName().compareTo(newFile.getName());
            } else {
                return -1;
            }
        }
    }


    /**
     * Copies the adapter's selection into a new list and opens the full-screen viewer at picIndex.
     */
    private void forwordPicPlay(int picIndex) {

        ArrayList<String> imgs = new ArrayList<>();
        imgs.addAll(chooseMorePicAdapter.getSelectedImage());
        DragToFinishFullImageActivity.showFullImage(this, imgs, picIndex, true);
    }

    /**
     * A back press while the album pop-up is open only closes it; the next one delivers the
     * selection and finishes.
     */
    @Override
    public void onBackPressed() {

        if (photoAlbumFolderPopWindow != null && photoAlbumFolderPopWindow.isShowing()) {
            photoAlbumFolderPopWindow.dismiss();
        } else {
            // 图片尚未加载（如未授权）时没有可返回的选择结果
            if (chooseMorePicAdapter != null) {
                // A non-empty "open_new_page" route is opened with the selection instead of
                // returning a result.
                String openNewPage = getIntent().getStringExtra("open_new_page");
                if (!TextUtils.isEmpty(openNewPage)) {
                    ARouter.getInstance().build(openNewPage)
                            .withStringArrayList("selectedPicPaths",
                                    chooseMorePicAdapter.getSelectedImage())
                            .navigation(this);
                } else {
                    // Without a route, the selection goes back to the caller as RESULT_OK under
                    // "selectedPicPaths".
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selectedPicPaths", chooseMorePicAdapter.getSelectedImage());
                    setResult(RESULT_OK, intent);
                }
            }
            // Runs after the result is set, so the caller receives it when the activity finishes.
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case CODE_FOR_WRITE_PERMISSION:
                // Only the first entry is checked, matching the single permission requested in
                // getAllImages; on success the scan runs now.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意使用write
                    queryImage();
                } else {
                    //用户不同意，想办法提示打开权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // The system may still show a rationale, meaning the user denied without
                        // choosing "don't ask again"; the screen just closes.
                        onBackPressed();
                    } else {
                        ///用户还是不同意，并且点击了不再询问框
                        new AlertDialog.Builder(PictureSelectorActivity.this)
                                .setMessage("该相册需要赋予访问存储的权限，不开启将无法正常工作！")
                                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // When the user chose not to be asked again, a notice is
                                        // shown first and its confirm button leaves the screen.
                                        onBackPressed();
                                    }
                                })
                                .create().show();
                    }
                }
                break;

            default:
                break;
        }
    }
}
