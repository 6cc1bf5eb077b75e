/*
 * A RecyclerView adapter that shows chosen picture URLs as square tiles a quarter of the screen
 * wide. While fewer than CommonUtils.SELECTED_MAX_NUM pictures are chosen, a trailing "add"
 * placeholder tile follows them. The constructor and refresh rebuild datas and isMax in the same
 * way, and onBindViewHolder relies on both to decide whether the last position is the add tile.
 * Taps on a tile or its delete area report the adapter position through OnItemClickListener; the
 * caller then changes the list and calls refresh.
 */
package com.huawei.common.widget.discussion.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.common.base.R;
import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.proxy.CUtils;
import com.huawei.common.utils.CommonUtils;
import com.huawei.common.utils.image.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class V2ZoneSelectedAdapter extends RecyclerView.Adapter<V2ZoneSelectedAdapter.ViewHolder> {
    public Context mContext;
    private int imageSize;
    /**
     * Holds picture URLs and, when not full, the literal "add" sentinel as its last element, which
     * getItemCount includes.
     */
    public List<String> datas = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * True once the picture count reaches SELECTED_MAX_NUM; in that case no add tile is appended.
     */
    private boolean isMax;


    public V2ZoneSelectedAdapter(Context mContext, List<String> datas) {
        this.mContext = mContext;
        this.datas.addAll(datas);
        // An empty input list gets no add tile, so the adapter shows nothing and isMax stays
        // false.
        if (!this.datas.isEmpty()) {
            isMax = this.datas.size() >= CommonUtils.SELECTED_MAX_NUM;
            if (!isMax) {
                this.datas.add("add");
            }
        }
        // On a 1080-pixel-wide screen each tile is 1080 × 0.25 = 270 pixels square.
        imageSize = (int) (this.mContext.getResources().getDisplayMetrics().widthPixels * 0.25f);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.v2_zone_item_selected_pic_new, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.ivw_selected = view.findViewById(R.id.ivw_selected);
        viewHolder.v2_zone_selected_pic_del = view.findViewById(R.id.v2_zone_selected_pic_del);
        viewHolder.v2_zone_selected_pic_del_lly = view.findViewById(R.id.v2_zone_selected_pic_del_lly);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The lambdas below capture the position as it was when this holder was bound.
        final int index = position;
        // The size is 0 only when a quarter of the width truncates to 0; the layout's own size is
        // then kept.
        if (imageSize != 0) {
            holder.ivw_selected.getLayoutParams().width = imageSize;
            holder.ivw_selected.getLayoutParams().height = imageSize;
        }
        holder.v2_zone_selected_pic_del_lly.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.itemDelete(index);
            }
        });

        holder.ivw_selected.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.itemClick(index);
            }
        });


        // For example, three pictures below the limit give datas four entries, and position 3
        // becomes the add tile. At the limit every position is a picture.
        if (!isMax && index == datas.size() - 1) {
            holder.ivw_selected.bSquareScale = false;
            holder.ivw_selected.isAutoScale = true;
            Bitmap icon;
            icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.v2_zone_pic_pick_plus_mark);
            // Passes true for the square crop, which uses the view's edgeLength, and false for
            // resizing and rounding, so the tile keeps imageSize.
            holder.ivw_selected.setImageViewForPublishTopic(icon, true, false, false);
            holder.v2_zone_selected_pic_del.setVisibility(View.GONE);
        } else {
            // The flags are set on every bind because a recycled holder may last have shown the
            // add tile.
            holder.ivw_selected.bSquareScale = false;
            holder.ivw_selected.isAutoScale = false;
            holder.ivw_selected.isNeedRoundCorner = true;
            String imageUrl = datas.get(index);

            // OBS URLs in the RalmeRen app load through loadObsImageModel. Everything else loads
            // with a corner radius.
            if (CAppProxy.INSTANCE.isRalmeRen() && CUtils.INSTANCE.isObsImageUrl(imageUrl)) {
                GlideUtils.loadObsImageModel(mContext, imageUrl, holder.ivw_selected);
            } else {
                GlideUtils.loadIamgeViewWithCornerRadius(mContext,
                        imageUrl, holder.ivw_selected);
            }

            // Restores the delete icon, which a recycled add-tile holder had set to GONE.
            holder.v2_zone_selected_pic_del.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * onCreateViewHolder fills these fields after construction; the constructor leaves them null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AsyImageView ivw_selected;
        ImageView v2_zone_selected_pic_del;
        LinearLayout v2_zone_selected_pic_del_lly;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A null or empty list leaves the adapter with no items. notifyDataSetChanged rebinds every
     * row, so the captured positions match the new list.
     */
    public void refresh(ArrayList<String> list) {
        this.datas.clear();
        if (null != list && !(list.size() == 0)) {
            this.datas.addAll(list);
            if (datas.size() >= CommonUtils.SELECTED_MAX_NUM) {
                isMax = true;
            } else {
                isMax = false;
                datas.add("add");
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Positions count the add tile, so tapping it calls itemClick with the last position.
     */
    public interface OnItemClickListener {
        void itemClick(int position);

        void itemDelete(int position);
    }

}
