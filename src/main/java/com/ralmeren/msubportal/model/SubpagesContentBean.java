/*
 * Gives the tab-pages JSON object a concrete map type keyed by its JSON keys. Its deserializer
 * hands each value to the Gson context.
 */
package com.ralmeren.msubportal.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SubpagesContentBean extends HashMap<String, SubportalTabPageBean> {
    /**
     * Copies the entries of the given map into this one.
     */
    public SubpagesContentBean(Map<String, SubportalTabPageBean> map){
        super(map);
    }

    public static class Deserializer implements JsonDeserializer<SubpagesContentBean> {
        @Override
        public SubpagesContentBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The anonymous TypeToken subclass keeps the generic Map type, so the context
            // deserializes each value as SubportalTabPageBean rather than as a raw map.
            Type w_type = new TypeToken<Map<String, SubportalTabPageBean>>(){}.getType();
            Map<String, SubportalTabPageBean> map = context.deserialize(json.getAsJsonObject(), w_type);
            return new SubpagesContentBean(map);
        }
    }
}
