/*
 * RecyclerView adapter that lists strings and highlights at most one row as selected. The selected
 * row gets the primary brand text color and a visible check icon, and every other row gets the
 * secondary color and a hidden icon. Tapping a row makes it the selection, rebinds the whole list,
 * and then reports the click to the optional ItemClickListener.
 */
package com.huawei.common.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.common.base.R;
import com.huawei.common.library.listener.ItemClickListener;

import java.util.List;

/**
 * 单选列表适配器
 */
public class SingleSelectAdapter extends RecyclerView.Adapter<SingleSelectAdapter.SingleSelectViewHolder> {

    /**
     * Starts at 0, so the first row is highlighted before any tap; a value outside the list
     * highlights no row.
     */
    private int mSelectedPosition = 0;
    private Context mContext;
    private List<String> mItems;
    private ItemClickListener mListener;

    public SingleSelectAdapter(Context context, List<String> items) {
        this.mContext = context;
        this.mItems = items;
    }

    public void setSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
        // notifyDataSetChanged rebinds every row, so the previously selected row loses its
        // highlight.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public SingleSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleSelectViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_single_select, parent, false));
    }

    @Override
    public void onBindViewHolder(SingleSelectViewHolder holder, final int position) {
        holder.itemTv.setText(mItems.get(position));
        // Both branches set color and visibility because holders are recycled and may still carry
        // another row's state.
        if (position == mSelectedPosition) {
            holder.itemTv.setTextColor(
                    ContextCompat.getColor(mContext, R.color.edx_brand_primary_base));
            holder.checkImv.setVisibility(View.VISIBLE);
        } else {
            holder.itemTv.setTextColor(
                    ContextCompat.getColor(mContext, R.color.edx_font_secondary));
            holder.checkImv.setVisibility(View.GONE);
        }
        // The listener captures the position this row was bound with; the selection is updated
        // before mListener is called, so the listener sees the new state.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                if (mListener != null) {
                    mListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return mItems == null ? 0 : mItems.size();
    }

    static class SingleSelectViewHolder extends RecyclerView.ViewHolder {
        TextView itemTv;
        ImageView checkImv;

        SingleSelectViewHolder(View view) {
            super(view);
            itemTv = view.findViewById(R.id.itemTv);
            checkImv = view.findViewById(R.id.checkImv);
        }
    }
}
