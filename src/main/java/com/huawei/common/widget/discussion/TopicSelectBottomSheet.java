/*
 * Bottom-sheet dialog that lists discussion topics in a vertical RecyclerView with dividers, using
 * CourseDiscussionTopicsAdapter. The topic list and selected topic can be set before or after the
 * view exists. Each setter stores the value and forwards it to the adapter if there is one, and
 * onViewCreated applies the stored values when it builds the adapter. The click listener is read
 * only when a row is tapped. Rows whose topic has an empty identifier show a half-size arrow above
 * their text, and every row is centred. Tapping a row with an identifier reports it, records it as
 * selected and dismisses the sheet.
 */
package com.huawei.common.widget.discussion;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.huawei.common.base.R;
import com.huawei.common.business.discussion.adapter.CourseDiscussionTopicsAdapter;
import com.huawei.common.business.discussion.model.DiscussionTopicDepth;
import com.huawei.common.utils.EmptyHelper;

import java.util.List;

public class TopicSelectBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "TopicSelectBottomSheet";

    private RecyclerView mRecyclerView;
    private CourseDiscussionTopicsAdapter mAdapter;

    private List<DiscussionTopicDepth> mDiscussionTopicDepths;
    private DiscussionTopicDepth mSelectedTopic;
    private CourseDiscussionTopicsAdapter.OnItemClickListener mOnItemClickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The view is built in code with no layout file, and the RecyclerView itself is the
        // sheet's root.
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Drawable arrowDrawable = ContextCompat.getDrawable(getContext(), R.drawable.right_arrow);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set; a 48x48
        // arrow is drawn at 24x24.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() / 2, arrowDrawable.getIntrinsicHeight() / 2);
        mAdapter = new CourseDiscussionTopicsAdapter(getContext()) {

            @Override
            public void onBindViewHolder(@NonNull CourseDiscussionTopicsAdapter.DiscussionTopicViewHolder holder,
                    int position) {
                super.onBindViewHolder(holder, position);
                if (TextUtils.isEmpty(getDataAt(
                        holder.getAdapterPosition()).getDiscussionTopic().getIdentifier())) {
                    // Only identifier-less rows get the arrow, placed in the top slot above the
                    // text.
                    holder.mTopicTv.setCompoundDrawables(null, arrowDrawable, null, null);
                }
                holder.mTopicTv.setGravity(Gravity.CENTER);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        // 設置每一項item的點擊事件
        mAdapter.setOnItemClickListener(selectedTopic -> {
            // Rows with an empty identifier, the ones drawn with the arrow, ignore the tap and
            // leave the sheet open.
            if ("course".equals(selectedTopic.getDiscussionTopic().getIdentifier())
                    || EmptyHelper.isNotEmpty(selectedTopic.getDiscussionTopic().getIdentifier())) {
                // 如果回調有設置OnItemClickListener 那麼就需要回調 讓使用使用者能在外部處理點擊邏輯
                if (mOnItemClickListener != null) {
                    // The external listener is told first, then the selection is stored and the
                    // sheet closes.
                    mOnItemClickListener.onItemClick(selectedTopic);
                }
                mSelectedTopic = selectedTopic;

                dismiss();
            }

        });

        // 如果設置了 選中的 Topic 需要有Adapter設置選中的item值
        if (mSelectedTopic != null) {
            // The selected topic is applied before the data so the first bind can mark it.
            mAdapter.setSelectedTopic(mSelectedTopic);
        }

        mAdapter.setDataList(mDiscussionTopicDepths);
    }

    /**
     *
     * @param selectedTopic the topic that needs to be selected.
     */
    public void setSelectedTopic(DiscussionTopicDepth selectedTopic) {
        // Before onViewCreated there is no adapter; the stored value is applied when the adapter
        // is built.
        if (mAdapter != null) {
            mAdapter.setSelectedTopic(selectedTopic);
        }
        this.mSelectedTopic = selectedTopic;
    }

    public void setOnItemClickListener(CourseDiscussionTopicsAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setTopicList(List<DiscussionTopicDepth> discussionTopicDepths) {
        this.mDiscussionTopicDepths = discussionTopicDepths;
        // Same deferral as setSelectedTopic: without an adapter the list is only stored until
        // onViewCreated.
        if (mAdapter != null) {
            mAdapter.setDataList(discussionTopicDepths);
        }
    }
}
