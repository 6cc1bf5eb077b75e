/*
 * Base type for a block's detail data. Its nested Gson deserializer picks a concrete subclass from
 * the keys the JSON object contains and delegates field mapping to the context.
 */
package com.huawei.common.base.model.course;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 内容详细数据实体
 */
public class BlockData implements Serializable {
    /**
     * 自定义内容反序列化器
     */
    public static class Deserializer implements JsonDeserializer<BlockData> {
        @Override
        public BlockData deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
            // Gson's getAsJsonObject throws IllegalStateException if the element is not a JSON
            // object.
            final JsonObject jsonObject = json.getAsJsonObject();
            // Keys are tested in this order and the first match wins. For example, an object with
            // both video_id and topic_id becomes VideoData, and both doc_id and doc_key lead to
            // PdfData.
            if (jsonObject.has("video_id") || jsonObject.has("transcripts") || jsonObject.has("video_url")) {
                return context.deserialize(jsonObject, VideoData.class);
            } else if (jsonObject.has("topic_id")) {
                return context.deserialize(jsonObject, DiscussionData.class);
            } else if (jsonObject.has("doc_id")) {
                return context.deserialize(jsonObject, PdfData.class);
            } else if (jsonObject.has("exam_id")) {
                return context.deserialize(jsonObject, ExamData.class);
            } else if (jsonObject.has("mobile_available")) {
                // mobile_available is tested before live_id, doc_key, mobile and case_id, so an
                // object carrying it becomes HtmlData even if any of those keys are also present.
                return context.deserialize(jsonObject, HtmlData.class);
            } else if (jsonObject.has("live_id")) {
                return context.deserialize(jsonObject, LiveData.class);
            } else if (jsonObject.has("doc_key")) {
                return context.deserialize(jsonObject, PdfData.class);
            } else if (jsonObject.has("mobile")) {
                return context.deserialize(jsonObject, HtmlZipData.class);
            } else if (jsonObject.has("case_id")) {
                return context.deserialize(jsonObject, CaseViewData.class);

            } else {
                // An object that matches no key yields an empty base BlockData instead of null or
                // an exception.
                return new BlockData();
            }
        }
    }
}
