/*
 * RecyclerView adapter that shows classification items as a text-only list, optionally led by an
 * extra "all" entry. Taps are reported to a listener with the position and item. setItems replaces
 * the contents and refreshes the whole list. The adapter copies the caller's elements into its own
 * list, so later additions or removals in the caller's list are not reflected.
 */
package com.huawei.common.business.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.common.base.R;
import com.huawei.common.business.home.classfication.model.ClassificationData;
import com.huawei.common.business.search.listener.OnFilterItemClickListener;
import com.huawei.common.utils.EmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterChildPageAdapter extends RecyclerView.Adapter<FilterChildPageAdapter.FilterViewHolder> {

    private Context context;
    /**
     * This list is owned by the adapter and reused across setItems calls. It stays null until the
     * first call, and getItemCount treats that as zero rows.
     */
    private List<ClassificationData.ClassificationItem> items;

    private OnFilterItemClickListener listener;

    public FilterChildPageAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ClassificationData.ClassificationItem> list, boolean withoutAllItem) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        // The "all" entry sits at position 0 and shifts the real items by one. For example, with
        // three items, a tap on the first real item reports pos 1.
        if (!withoutAllItem) {
            items.add(new ClassificationData.ClassificationItem(context.getString(R.string.tab_all)));
        }

        if (EmptyHelper.isNotEmpty(list)) {
            items.addAll(list);
        }
        // A full refresh is used because any number of rows may have been replaced.
        notifyDataSetChanged();
    }

    public void setOnFilterItemClickListener(OnFilterItemClickListener l) {
        listener = l;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int pos) {
        holder.textView.setText(items.get(pos).getText());
        // The image is hidden on every row of this list.
        holder.imageView.setVisibility(View.GONE);
        // pos is fixed when the row is bound, but items is read when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onFilterItemClicked(pos, items.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
