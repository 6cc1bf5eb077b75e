/*
 * Holds a catalog entry that may contain subcatalogs, and its nested Deserializer flattens the
 * courses of the visible subcatalogs into one course list. The Deserializer reads the names and
 * the hidden flag first, and a hidden entry keeps both lists null. For a visible entry it
 * deserializes the subcatalog entries through the calling context, prunes those that are null,
 * have no value or whose value is hidden, and gathers the remaining courses. Only when nothing was
 * gathered does it fall back to the selected_courses string, parsed the same way as in ValueBean.
 */
package com.ralmeren.msubportal.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.huawei.common.utils.EmptyHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ValueBeanX implements Serializable {
    /**
     * These names match the JSON keys for reflective Gson use; the nested Deserializer reads the
     * keys itself and does not use them.
     */
    @SerializedName("catalog_name_en")
    private String catalogNameEn;
    @SerializedName("catalog_name_zh")
    private String catalogNameZh;

    @SerializedName("selected_courses")
    private List<CourseInfoBean> courseInfoBeans;
    /**
     * After deserialization this holds only the entries that survived pruning, so callers see no
     * null or hidden subcatalogs.
     */
    private List<SubcatalogBean> subcatalog;
    private boolean hidden;

    public List<SubcatalogBean> getSubcatalog() {
        return subcatalog;
    }

    public void setSubcatalog(List<SubcatalogBean> subcatalog) {
        this.subcatalog = subcatalog;
    }

    public List<CourseInfoBean> getCourseInfoBeans() {
        return courseInfoBeans;
    }

    public void setCourseInfoBeans(List<CourseInfoBean> courseInfoBeans) {
        this.courseInfoBeans = courseInfoBeans;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean getHidden() {
        return this.hidden;
    }

    public void setCatalogNameZh(String catalogNameZh) {
        this.catalogNameZh = catalogNameZh;
    }

    public String getCatalogNameZh() {
        return catalogNameZh;
    }

    public void setCatalogNameEn(String catalogNameEn) {
        this.catalogNameEn = catalogNameEn;
    }

    public String getCatalogNameEn() {
        return catalogNameEn;
    }

    public static class Deserializer implements JsonDeserializer<ValueBeanX> {
        @Override
        public ValueBeanX deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            ValueBeanX bean = new ValueBeanX();
            if (jsonObject.has("catalog_name_en")) {
                bean.catalogNameEn = jsonObject.get("catalog_name_en").getAsString();
            }
            if (jsonObject.has("catalog_name_zh")) {
                bean.catalogNameZh = jsonObject.get("catalog_name_zh").getAsString();
            }
            if (jsonObject.has("hidden")) {
                bean.hidden = jsonObject.get("hidden").getAsBoolean();
            }
            // This check must come after reading hidden; for a hidden entry both subcatalog and
            // courseInfoBeans stay null.
            if (!bean.hidden) {
                if (jsonObject.has("subcatalog")) {
                    JsonArray jsonArray = jsonObject.get("subcatalog").getAsJsonArray();
                    bean.subcatalog = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Delegating to the context means SubcatalogBean is deserialized by
                        // whatever adapters the calling Gson has registered.
                        SubcatalogBean subcatalogBean = context.deserialize(jsonArray.get(i), SubcatalogBean.class);
                        bean.subcatalog.add(subcatalogBean);
                    }
                }
                List<CourseInfoBean> subCourses = new ArrayList<>();
                if (EmptyHelper.isNotEmpty(bean.subcatalog)) {
                    // An explicit Iterator is used because removing from the list inside a
                    // for-each loop would throw ConcurrentModificationException.
                    Iterator<SubcatalogBean> items = bean.subcatalog.iterator();
                    while (items.hasNext()) {
                        SubcatalogBean subcatalogBean = items.next();
                        if (subcatalogBean == null || subcatalogBean.getValue() == null) {
                            items.remove();
                            continue;
                        }
                        if (subcatalogBean.getValue().hidden) {
                            items.remove();
                            continue;
                        }
                        List<CourseInfoBean> courseInfoBeans = subcatalogBean.getValue().getCourseInfoBeans();
                        if (EmptyHelper.isNotEmpty(courseInfoBeans)) {
                            subCourses.addAll(courseInfoBeans);
                        }

                    }
                }
                // Example: with one hidden subcatalog of three courses and one visible subcatalog
                // of two, the list holds those two and selected_courses is ignored; if the visible
                // ones hold no courses, selected_courses is used instead.
                if (EmptyHelper.isNotEmpty(subCourses)) {
                    bean.courseInfoBeans = subCourses;
                } else if (jsonObject.has("selected_courses")) {
                    String value = jsonObject.get("selected_courses").getAsString();
                    if(EmptyHelper.isNotEmpty(value)) {
                        // As in ValueBean, every backslash-quote pair is removed before parsing,
                        // and each element goes through CourseInfoBean's Deserializer in a fresh
                        // Gson.
                        value = value.replace("\\\"", "");
                        JsonArray jsonArray = new JsonParser().parse(value).getAsJsonArray();
                        bean.courseInfoBeans = new ArrayList<>();
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(CourseInfoBean.class, new CourseInfoBean.Deserializer())
                                .create();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            bean.courseInfoBeans.add(gson.fromJson(jsonArray.get(i), CourseInfoBean.class));
                        }
                    }
                }

            }

            return bean;
        }

    }
}
