/*
 * Sorts, in place, every item list held in each classification map, using the items' own
 * compareTo. It then descends into each item's sub-list, so every level of the tree ends up
 * sorted. Null or empty maps, lists and items are skipped.
 */
package com.huawei.common.business.home.classfication.utils;

import com.huawei.common.business.home.classfication.model.ClassificationData;
import com.huawei.common.utils.EmptyHelper;

import java.util.Collections;
import java.util.List;

public class SortUtils {

    /**
     * 对各分类下的条目集合递归排序
     */
    public static void sortClassificationMap(List<ClassificationData.ClassificationMap> maps) {
        if (EmptyHelper.isNotEmpty(maps)) {
            for (ClassificationData.ClassificationMap map : maps) {
                if (map != null && map.size() > 0) {
                    for (String key : map.keySet()) {
                        sortClassificationItem(map.get(key));
                    }
                }
            }
        }
    }

    private static void sortClassificationItem(List<ClassificationData.ClassificationItem> items) {
        if (EmptyHelper.isNotEmpty(items)) {
            // Sorting the parent before its children is not required, because each level's order
            // is independent of the others.
            Collections.sort(items);
            for (ClassificationData.ClassificationItem item : items) {
                if (item != null) {
                    sortClassificationItem(item.getSub_list());
                }
            }
        }
    }
}
