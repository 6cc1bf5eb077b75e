/*
 * Holds one course record from the catalog search-by-ids response and converts it into the shared
 * SearchResult model. The nested Deserializer builds it field by field. It copies only keys
 * present in the JSON and turns JSON null strings into empty strings, so absent keys leave Java
 * defaults (null or 0). Two getters derive their values: getLevelType falls back to content_type,
 * and getCardImageUrl passes the stored URL through UrlUtil.appendImageUrlHost.
 */
package com.ralmeren.msubportal.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.model.data.course.SearchResultData;
import com.ralmeren.utils.common.UrlUtil;

import java.io.Serializable;
import java.lang.reflect.Type;

public class CourseInfoBean implements Serializable {

    private String key;

    private String uuid;

    private String title; //课程标题

    private String start;

    private String startTime;

    private String end;

    private int duration; //课程总时长

    private int watch_mode;

    private String video_url;

    private String content_type; // 课程类型

    /**
     * When this is null or empty, getLevelType returns content_type instead.
     */
    private String levelType; // 为空时取content_type

    private String aggregation_key;

    private String cardImageUrl; //课程首图url

    /**
     * Copies identity, schedule and media fields, and also fills the live id and live name from
     * uuid and title. The level type goes through getLevelType, so its fallback applies. The card
     * image uses the raw field rather than getCardImageUrl, so no host is added here. duration,
     * startTime and aggregation_key are not copied.
     */
    public SearchResultData.SearchResult covertToSearchResultData(){
        SearchResultData.SearchResult result = new SearchResultData.SearchResult();
        result.setUuid(this.uuid);
        result.setKey(this.key);
        result.setTitle(this.title);
        result.setStart(this.start);
        result.setEnd(this.end);
        result.setWatch_mode(this.watch_mode);
        result.setCard_image_url(this.cardImageUrl);

        result.setLive_id(this.uuid);
        result.setLive_name(this.title);
        result.setLevel_type(getLevelType());
        result.setVideo_url(video_url);
        return result;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWatch_mode() {
        return watch_mode;
    }

    public void setWatch_mode(int watch_mode) {
        this.watch_mode = watch_mode;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    /**
     * Example: levelType "" with content_type "course" returns "course"; a non-empty levelType is
     * returned as is.
     */
    public String getLevelType() {
        if(EmptyHelper.isEmpty(levelType)){
            return content_type;
        }

        return levelType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    /**
     * Returns the stored value passed through UrlUtil.appendImageUrlHost, so this getter and the
     * field can differ.
     */
    public String getCardImageUrl() {
        return UrlUtil.appendImageUrlHost(cardImageUrl);
    }

    public void setAggregation_key(String aggregation_key) {
        this.aggregation_key = aggregation_key;
    }

    public String getAggregation_key() {
        return aggregation_key;
    }

    /**
     * 对服务器返回的不规范数据做兼容处理
     */
    public static class Deserializer implements JsonDeserializer<CourseInfoBean> {

        /**
         * 服务器返回字符串类型字段有可能为null，此处转为空字符串
         */
        private String getNullAsEmptyString(JsonElement jsonElement) {
            // A JSON null becomes ""; any other element is read with getAsString.
            return jsonElement.isJsonNull() ? "" : jsonElement.getAsString();
        }

        /**
         * 服务器返回布尔类型字段有可能为null，此处转为false
         */
        private boolean getNullAsEmptyBoolean(JsonElement jsonElement) {
            // A JSON null gives false; any other element is read with getAsBoolean.
            return !jsonElement.isJsonNull() && jsonElement.getAsBoolean();
        }

        @Override
        public CourseInfoBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object.
            JsonObject jsonObject = json.getAsJsonObject();
            CourseInfoBean resultBean = new CourseInfoBean();
            // has() checks only that the key is present: a key present with null stores "", while
            // a missing key leaves the field null.
            if (jsonObject.has("key")) {
                resultBean.setKey(getNullAsEmptyString(jsonObject.get("key")));
            }
            if (jsonObject.has("title")) {
                resultBean.setTitle(getNullAsEmptyString(jsonObject.get("title")));
            }
            if (jsonObject.has("uuid")) {
                resultBean.setUuid(getNullAsEmptyString(jsonObject.get("uuid")));
            }

            if (jsonObject.has("start_time")) {
                resultBean.setStartTime(getNullAsEmptyString(jsonObject.get("start_time")));
            }

            if (jsonObject.has("level_type")) {
                resultBean.setLevelType(getNullAsEmptyString(jsonObject.get("level_type")));
            }
            if (jsonObject.has("content_type")) {
                resultBean.setContent_type(getNullAsEmptyString(jsonObject.get("content_type")));
            }

            if (jsonObject.has("card_image_url")) {
                resultBean.setCardImageUrl(getNullAsEmptyString(jsonObject.get("card_image_url")));
            }

            if(jsonObject.has("start")){
                resultBean.setStart(getNullAsEmptyString(jsonObject.get("start")));
            }

            if(jsonObject.has("end")){
                resultBean.setEnd(getNullAsEmptyString(jsonObject.get("end")));
            }

            if(jsonObject.has("duration")){
                // duration and watch_mode skip the null helper, so a JSON null here reaches
                // getAsInt directly, and JsonNull throws UnsupportedOperationException there.
                resultBean.setDuration(jsonObject.get("duration").getAsInt());
            }

            if(jsonObject.has("watch_mode")){
                resultBean.setWatch_mode(jsonObject.get("watch_mode").getAsInt());
            }

            if(jsonObject.has("video_url")){
                resultBean.setVideo_url(getNullAsEmptyString(jsonObject.get("video_url")));
            }

            if(jsonObject.has("aggregation_key")){
                resultBean.setAggregation_key(getNullAsEmptyString(jsonObject.get("aggregation_key")));
            }
            return resultBean;
        }
    }
}
