/*
 * A screen-sized popup that lists image folders. When the given list is not empty, an "all" entry
 * sits at the top; its count is the sum of all folders and its cover is the first folder's first
 * image. The constructor builds this list, inflates the layout with the list limited to three
 * quarters of the screen height, and binds a ChooseMorePicDirAdapter. Tapping a row passes it,
 * with its folder, to the registered listener and then dismisses the popup; tapping the album area
 * only dismisses.
 */
package com.huawei.common.widget.photopick;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huawei.common.base.R;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumFolderPopWindow extends PopupWindow {


    private ImageFloder allImageFloder;//所有的图片集

    private List<ImageFloder> imageFloders;
    private ListView lv_directories;

    private LinearLayout ll_album;

    private Context mcontext;

    private PhotoAlbumListViewOnItemClickLister photoAlbumListViewOnItemClickLister;

    private ChooseMorePicDirAdapter chooseMorePicDirAdapter;

    public PhotoAlbumFolderPopWindow(Context context, List<ImageFloder> imageFloders) {
        super(context);
        this.mcontext = context;
        // A fresh list, so the aggregate entry can be inserted at index 0 before the caller's
        // folders are appended after it.
        this.imageFloders=new ArrayList<>();

        // With an empty list no aggregate entry is created and allImageFloder stays null.
        if(EmptyHelper.isNotEmpty(imageFloders)) {
            doDealAllImage(context,imageFloders);//自己定义一个所有图片的图片集合
        }
        this.imageFloders.addAll(imageFloders);
        initView();//初始化图片集合的展示
        initData();//设置数据到UI
    }
    private void doDealAllImage(Context context, List<ImageFloder> imageFloders) {
        allImageFloder = new ImageFloder();
        int countPic = 0;
        for (ImageFloder imageFloder : imageFloders) {
            // For example, folders with 5 and 7 images give an aggregate count of 12.
            countPic += imageFloder.getCount();
        }
        allImageFloder.setCount(countPic);
        allImageFloder.setName(context.getResources().getString(R.string.tv_allmsg));
        // Uses element 0, which is present because the caller checked that the list is not empty.
        allImageFloder.setFirstImagePath(imageFloders.get(0).getFirstImagePath());
        this.imageFloders.add(0, allImageFloder);
    }

    private void initView() {
        View contentView = LayoutInflater.from(mcontext).inflate(R.layout.popwindow_photo_album,
                null);

        lv_directories = contentView.findViewById(R.id.lv_directories);
        ll_album = contentView.findViewById(R.id.ll_album);
        // The list height is fixed at three quarters of the screen height, whatever the number of
        // folders.
        lv_directories.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtil.getScreenHeight(mcontext) * 3 / 4));
        initViewParam(contentView);
    }

    private void initViewParam(View contentView) {
        setContentView(contentView);

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);
        // With an outside-touchable and focusable popup, touches outside it and the back key
        // dismiss it.
        this.setFocusable(true);
        // The popup covers the whole screen.
        this.setHeight(ScreenUtil.getScreenHeight(mcontext));
        this.setWidth(ScreenUtil.getScreenWidth(mcontext));
        this.getBackground().setAlpha(100);
    }

    private void initData() {
        chooseMorePicDirAdapter = new ChooseMorePicDirAdapter(mcontext, imageFloders);

        lv_directories.setAdapter(chooseMorePicDirAdapter);

        initListener();
    }

    private void initListener() {
        lv_directories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * @param view 触发的view
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != photoAlbumListViewOnItemClickLister) {
                    // The position indexes the adapter directly, so position 0 is the aggregate
                    // "all" entry when it exists.
                    photoAlbumListViewOnItemClickLister.onItemClick(parent, view, position, id,
                            chooseMorePicDirAdapter.getItem(position));
                }
                // Dismisses even when no listener is registered.
                dismiss();
            }
        });

        ll_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setPhotoAlbumListViewOnItemClickLister(PhotoAlbumListViewOnItemClickLister lister){
        this.photoAlbumListViewOnItemClickLister=lister;
    }

    /**
     * Receives the usual row-click arguments plus the folder at that row.
     */
    public interface PhotoAlbumListViewOnItemClickLister{
        void onItemClick(AdapterView<?> parent, View view, int position, long id,ImageFloder imageFloder);
    }
}
