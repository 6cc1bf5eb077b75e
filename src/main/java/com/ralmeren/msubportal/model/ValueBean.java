/*
 * Holds one course catalog entry, with English and Chinese names, a hidden flag, a show flag and
 * an optional course list, and builds it from JSON through the nested Deserializer. The
 * Deserializer reads each known key only when it is present and leaves absent fields at their
 * defaults. It builds the course list from a JSON array that arrives as a string, and fills that
 * list only when the entry is not hidden.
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
import com.huawei.common.utils.EmptyHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ValueBean implements Serializable {
    private String catalog_name_en;
    private String catalog_name_zh;
    public boolean hidden;
    /**
     * Stays null when the entry is hidden, when selected_courses is absent or empty, or when the
     * bean comes from the default constructor.
     */
    public List<CourseInfoBean> courseInfoBeans;
    private boolean showFlag;
    public List<CourseInfoBean> getCourseInfoBeans() {
        return courseInfoBeans;
    }

    public void setCourseInfoBeans(List<CourseInfoBean> courseInfoBeans) {
        this.courseInfoBeans = courseInfoBeans;
    }

    public String getCatalog_name_en() {
        return catalog_name_en;
    }

    public void setCatalog_name_en(String catalog_name_en) {
        this.catalog_name_en = catalog_name_en;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getCatalog_name_zh() {
        return catalog_name_zh;
    }

    public void setCatalog_name_zh(String catalog_name_zh) {
        this.catalog_name_zh = catalog_name_zh;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public boolean isShowFlag() {
        return showFlag;
    }

    public static class Deserializer implements JsonDeserializer<ValueBean> {
        @Override
        public ValueBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Any non-object element, such as a JSON null or array, yields a bean with every field
            // at its default instead of failing.
            if (!json.isJsonObject()) {
                return new ValueBean();
            }
            JsonObject jsonObject = json.getAsJsonObject();
            ValueBean bean = new ValueBean();
            if (jsonObject.has("catalog_name_en")) {
                bean.catalog_name_en = jsonObject.get("catalog_name_en").getAsString();
            }
            if (jsonObject.has("catalog_name_zh")) {
                bean.catalog_name_zh = jsonObject.get("catalog_name_zh").getAsString();
            }
            if (jsonObject.has("hidden")) {
                bean.hidden = jsonObject.get("hidden").getAsBoolean();
            }
            //是否显示字段
            if (jsonObject.has("showFlag")) {
                bean.showFlag = jsonObject.get("showFlag").getAsBoolean();
            }
            // hidden is read above, so a hidden entry skips course parsing; keys are looked up by
            // name, so this holds whatever order they have in the JSON.
            if (jsonObject.has("selected_courses")&&!bean.hidden) {
                String value = jsonObject.get("selected_courses").getAsString();
                if(EmptyHelper.isNotEmpty(value)) {
                    // Strips every backslash-quote pair from the text, so a\"b becomes ab, before
                    // it is parsed as a JSON array.
                    value = value.replace("\\\"", "");
                    JsonArray jsonArray = new JsonParser().parse(value).getAsJsonArray();
                    bean.courseInfoBeans = new ArrayList<>();
                    // Each array element is parsed by a separate Gson that has CourseInfoBean's
                    // own Deserializer, not by the context passed in.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(CourseInfoBean.class, new CourseInfoBean.Deserializer())
                            .create();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        bean.courseInfoBeans.add(gson.fromJson(jsonArray.get(i), CourseInfoBean.class));
                    }
                }
            }
            return bean;
        }

    }
}
