/*
 * Models classification filter data for Gson: a list of maps from category key to items. Each item
 * carries display text, a narrowing URL, a count and optional children.
 * ClassificationMap.Deserializer lets Gson build the HashMap subclass from a JSON object.
 */
package com.huawei.common.business.home.classfication.model;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassificationData {

    private List<ClassificationMap> fields;

    public ClassificationData(List<ClassificationMap> fields) {
        this.fields = fields;
    }

    public List<ClassificationMap> getFields() {
        return fields;
    }

    public void setFields(List<ClassificationMap> fields) {
        this.fields = fields;
    }

    /**
     * Fields are package-private, so ClassificationRecyclerData.Item in the same package copies
     * them directly.
     */
    public static class ClassificationItem implements Comparable<ClassificationItem>{

        String text;
        String narrow_url;
        int count;
        List<ClassificationItem> sub_list;

        public ClassificationItem() {
        }

        public ClassificationItem(String text) {
            this.text = text;
        }

        public String getText() {
            // Only the exact codes "zh" and "en" get display names; any other text, null included,
            // is returned unchanged.
            if (TextUtils.equals(text, "zh")) {
                return "中文";
            } else if (TextUtils.equals(text, "en")) {
                return "English";
            } else {
                return text;
            }
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getNarrow_url() {
            return narrow_url;
        }

        public void setNarrow_url(String narrow_url) {
            this.narrow_url = narrow_url;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ClassificationItem> getSub_list() {
            return sub_list;
        }

        public void setSub_list(List<ClassificationItem> sub_list) {
            this.sub_list = sub_list;
        }

        @Override
        public int compareTo(ClassificationItem item) {
            // Orders by descending count: for counts 3 and 5 this returns 5 - 3 = 2, so the item
            // with 3 sorts after the one with 5.
            return item.count - this.count;
        }
    }

    public static class ClassificationMap extends HashMap<String, List<ClassificationItem>> {

        /**
         * The package-private constructor copies the given map's entries, so code outside this
         * package cannot call it directly.
         */
        ClassificationMap(Map<String, List<ClassificationItem>> map) {
            super(map);
        }

        public static class Deserializer implements JsonDeserializer<ClassificationMap> {
            @Override
            public ClassificationMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

                // The anonymous TypeToken subclass keeps the generic Map type at run time, so the
                // context builds ClassificationItem lists rather than raw maps.
                Type type = new TypeToken<Map<String, List<ClassificationItem>>>() {
                }.getType();
                // getAsJsonObject throws if the element is not a JSON object.
                Map<String, List<ClassificationItem>> map = context.deserialize(json.getAsJsonObject(), type);
                return new ClassificationMap(map);
            }
        }
    }

}
