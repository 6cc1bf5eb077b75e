/*
 * Shows discussion topics in a RecyclerView and highlights the selected topic in the brand colour;
 * in section mode it also adds a check mark. Rows come from setDataList, and each bind shows the
 * topic name, an optional follow icon and the selection state. A click notifies the listener and
 * records a temporary selection. Section lists commit that selection at once to mSelectedTopic,
 * while other lists wait for confirmSelectedTopic. The highlight always follows the temporary
 * selection, and getSelectedTopic returns the committed one.
 */
package com.huawei.common.business.discussion.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.common.base.R;
import com.huawei.common.business.discussion.model.DiscussionTopic;
import com.huawei.common.business.discussion.model.DiscussionTopicDepth;
import com.huawei.common.utils.EmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class CourseDiscussionTopicsAdapter extends RecyclerView.Adapter<CourseDiscussionTopicsAdapter.DiscussionTopicViewHolder> {

    /**
     * Padding read from the dp_17 dimension; half of it is used as the gap between the follow icon
     * and the topic text.
     */
    private final int mChildPadding;

    /**
     * The adapter owns this list; setDataList copies entries into it and never keeps the caller's
     * list.
     */
    private List<DiscussionTopicDepth> mDataList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private Drawable mSelectedDrawable;

    // temporary selection, committed to mSelectedTopic by confirmSelectedTopic()
    private DiscussionTopicDepth mTmpSelectedTopic;
    /**
     * Chooses between committing a click at once with a check mark (true) and waiting for
     * confirmSelectedTopic (false).
     */
    private boolean mIsSection;
    /**
     * The committed selection; it stays null until a section click, confirmSelectedTopic or
     * setSelectedTopic sets it.
     */
    private DiscussionTopicDepth mSelectedTopic;

    /**
     * Protected shortcut that builds a non-section adapter.
     */
    protected CourseDiscussionTopicsAdapter(Context context) {
        this(context, false);
    }

    public CourseDiscussionTopicsAdapter(Context context, boolean isSection) {
        Resources resources = context.getResources();
        mChildPadding = resources.getDimensionPixelOffset(R.dimen.dp_17);

        mContext = context;
        mIsSection = isSection;
        mSelectedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check_red);
        // setCompoundDrawables needs explicit bounds; here they are half the intrinsic size, so a
        // 48×48 drawable is drawn at 24×24.
        mSelectedDrawable.setBounds(0, 0, mSelectedDrawable.getIntrinsicWidth() / 2,
                mSelectedDrawable.getIntrinsicHeight() / 2);
    }

    public void setDataList(List<DiscussionTopicDepth> dataList) {
        // A null list is treated as an empty one, which removes all rows.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        // The list is cleared before addAll so the old rows are replaced rather than extended;
        // notifyDataSetChanged then redraws every row.
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public DiscussionTopicDepth getDataAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return mDataList.get(position);
    }

    @Override
    public DiscussionTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscussionTopicViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discussion_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(DiscussionTopicViewHolder holder, int position) {
        // A null entry or a null topic makes the bind return early without setting any views.
        DiscussionTopicDepth dataAt = getDataAt(position);
        if (dataAt == null) {
            return;
        }

        DiscussionTopic discussionTopic = dataAt.getDiscussionTopic();
        if (discussionTopic == null) {
            return;
        }

        // A null or empty topic name is shown as an empty string.
        String name = "";
        if (!TextUtils.isEmpty(discussionTopic.getName())) {
            name = discussionTopic.getName();
        }

        holder.mTopicTv.setText(name);

        if (discussionTopic.isFollowingType()) {
            // 设置follow的topic的左边follow的drawable
            Drawable read = ContextCompat.getDrawable(holder.mRootContainer.getContext(),
                    R.drawable.icon_discussion_posts_follow_read);
            // The follow icon gets bounds at its full intrinsic size, because setCompoundDrawables
            // draws nothing without bounds.
            read.setBounds(0, 0, read.getIntrinsicWidth(), read.getIntrinsicHeight());

            // show the topic with the leading follow icon
            holder.mTopicTv.setCompoundDrawables(read, null, null, null);
            holder.mTopicTv.setCompoundDrawablePadding(mChildPadding / 2);
        } else {
            // erase the following icon of the last time
            holder.mTopicTv.setCompoundDrawables(null, null, null, null);
            holder.mTopicTv.setCompoundDrawablePadding(0);
        }

        // The highlight checks the temporary selection, so a non-section list highlights a clicked
        // row before confirmSelectedTopic commits it.
        if (isTopicSelected(discussionTopic)) {
            holder.mTopicTv.setTextColor(ContextCompat.getColor(mContext, R.color.edx_brand_primary_base));
            // only the section list shows the selected check mark
            if (mIsSection) {
                // This call replaces all four compound drawables, so a selected section row shows
                // only the right check mark and loses any follow icon on the left.
                holder.mTopicTv.setCompoundDrawables(null, null, mSelectedDrawable, null);
            }
        } else {
            holder.mTopicTv.setTextColor(ContextCompat.getColor(mContext, R.color.x333333));
            // Keeps the left drawable (the follow icon or null) and clears any check mark left on
            // a recycled view.
            holder.mTopicTv.setCompoundDrawables(holder.mTopicTv.getCompoundDrawables()[0], null, null, null);
        }

        holder.mRootContainer.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind time, because rows
            // can move after binding; NO_POSITION means a layout is still pending.
            int clickedPosition = holder.getAdapterPosition();
            if (clickedPosition == RecyclerView.NO_POSITION) {
                return;
            }
            DiscussionTopicDepth tmpSelectedTopic = getDataAt(clickedPosition);
            // The listener runs before the selection changes, so inside the callback
            // getSelectedTopic still returns the previous value.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(tmpSelectedTopic);
            }

            if (mIsSection) {
                // a section commits the selection immediately
                mTmpSelectedTopic = tmpSelectedTopic;
                mSelectedTopic = tmpSelectedTopic;
                // notifyDataSetChanged rebinds every row, which clears the highlight from the
                // previously selected row.
                notifyDataSetChanged();
            } else {
                // In a non-section list only the temporary selection changes; getSelectedTopic
                // stays the same until confirmSelectedTopic is called.
                mTmpSelectedTopic = tmpSelectedTopic;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * commits the temporary selection as the selected topic
     */
    public void confirmSelectedTopic() {
        // With no click since the last commit, this commits the same topic again; if the temporary
        // selection is null, the committed selection becomes null too.
        mSelectedTopic = mTmpSelectedTopic;
        notifyDataSetChanged();
    }

    /**
     * Example: two topics with empty identifiers and the same thread list url "u" match. A topic
     * with identifier "a" never matches one with an empty identifier, even if their urls are
     * equal.
     */
    private boolean isTopicSelected(DiscussionTopic discussionTopic) {
        // With no temporary selection, no row is highlighted.
        if (mTmpSelectedTopic == null) {
            return false;
        }

        // topics without an identifier are matched by their thread list url, others by identifier
        return (EmptyHelper.isEmpty(mTmpSelectedTopic.getDiscussionTopic().getIdentifier()) && EmptyHelper.isEmpty(discussionTopic.getIdentifier()) && TextUtils.equals(mTmpSelectedTopic.getDiscussionTopic().getThreadListUrl(), discussionTopic.getThreadListUrl())) ||
                (EmptyHelper.isNotEmpty(mTmpSelectedTopic.getDiscussionTopic().getIdentifier()) && EmptyHelper.isNotEmpty(discussionTopic.getIdentifier()) && TextUtils.equals(mTmpSelectedTopic.getDiscussionTopic().getIdentifier(), discussionTopic.getIdentifier()));
    }

    public interface OnItemClickListener {

        /**
         * Receives the tapped item before the adapter updates its selection.
         */
        void onItemClick(DiscussionTopicDepth tmpSelectedTopic);
    }

    /**
     * Holds the row views found by id in the row_discussion_topic layout.
     */
    public static class DiscussionTopicViewHolder extends RecyclerView.ViewHolder {

        public TextView mTopicTv;
        public ImageView ivArrow;
        TextView tvSubName;
        LinearLayout mRootContainer;

        DiscussionTopicViewHolder(View itemView) {
            super(itemView);
            mTopicTv = (TextView) itemView.findViewById(R.id.discussion_topic_name_text_view);
            mRootContainer = (LinearLayout) itemView.findViewById(R.id.root_container_ll);
            tvSubName = (TextView) itemView.findViewById(R.id.tv_discussion_topic_sub_name);
            ivArrow = itemView.findViewById(R.id.iv_arrow);

        }
    }

    public DiscussionTopicDepth getSelectedTopic() {
        // In a non-section list this can differ from the highlighted row until
        // confirmSelectedTopic is called.
        return mSelectedTopic;
    }

    public void setSelectedTopic(DiscussionTopicDepth depth) {
        // Sets both fields so the row is highlighted and committed at the same time, for example
        // to restore an earlier choice; passing null clears both.
        mTmpSelectedTopic = depth;
        mSelectedTopic = depth;
        notifyDataSetChanged();
    }
}
