/*
 * Shows image paths as square cells. Tapping a cell adds its path to the selection list or removes
 * it, and the selection is capped at mMaxSelectedNum. A toast reports when the cap is reached, and
 * SelectedNumListener gets the new count after each successful change. The cell size is computed
 * once from the screen width, and Glide loads each image at that size with a center crop.
 * refreshData replaces the paths and refreshSelectImage replaces the selection, and both redraw.
 */
package com.huawei.common.widget.photopick;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.common.base.R;
import com.huawei.common.utils.CommonUtils;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.other.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseMorePicAdapter extends BasicAdapter<String> {

    public SelectedNumListener selectedNumListener;

    /**
     * The constructor replaces this with the caller's list, so each toggle and each
     * refreshSelectImage changes that same list object.
     */
    private ArrayList<String> mSelectedImage = new ArrayList<String>();

    /**
     * Defaults to CommonUtils.SELECTED_MAX_NUM until setMaxSelectedNum is called.
     */
    private int mMaxSelectedNum = CommonUtils.SELECTED_MAX_NUM;
    private Context mContext;
    private int mImageSize = 0;

    public ChooseMorePicAdapter(Context context, List<String> datas, ArrayList<String> selectImages){
        super(context, datas);
        this.mSelectedImage = selectImages;
        this.mContext = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A third of the width after two 3dp gaps. For example, a 1080 px width at density 3 gives
        // (1080 - 2*9) / 3 = 354 px.
        mImageSize = (int) ((dm.widthPixels - 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm)) / 3.0);
    }

    public void setSelectedNumListener(SelectedNumListener selectedNumListener) {
        this.selectedNumListener = selectedNumListener;
    }

    public void setMaxSelectedNum(int maxSelectedNum) {
        this.mMaxSelectedNum = maxSelectedNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder clickHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_picture_selector, null);
            clickHolder = new ViewHolder(convertView);
            convertView.setTag(clickHolder);
        } else {
            clickHolder = (ViewHolder) convertView.getTag();
        }

        // The layout params are reset only when the measured size differs from the target. A view
        // not yet measured reports 0, so it always gets them the first time.
        if (clickHolder.mImageView.getMeasuredWidth() != mImageSize
                || clickHolder.mImageView.getMeasuredHeight() != mImageSize) {
            FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) clickHolder.mImageView.getLayoutParams();
            para.width = mImageSize;
            para.height = mImageSize;
            clickHolder.mImageView.setLayoutParams(para);
        }

        // override() decodes at the cell size. A light gray drawable shows until the image
        // arrives.
        Glide.with(mContext)
                .load(getItem(position))
                .apply(new RequestOptions()
                        .override(mImageSize, mImageSize)
                        .centerCrop()
                        .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5"))))
                .into(clickHolder.mImageView);

        final ViewHolder holder = clickHolder;
        // The checkbox is set again from mSelectedImage on every bind, because recycled views keep
        // the state of their previous row.
        if (mSelectedImage.contains(getItem(position))) {
            // 设置选中状态
            holder.mSelect.setChecked(true);
        } else {
            // 未选择
            holder.mSelect.setChecked(false);
            // 设置图片未选中效果
            holder.mImageView.setColorFilter(null);
        }

        // The lambda captures this bind's position and holder. Rebinding a recycled view replaces
        // the listener, so a tap always acts on the row currently shown.
        holder.mImageView.setOnClickListener(v -> {
            //已经选择过该图片
            if (mSelectedImage.contains(getItem(position))) {
                mSelectedImage.remove(getItem(position));
                holder.mSelect.setChecked(false);
                holder.mImageView.setColorFilter(null);
            } else {
                // 判断是否选择最大照片数
                if (mSelectedImage.size() >= mMaxSelectedNum) {
                    ToastUtils.toastShort(mContext, mContext.getString(
                            R.string.v2_zone_selected_pic_num_limit, mMaxSelectedNum));
                    return;
                }
                // 未选择该图片
                mSelectedImage.add(getItem(position));
                holder.mSelect.setChecked(true);
            }
            // Reached only after an add or a remove.
            selectedNumListener.changeSelectedNum(mSelectedImage.size());
        });

        return convertView;
    }

    public ArrayList<String> getSelectedImage() {
        return mSelectedImage;
    }

    public void refreshData(List<String> imagePath){
        // A null or empty list leaves the current paths unchanged and does not redraw.
        if(EmptyHelper.isNotEmpty(imagePath)){
            getData().clear();
            getData().addAll(imagePath);
            notifyDataSetChanged();
        }
    }


    public void refreshSelectImage(ArrayList<String> selectImages) {
        // Clears and refills in place, so the list shared with the caller stays the same object. A
        // null or empty argument leaves nothing selected.
        mSelectedImage.clear();
        if(selectImages != null && selectImages.size() > 0){
            mSelectedImage.addAll(selectImages);
        }
        notifyDataSetChanged();
    }


    /**
     * Caches the two child lookups and is stored as the view's tag for reuse.
     */
    public class ViewHolder {
        ImageView mImageView;
        CheckBox mSelect;

        public ViewHolder(View itemview) {
            mImageView = itemview.findViewById(R.id.id_item_image);
            mSelect = itemview.findViewById(R.id.id_item_select);
        }
    }

    public interface SelectedNumListener {
        void changeSelectedNum(int selectedImageNum);
    }
}
