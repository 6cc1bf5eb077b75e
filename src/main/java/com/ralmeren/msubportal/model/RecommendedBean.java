package com.ralmeren.msubportal.model;

import java.io.Serializable;

/**
 * One block of the subportal home tab: a catalog of recommended courses or programs, or the AI
 * ranking switch. type names the block, value holds its catalog.
 */
public class RecommendedBean implements Serializable {
    public static final String TYPE_AI_RECOMMEND = "AI_recommended_courses";
    public static final String TYPE_RECOMMEND_COURSE = "recommended_courses";
    public static final String TYPE_RECOMMEND_PROGRAM = "recommended_programs";

    private String type;
    private String id;
    private ValueBean value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ValueBean getValue() {
        return value;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }
}
