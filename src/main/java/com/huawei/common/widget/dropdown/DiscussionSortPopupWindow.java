/*
 * A drop-down of three fixed thread sort orders. The constructor resolves their string resources
 * into the item list, which selects the first order. getItemName maps an index back to its label.
 */
package com.huawei.common.widget.dropdown;

import android.app.Activity;
import android.view.View;

import com.huawei.common.base.R;

import java.util.ArrayList;
import java.util.List;

public class DiscussionSortPopupWindow extends CommonDropDownPopupWindow {
    /**
     * The array order fixes the positions reported to the listener: 0 for last activity, 1 for
     * comment count, 2 for vote count.
     */
    private static final int[] DISCUSSION_SORT = {
        R.string.discussion_posts_thread_sort_last_activity_at,
        R.string.discussion_posts_thread_sort_comment_count,
        R.string.discussion_posts_thread_sort_vote_count
    };

    public DiscussionSortPopupWindow(Activity activity, View anchor,
            SimpleDropDownPopupWindow.OnItemSelectedListener listener) {
        super(activity, anchor, listener);
        List<String> items = new ArrayList<>();
        for (int res : DISCUSSION_SORT) {
            items.add((activity.getString(res)));
        }
        setItems(items);
    }

    public String getItemName(int index) {
        // Any index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return getMActivity().getResources().getString(DISCUSSION_SORT[index]);
    }
}
