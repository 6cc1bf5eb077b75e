/*
 * Builds a row of tab views from an IndicatorAdapter inside a horizontal scroller. The adapter's
 * data-set observer calls rebuild, which reuses or replaces children by position, trims extra
 * children, keeps currentItem in range and reapplies the selected state. Every selection goes
 * through select, which marks one child selected and scrolls it to the middle. Only taps tell the
 * listener; setCurrentItem does not.
 */
package com.huawei.common.widget.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontally scrolling row of tabs; a tap selects a tab and the row scrolls to keep the selected
 * tab in the middle.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private final LinearLayout tabs;
    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectListener;
    /**
     * -1 means no tab is selected, so refreshSelection marks no child.
     */
    private int currentItem = -1;

    /**
     * Registered on the current adapter in setAdapter, so each data change rebuilds the tabs.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content and can be wider than this view, which is what gives the
        // scroller something to scroll.
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        // Unregisters from the old adapter so its later changes stop rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        if (adapter == null) {
            tabs.removeAllViews();
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child already at this index is offered back to the adapter. If the adapter
            // returns that same view, it stays where it is.
            View old = i < tabs.getChildCount() ? tabs.getChildAt(i) : null;
            View view = adapter.getView(i, old, tabs);
            // A new view takes the old one's index. The old view is removed first so indices stay
            // aligned with adapter positions.
            if (view != old) {
                if (old != null) {
                    tabs.removeViewAt(i);
                }
                tabs.addView(view, i);
            }
            final int position = i;
            // The click listener is set again on every pass, reused views included, so the
            // captured position always matches the current index.
            view.setOnClickListener(v -> select(position, true, true));
        }
        // Drops children past the new count, from the end, e.g. 5 children and count 3 removes
        // indices 4 and 3.
        while (tabs.getChildCount() > count) {
            tabs.removeViewAt(tabs.getChildCount() - 1);
        }
        // Clamps the selection when the data shrinks, e.g. currentItem 4 with count 3 becomes 2. A
        // count of 0 gives -1, meaning none selected.
        if (currentItem >= count) {
            currentItem = count - 1;
        }
        refreshSelection();
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        select(item, anim, false);
    }

    private void select(int item, boolean anim, boolean fromUser) {
        // An index out of range, or no adapter, is ignored and currentItem is unchanged.
        if (adapter == null || item < 0 || item >= adapter.getCount()) {
            return;
        }
        int pre = currentItem;
        currentItem = item;
        refreshSelection();
        scrollToTab(item, anim);
        if (fromUser && onItemSelectListener != null) {
            onItemSelectListener.onItemSelected(tabs.getChildAt(item), item, pre);
        }
    }

    private void refreshSelection() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == currentItem);
        }
    }

    private void scrollToTab(int item, boolean anim) {
        View tab = tabs.getChildAt(item);
        if (tab == null) {
            return;
        }
        // Centres the tab, e.g. tab left 300, width 100, view width 400 gives 300 + 50 - 200 =
        // 150.
        int target = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
        if (anim) {
            smoothScrollTo(target, 0);
        } else {
            scrollTo(target, 0);
        }
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.onItemSelectListener = listener;
    }

    @Override
    public OnItemSelectedListener getOnItemSelectListener() {
        return onItemSelectListener;
    }
}
