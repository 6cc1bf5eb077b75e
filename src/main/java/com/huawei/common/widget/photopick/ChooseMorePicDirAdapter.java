/*
 * Lists image folders. Each row shows the folder name, its image count followed by a localized
 * suffix, and a thumbnail of the folder's first image, loaded through GlideUtils with a light gray
 * placeholder.
 */
package com.huawei.common.widget.photopick;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.common.base.R;
import com.huawei.common.utils.image.GlideUtils;

import java.util.List;

public class ChooseMorePicDirAdapter extends BasicAdapter<ImageFloder> {

    /**
     * Shared across calls; each getView overwrites it with the holder of the view being bound
     * before using it.
     */
    ViewHolder holder = null;

    public ChooseMorePicDirAdapter(Context context, List<ImageFloder> datas){
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_zone_choose_pic_more_list_dir_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row's data comes straight from the backing list at this position.
        ImageFloder imageFloder = getItem(position);
        holder.id_dir_item_name.setText(imageFloder.getName());
        // The count is turned into a string and the suffix is added after it, for example 12
        // followed by the suffix text.
        holder.id_dir_item_count.setText(imageFloder.getCount() + mContext.getString(R.string.l_share_choose_pic_dir));
        GlideUtils.loadSimpleImage(mContext, imageFloder.getFirstImagePath(), holder.id_dir_item_image
                , new ColorDrawable(Color.parseColor("#f5f5f5")));
        return convertView;
    }

    public  class ViewHolder {
        TextView id_dir_item_name;
        TextView id_dir_item_count;

        ImageView id_dir_item_image;

        public ViewHolder(View view) {
            id_dir_item_name = view.findViewById(R.id.id_dir_item_name);
            id_dir_item_count = view.findViewById(R.id.id_dir_item_count);
            id_dir_item_image = view.findViewById(R.id.id_dir_item_image);
        }

    }

}
