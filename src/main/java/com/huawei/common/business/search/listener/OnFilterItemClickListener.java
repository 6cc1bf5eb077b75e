/*
 * Callback for taps on a filter list row, receiving the adapter position and the item at that
 * position.
 */
package com.huawei.common.business.search.listener;

import com.huawei.common.business.home.classfication.model.ClassificationData;

public interface OnFilterItemClickListener {

    void onFilterItemClicked(int pos, ClassificationData.ClassificationItem item);
}
