package org.soltenex.mobile.model.data.search;

import com.google.gson.annotations.SerializedName;

/**
 * One type-ahead match: programs open by uuid, every other level type by key.
 */
public class TypeHeadCourse {

    private String uuid;
    private String key;
    private String title;
    @SerializedName("level_type")
    private String levelType;

    public String getUuid() {
        return uuid;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getLevelType() {
        return levelType;
    }
}
