/*
 * Shows a bottom sheet that lists titles from the caller as tappable rows plus a cancel button,
 * and reports either the chosen title or that the sheet closed with no choice. newInstance stores
 * the titles in the fragment arguments. onActivityCreated reads them back and builds one row for
 * each title. onClick passes a tapped row's title to the listener, records the click and
 * dismisses. onDismiss checks that record to decide whether to report onDismissWithoutClick, and
 * show resets it so each showing starts unclicked.
 */
package com.ralmeren.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ralmeren.baselibrary.R;

import java.util.ArrayList;
import java.util.List;

public class WebviewFileSelectBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public interface OnBottomSheetClickListener{
        void onItemClick(String action);
        void onDismissWithoutClick();
    }
    private LinearLayout items_content_ll;
    private OnBottomSheetClickListener mOnBottomSheetClickListener;
    private boolean mClickItem = false;
    private static final String EXTRA_ITEM_LIST = "item_list";


    public static WebviewFileSelectBottomSheet newInstance(List<String> titleList) {
        Bundle bundle = new Bundle();
        // Bundle stores only ArrayList, so any List from the caller is copied into one.
        bundle.putStringArrayList(EXTRA_ITEM_LIST, new ArrayList<>(titleList));
        WebviewFileSelectBottomSheet fragment = new WebviewFileSelectBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_item_select_popup_window, null, false);
        items_content_ll = view.findViewById(R.id.items_content_ll);

        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<String> itemList = null;
        if (getArguments() != null) {
            itemList = getArguments().getStringArrayList(EXTRA_ITEM_LIST);
        }
        // With missing arguments the sheet shows no rows, only the cancel button.
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        for (String title:itemList) {
            addSelectItem(title);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Cleared on each show so that a click from an earlier showing does not hide a later plain
        // dismissal.
        mClickItem = false;
    }

    @Override
    public void onClick(View v) {
        // library R ids are not constants, so no switch here
        if (v.getId() != R.id.cancel_btn) {
            // Cancel skips this block, leaving mClickItem false, so the dismissal is reported as
            // without a click. A row tap with no listener set is reported the same way.
            if (mOnBottomSheetClickListener != null) {
                mOnBottomSheetClickListener.onItemClick((String) v.getTag());
                mClickItem = true;
            }
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires for any dismissal not preceded by a forwarded row click, such as cancel, a tap
        // outside the sheet or back.
        if (!mClickItem && mOnBottomSheetClickListener != null) {
            mOnBottomSheetClickListener.onDismissWithoutClick();
        }
    }

    public void setOnBottomSheetClickListener(OnBottomSheetClickListener clickListener) {
        mOnBottomSheetClickListener = clickListener;
    }

    private void addSelectItem(String title) {
        // Rows are skipped when the fragment has no activity, which can leave the list empty.
        if (getActivity() == null) {
            return;
        }
        TextView itemTv = new TextView(getActivity());
        // The tag carries the title so onClick can hand it to the listener.
        itemTv.setTag(title);
        itemTv.setText(title);
        itemTv.setGravity(Gravity.CENTER);
        itemTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.x333333));
        itemTv.setTextSize(16);
        itemTv.setBackgroundResource(R.drawable.bg_btn_with_no_bottom_line);
        // Each row spans the full width at the fixed height of the dp_55 dimension.
        int itemHeight = getResources().getDimensionPixelOffset(R.dimen.dp_55);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

        items_content_ll.addView(itemTv, layoutParams);
        itemTv.setOnClickListener(this);
    }
}
