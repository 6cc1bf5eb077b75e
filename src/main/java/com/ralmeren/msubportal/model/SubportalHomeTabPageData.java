package com.ralmeren.msubportal.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The subportal home tab page (page-sync of the tab.IndexTabPage): the fixed recommendation blocks
 * and the free body blocks. Read by SubportalApi.getSubportalHomeTab, whose Gson registers the
 * ValueBean adapter. Missing lists read as empty.
 */
public class SubportalHomeTabPageData {
    private int id;
    private MetaBean meta;
    private String title;
    @SerializedName("title_en")
    private String titleEn;
    @SerializedName("recommended_courses")
    private List<RecommendedBean> recommendedCourses;
    @SerializedName("recommended_programs")
    private List<RecommendedBean> recommendedPrograms;
    @SerializedName("AI_recommended_courses")
    private List<RecommendedBean> aiRecommendedCourses;
    private List<RecommendedBean> body;

    public int getId() {
        return id;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public List<RecommendedBean> getRecommended_courses() {
        return recommendedCourses == null ? new ArrayList<>() : recommendedCourses;
    }

    public List<RecommendedBean> getRecommended_programs() {
        return recommendedPrograms == null ? new ArrayList<>() : recommendedPrograms;
    }

    public List<RecommendedBean> getAI_recommended_courses() {
        return aiRecommendedCourses == null ? new ArrayList<>() : aiRecommendedCourses;
    }

    public List<RecommendedBean> getBody() {
        return body == null ? new ArrayList<>() : body;
    }
}
