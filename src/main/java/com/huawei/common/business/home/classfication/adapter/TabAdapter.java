/*
 * Draws a list of text tabs and highlights the one at the selected index. Clicking another tab
 * only reports its position to the listener; the selection changes only when the caller calls
 * setIndex, which redraws every row.
 */
package com.huawei.common.business.home.classfication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.common.base.R;
import com.huawei.common.business.home.classfication.listener.OnTabClickListener;
import com.huawei.common.utils.EmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
    private List<String> mFields;
    private Context mContext;
    private OnTabClickListener mListener;

    /**
     * Selected tab position, starting at 0; setFields resets it when it falls past the end of the
     * new list.
     */
    private int mIndex;

    public TabAdapter(Context context) {
        mContext = context;
        mIndex = 0;
    }

    /**
     * Copies the given items into its own list, so later changes to the caller's list are not
     * shown; null or empty input leaves no tabs.
     */
    public void setFields(List<String> list) {
        if (mFields == null) {
            mFields = new ArrayList<>();
        } else {
            mFields.clear();
        }
        if (EmptyHelper.isNotEmpty(list)) {
            mFields.addAll(list);
            // Example: index 4 with three new fields is past the last position 2, so it resets to
            // 0; with an empty list the index is kept.
            if (mIndex > list.size() - 1) {
                mIndex = 0;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows so both the previous and the new selected tab change color.
     */
    public void setIndex(int index) {
        mIndex = index;
        notifyDataSetChanged();
    }

    public int getIndex() {
        return mIndex;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mListener = listener;
    }

    public String getItem(int position) {
        return mFields.get(position);
    }

    @Override public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TabViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_classification_tab, viewGroup, false));
    }

    @Override public void onBindViewHolder(final TabViewHolder holder, int position) {
        holder.tab.setText(getItem(position));
        // The selected tab shows brand-colored text on white inside a brand-colored row; other
        // rows fill both row and tab with the default tab color.
        if (position == mIndex) {
            int color = ContextCompat.getColor(mContext, R.color.edx_brand_primary_base);
            holder.itemView.setBackgroundColor(color);
            holder.tab.setTextColor(color);
            holder.tab.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
        } else {
            int color = ContextCompat.getColor(mContext, R.color.edx_tab_default);
            holder.itemView.setBackgroundColor(color);
            holder.tab.setBackgroundColor(color);
            holder.tab.setTextColor(ContextCompat.getColor(mContext, R.color.edx_font_primary));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clicking the already selected tab does nothing.
                if (mListener != null && mIndex != holder.getAdapterPosition()) {
                    mListener.onTabClicked(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override public int getItemCount() {
        return mFields == null ? 0 : mFields.size();
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView tab;

        TabViewHolder(View itemView) {
            super(itemView);
            tab = itemView.findViewById(R.id.tab);
        }
    }
}
