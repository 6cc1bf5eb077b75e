/*
 * Shows classification rows as a RecyclerView list in which each item's type picks a title or a
 * content layout. A row click passes that item's narrow URL, second-level title, second-level
 * position and text to an optional listener. The adapter keeps the caller's list reference rather
 * than a copy, so changes to that list show after a notify call.
 */
package com.huawei.common.business.home.classfication.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.common.base.R;
import com.huawei.common.business.home.classfication.listener.OnItemClickListener;
import com.huawei.common.business.home.classfication.model.ClassificationRecyclerData;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These must match the values Item.getType returns, since getItemViewType uses that value
     * directly as the view type.
     */
    public static final int TYPE_TITLE=0;
    public static final int TYPE_CONTENT=1;

    private List<ClassificationRecyclerData.Item> mList;
    private OnItemClickListener mListener;

    public ItemAdapter(List<ClassificationRecyclerData.Item> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than TYPE_TITLE, not just TYPE_CONTENT, gets the content layout.
        if(viewType==TYPE_TITLE){
            viewHolder=new TitleViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_classification_title, viewGroup, false));
        }else{
            viewHolder=new ContentViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_classification_content, viewGroup, false));
        }
        return viewHolder;
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A new click listener is set on every bind; it reads the holder's current adapter
        // position when clicked, so the right item is used even if rows moved after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mListener != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    // NO_POSITION means the row is being removed or the data changed and is not
                    // laid out yet, so the click is ignored.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ClassificationRecyclerData.Item item=mList.get(adapterPosition);
                    mListener.onItemClicked(item.getNarrow_url(),item.getSecondLevelTitle(),item.getSecondLevelPosition(),item.getText());
                }
            }
        });

        // The casts hold because onCreateViewHolder built the holder from the same type value.
        if(getItemViewType(position)==TYPE_TITLE){
            ((TitleViewHolder)holder).title.setText(mList.get(position).getText());
        }else{
            ((ContentViewHolder)holder).content.setText(mList.get(position).getText());
        }
    }

    @Override public int getItemViewType(int position) {
        return mList.get(position).getType();
    }

    @Override public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        ContentViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
        }
    }
}
