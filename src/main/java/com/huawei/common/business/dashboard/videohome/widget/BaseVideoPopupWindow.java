/*
 * Base popup that slides in at the right edge and holds a RecyclerView outline list. Subclasses
 * supply the adapter through setAdapter and may override getSelectedPosition. showAtLocation(View)
 * then scrolls the list to that position before it shows the window, so the current item is
 * visible when the popup opens.
 */
package com.huawei.common.business.dashboard.videohome.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.common.base.R;

public abstract class BaseVideoPopupWindow extends PopupWindow {
    private RecyclerView recyclerView;

    public BaseVideoPopupWindow(Context context) {
        super(context);
        View contentView = View.inflate(context, R.layout.layout_video_home_outline, null);
        // A background drawable is set so that, together with the outside-touchable flag, a touch
        // outside the popup can dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height fills the parent, while the width is a fixed dimension read from resources.
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.dp_237));
        // Focusable lets the popup take key events such as back while it is open.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.rightin_rightOut);
        setContentView(contentView);
        recyclerView = contentView.findViewById(R.id.recycler_view);
    }

    public void showAtLocation(View anchor) {
        // The scroll is applied before the window is shown, so the list opens already positioned
        // on the selected item.
        scrollTo(getSelectedPosition());
        showAtLocation(anchor, Gravity.END, 0, 0);
    }

    private void scrollTo(int selectedPosition) {
        // Negative positions skip scrolling, and only a LinearLayoutManager is scrolled; an offset
        // of 0 places the item at the top of the list.
        if (selectedPosition > -1 && recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(selectedPosition, 0);
            }
        }
    }

    protected void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The default -1 means no item is selected and nothing is scrolled; subclasses override this
     * to return a list index.
     */
    protected int getSelectedPosition() {
        return -1;
    }
}
