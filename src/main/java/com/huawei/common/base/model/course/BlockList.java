/*
 * HashMap from string keys to BlockModel values. Its Gson deserializer reads the whole JSON object
 * as a Map<String, BlockModel> and copies it into a new BlockList.
 */
package com.huawei.common.base.model.course;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BlockList extends HashMap<String, BlockModel> {
    private static final long serialVersionUID = 1858751849725167708L;

    /**
     * 创建一个BlockList实例
     *
     * @param blockMap 大纲列表的原始数据
     */
    public BlockList(Map<String, BlockModel> blockMap) {
        // HashMap's copy constructor copies the entries into this map and throws
        // NullPointerException if blockMap is null.
        super(blockMap);
    }

    /**
     * 自定义大纲列表反序列化器
     */
    public static class Deserializer implements JsonDeserializer<BlockList> {
        @Override
        public BlockList deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
            // The anonymous TypeToken subclass keeps the generic map type at runtime, so values
            // are deserialized as BlockModel rather than as untyped maps.
            final Type type = new TypeToken<Map<String, BlockModel>>() {
            }.getType();
            final Map<String, BlockModel> blockModelMap = context.deserialize(json.getAsJsonObject(), type);
            return new BlockList(blockModelMap);
        }
    }
}
