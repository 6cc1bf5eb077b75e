/*
 * Flattens ClassificationData into one row list per category key for a recycler adapter. Each
 * level-one item becomes a TYPE_TITLE row, followed by its children as TYPE_CONTENT rows, unless
 * deeper is false and the key matches isDepartment or isLearn. Keys matched by isCourseType,
 * isElite or isLanguage are left out entirely. keys records the order in which categories are
 * first met, and map holds their rows.
 */
package com.huawei.common.business.home.classfication.model;

import com.huawei.common.business.home.classfication.adapter.ClassificationItemAdapter;
import com.huawei.common.business.home.classfication.utils.ClassificationDataUtils;
import com.huawei.common.utils.EmptyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassificationRecyclerData {

    private Map<String, List<Item>> map;

    private List<String> keys;

    /**
     * Passes deeper as true, so every key that is kept gets its child rows.
     */
    public ClassificationRecyclerData(ClassificationData data) {
        this(data, true);
    }

    public ClassificationRecyclerData(ClassificationData data, boolean deeper) {
        // With null data or no fields the constructor returns early, and both map and keys stay
        // null, not empty.
        if (data == null) {
            return;
        }
        List<ClassificationData.ClassificationMap> infos = data.getFields();
        if(EmptyHelper.isEmpty(infos)){
            return;
        }

        map = new HashMap<>();
        keys = new ArrayList<>();

        for (ClassificationData.ClassificationMap eachMap : infos) {
            if (eachMap == null || eachMap.size() <= 0) {
                continue;
            }
            // Order within one map follows HashMap iteration, which is unspecified, so keys from a
            // single map may come out in any order.
            for (String key : eachMap.keySet()) {
                List<ClassificationData.ClassificationItem> list = eachMap.get(key);
                if (EmptyHelper.isEmpty(list) || ClassificationDataUtils.isCourseType(key)
                        || ClassificationDataUtils.isElite(key) || ClassificationDataUtils.isLanguage(key)) {
                    continue;
                }

                // A key found again in a later map is appended to keys a second time, and its rows
                // are replaced by a fresh list.
                keys.add(key);
                map.put(key, new ArrayList<>());

                // 使用 for each ,并使用index作为第二级的position
                int index = 0;
                for (ClassificationData.ClassificationItem item : list) {
                    // index counts from 1 and advances before the null check, so null entries
                    // still use up a position: [A, null, B] gives A position 1 and B position 3.
                    index++;

                    if(item == null){
                        continue;
                    }
                    // The raw text is used, not getText(), so "zh" stays "zh" as the row's
                    // second-level title.
                    String secondPosTitle = item.text;
                    // items is the list just stored in map for this key, so adding to it fills map
                    // directly.
                    List<Item> items = map.get(key);

                    // 添加一级数据
                    items.add(new Item(item, ClassificationItemAdapter.TYPE_TITLE, index, secondPosTitle));

                    // 是否要添加二级数据
                    if (deeper || (!ClassificationDataUtils.isDepartment(key) && !ClassificationDataUtils.isLearn(key))) {
                        // 添加二级数据
                        if (EmptyHelper.isNotEmpty(item.getSub_list())) {
                            for (ClassificationData.ClassificationItem subItem : item.getSub_list()) {
                                // Each TYPE_CONTENT child follows its parent directly and shares the
                                // parent's position and title.
                                items.add(new Item(subItem, ClassificationItemAdapter.TYPE_CONTENT, index, secondPosTitle));
                            }
                        }
                    }
                }
            }
        }

    }

    public Map<String, List<Item>> getMap() {
        return map;
    }

    public void setMap(Map<String, List<Item>> map) {
        this.map = map;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    /**
     * Copies the fields of a ClassificationItem and adds a row type plus the position and title of
     * the level-one item the row belongs to.
     */
    public static class Item extends ClassificationData.ClassificationItem {

        private int secondLevelPosition;
        private String secondLevelTitle;
        private int type;


        /**
         * The sub_list reference is shared with the source item, not copied; with this constructor
         * secondLevelPosition stays 0 and secondLevelTitle stays null.
         */
        public Item(ClassificationData.ClassificationItem item, int type) {
            this.type = type;
            this.count = item.count;
            this.text = item.text;
            this.sub_list = item.sub_list;
            this.narrow_url = item.narrow_url;
        }

        public Item(ClassificationData.ClassificationItem item, int type, int secondLevelPosition, String secondLevelTitle) {
            this(item, type);
            this.secondLevelTitle = secondLevelTitle;
            this.secondLevelPosition = secondLevelPosition;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getSecondLevelPosition() {
            return secondLevelPosition;
        }

        public void setSecondLevelPosition(int secondLevelPosition) {
            this.secondLevelPosition = secondLevelPosition;
        }

        public String getSecondLevelTitle() {
            return secondLevelTitle;
        }

        public void setSecondLevelTitle(String secondLevelTitle) {
            this.secondLevelTitle = secondLevelTitle;
        }
    }

}
