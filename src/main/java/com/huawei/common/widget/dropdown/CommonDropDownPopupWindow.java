/*
 * A drop-down that lists strings in a RecyclerView with single selection through
 * SingleSelectAdapter. Tapping a row reports its position to OnItemSelectedListener, if one is
 * set, and dismisses the popup. The item list is one list object shared with the adapter: setItems
 * refills it in place and resets the selection to the first row.
 */
package com.huawei.common.widget.dropdown;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.common.base.adapter.SingleSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonDropDownPopupWindow extends DropDownPopupWindow {
    private SingleSelectAdapter mAdapter;

    private SimpleDropDownPopupWindow.OnItemSelectedListener mListener;

    /**
     * setItems clears and refills this same list object instead of replacing it, since the adapter
     * was built with it.
     */
    private List<String> mItems = new ArrayList<>();

    private RecyclerView mRecyclerView;

    public CommonDropDownPopupWindow(Activity activity, View anchor,
            SimpleDropDownPopupWindow.OnItemSelectedListener listener) {
        super(activity, anchor);
        setFocusable(true);
        setOutsideTouchable(true);
        mListener = listener;
        mAdapter = new SingleSelectAdapter(activity, mItems);
        mAdapter.setOnItemClickListener((view, position) -> {
            if (null != mListener) {
                // The popup dismisses even when no listener is set.
                mListener.onItemSelected(position);
            }
            dismiss();
        });
        // mRecyclerView must already have been created by getContentView(ViewGroup) when super
        // returns, or this call fails.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public View getContentView(ViewGroup root) {
        // Builds a full-width, wrap-height RecyclerView with a white background and a vertical
        // LinearLayoutManager.
        mRecyclerView = new RecyclerView(getMActivity());
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getMActivity()));
        mRecyclerView.setBackgroundColor(Color.WHITE);
        return mRecyclerView;
    }


    public void setOnItemSelectedListener(SimpleDropDownPopupWindow.OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        // Every call marks position 0 as selected, whatever was selected before.
        mAdapter.setSelectedPosition(0);
    }

    public String getItem(int pos) {
        // With three items, getItem(3) returns null instead of throwing.
        if (pos >= mItems.size()) {
            return null;
        } else {
            return mItems.get(pos);
        }
    }

    public void setIndex(int index) {
        // Indices outside 0 to size-1, such as -1 or size, leave the current selection unchanged.
        if (index <= -1 || index >= mItems.size()) {
            return;
        }
        mAdapter.setSelectedPosition(index);
    }

    public void enableItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        // Does nothing if the content view has not been built yet.
        if (null != mRecyclerView) {
            mRecyclerView.addItemDecoration(itemDecoration);
        }
    }
}
