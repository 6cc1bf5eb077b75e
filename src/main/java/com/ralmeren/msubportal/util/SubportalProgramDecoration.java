/*
 * Spaces items as if in two columns, giving each outer edge a full space and each inner edge half
 * of one.
 */
package com.ralmeren.msubportal.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SubportalProgramDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SubportalProgramDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);

        // Example with space 20: odd positions get left 10 and right 20, even ones get 20 and 10,
        // so the columns sit 20 apart; integer halving makes space 15 leave a gap of 14.
        if (position % 2 == 1) {
            outRect.left = space / 2;
            outRect.right = space;
        } else {
            outRect.left = space;
            outRect.right = space / 2;
        }
    }
}
