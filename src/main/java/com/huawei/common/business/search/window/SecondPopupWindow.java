/*
 * A second-level side popup that lists the children of a chosen category and is chained to a
 * parent SidePopupWindow. A row tap is forwarded to the parent through onSelected and then closes
 * this window. The back icon closes only this window, while tapping bafflerView closes the whole
 * chain through dismissAll. The layout is added and wired in the constructor, so setTitle and
 * setItems work as soon as the window exists. show rewinds the list to its first row.
 */
package com.huawei.common.business.search.window;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.common.base.R;
import com.huawei.common.business.home.classfication.model.ClassificationData;
import com.huawei.common.business.search.adapter.FilterChildPageAdapter;
import com.huawei.common.business.search.listener.OnFilterItemClickListener;

import java.util.List;

public class SecondPopupWindow extends SidePopupWindow {

    private Activity mActivity;
    private SidePopupWindow mParent;
    private TextView mTitleTv;
    private RecyclerView mRecyclerView;
    private FilterChildPageAdapter mAdapter;

    public SecondPopupWindow(Activity activity, View anchorView, SidePopupWindow parent) {
        super(activity, anchorView);
        mParent = parent;
        mActivity = activity;
        // initViews looks up views inside getContentView(), so the layout has to be added first.
        addContentView(R.layout.layout_popup_child);
        initViews(getContentView());
    }

    private void initViews(View view) {
        view.findViewById(R.id.backImv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.bafflerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAll();
            }
        });

        mTitleTv = view.findViewById(R.id.titleTv);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        // The Activity serves as context both for inflating rows and for the adapter's "all"
        // label.
        mAdapter = new FilterChildPageAdapter(mActivity);
        mAdapter.setOnFilterItemClickListener(new OnFilterItemClickListener() {
            @Override
            public void onFilterItemClicked(int pos, ClassificationData.ClassificationItem item) {
                // Routing through this window's onSelected means the parent hears about the
                // selection and this popup closes.
                SecondPopupWindow.this.onSelected(item);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setTitle(String title) {
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    public void setItems(List<ClassificationData.ClassificationItem> items, boolean withoutAllItem) {
        mAdapter.setItems(items, withoutAllItem);
    }

    @Override
    public void onSelected(ClassificationData.ClassificationItem item) {
        // The parent is notified before this window dismisses. With no parent, the selection goes
        // nowhere and the window just closes.
        if (mParent != null) {
            mParent.onSelected(item);
        }
        dismiss();
    }

    @Override
    public void dismissAll() {
        // The parent closes its own chain before this window dismisses itself.
        if (mParent != null) {
            mParent.dismissAll();
        }
        dismiss();
    }

    @Override
    public void show() {
        // Each show starts at the top, so a reused window does not keep an earlier scroll offset.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
        super.show();
    }
}
