/*
 * Turns a list of category keys into tabs, one per key in input order, pairing each key with an
 * icon. Four recognized categories get fixed gray icons. Any other key takes the next icon from a
 * five-entry rotation.
 */
package com.huawei.common.business.home.classfication.utils;

import com.huawei.common.base.R;
import com.huawei.common.business.home.classfication.model.ClassificationTab;

import java.util.ArrayList;
import java.util.List;

public class ClassificationTabsBuilder {

    private static final int ICON_DEPT = R.drawable.ic_department_gray;
    private static final int ICON_ELITE = R.drawable.ic_eliteteams_gray;
    private static final int ICON_LEARN = R.drawable.ic_learning_gray;
    private static final int ICON_COMMON = R.drawable.ic_commomskills_gray;

    private static final int[] ICONS = {
            R.drawable.ic_tab_ext1,
            R.drawable.ic_tab_ext2,
            R.drawable.ic_tab_ext3,
            R.drawable.ic_tab_ext4,
            R.drawable.ic_tab_ext5
    };

    /**
     * Returns null for null input and an empty list for empty input.
     */
    public static List<ClassificationTab> build(List<String> keys) {
        if (keys == null) {
            return null;
        }

        List<ClassificationTab> tabs = new ArrayList<>();
        int icon;
        int extIconIndex = 0;
        final int extIconSize = ICONS.length;
        for (String key: keys) {
            // A key in none of the four lists falls through to the rotation, and so does a null
            // key, because every predicate rejects null.
            if (ClassificationDataUtils.isDepartment(key)) {
                icon = ICON_DEPT;
            } else if (ClassificationDataUtils.isElite(key)) {
                icon = ICON_ELITE;
            } else if (ClassificationDataUtils.isLearn(key)) {
                icon = ICON_LEARN;
            } else if (ClassificationDataUtils.isCommon(key)) {
                icon = ICON_COMMON;
            } else {
                // Only unrecognized keys advance the counter, and the modulo wraps it. The indexes
                // run 0,1,2,3,4,0, so the sixth unrecognized key reuses the first extension icon.
                icon = ICONS[extIconIndex++];
                extIconIndex %= extIconSize;
            }
            tabs.add(new ClassificationTab(key, icon));
        }
        return tabs;
    }
}
