/*
 * A scroll view showing a column of fixed-height text rows, padded above and below by offset blank
 * rows, so the viewport is exactly 2*offset+1 rows and its middle row holds the selection. Item i
 * sits in the middle when scrollY equals i*itemHeight. After a touch ends, settleCheck polls the
 * scroll position until it stops moving, then snap rounds to the nearest row, scrolls there,
 * recolors the rows and calls the listener. setItems and setOffset rebuild every row, and
 * setSeletion scrolls without calling the listener.
 */
package com.huawei.common.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: the item in the middle row is the selected one. Scrolling snaps
 * to a whole row and reports the selection.
 */
public class WheelListView extends ScrollView {
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int COLOR_SELECTED = Color.rgb(0x33, 0x33, 0x33);
    private static final int COLOR_NORMAL = Color.rgb(0xBD, 0xBD, 0xBD);

    /**
     * Selection callback.
     */
    public interface OnWheelListViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex = 0;
    private int itemHeight;
    private OnWheelListViewListener listener;
    /**
     * A fling keeps scrolling after the finger lifts, so the position is sampled every 50 ms and
     * the snap waits until two samples match. lastY goes back to -1 after a snap so the next check
     * starts fresh.
     */
    private final Runnable settleCheck = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y == lastY) {
                lastY = -1;
                snap();
            } else {
                lastY = y;
                postDelayed(this, 50);
            }
        }
    };

    public WheelListView(Context context) {
        this(context, null);
    }

    public WheelListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Converts 40dp to pixels; at density 3, for example, each row is 120 px.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /**
     * @param offset empty rows above and below the items, so the first and last item can reach
     *               the middle row
     */
    public void setOffset(int offset) {
        this.offset = offset;
        rebuild();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        rebuild();
    }

    public void setOnWheelListViewListener(OnWheelListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls so the item at the index is selected.
     */
    public void setSeletion(final int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        refreshColors();
        // Deferring with post lets layout finish first, so the rows exist and the scroll can reach
        // the target.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, index * itemHeight);
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void rebuild() {
        container.removeAllViews();
        for (int i = 0; i < offset; i++) {
            container.addView(createRow(""));
        }
        for (String item : items) {
            container.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(createRow(""));
        }
        // A selection past the end of the new list falls back to the first item; the scroll
        // position is left as it is.
        if (selectedIndex >= items.size()) {
            selectedIndex = 0;
        }
        refreshColors();
    }

    private TextView createRow(String text) {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setSingleLine(true);
        view.setText(text);
        return view;
    }

    private void refreshColors() {
        for (int i = 0; i < container.getChildCount(); i++) {
            // The cast holds because rebuild adds only TextViews.
            TextView row = (TextView) container.getChildAt(i);
            // Child indices include the leading blank rows. With offset 1 and selectedIndex 2, for
            // example, child 3 gets the dark color.
            row.setTextColor(i - offset == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to the visible rows whatever the parent offers; offset 1 gives three
        // rows, 120dp.
        int height = itemHeight * (offset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing the pending check first keeps a single polling chain when touches end in
            // quick succession.
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, 50);
        }
        return handled;
    }

    private void snap() {
        if (items.isEmpty()) {
            return;
        }
        // With itemHeight 120 and scrollY 170, 170/120 = 1.42 rounds to 1, so the view scrolls to
        // 120 and selects item 1. The clamp keeps the index inside the list.
        int index = Math.round(getScrollY() / (float) itemHeight);
        index = Math.max(0, Math.min(items.size() - 1, index));
        if (getScrollY() != index * itemHeight) {
            smoothScrollTo(0, index * itemHeight);
        }
        // The selection and callback use the target index at once, even while smoothScrollTo is
        // still moving.
        selectedIndex = index;
        refreshColors();
        if (listener != null) {
            listener.onSelected(index, items.get(index));
        }
    }
}
