/*
 * Target type for the page-sync response parsed in SubportalApi.getSubportalCourseTab. It holds a
 * tab's id, meta, title and title_en, a hide flag and its course lists, with snake_case keys
 * mapped through SerializedName.
 */
package com.ralmeren.msubportal.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubportalCourseTabPageData {
    private int id;
    private MetaBean meta;
    private String title;
    @SerializedName("title_en")
    private String titleEn;
    /**
     * If hide_tab is absent from the JSON, this stays false.
     */
    @SerializedName("hide_tab")
    private boolean hideTab;
    /**
     * Elements are CoursesListsBean; the Gson used for this type registers the ValueBeanX and
     * ValueBean deserializers for nested values.
     */
    @SerializedName("courses_list")
    private List<CoursesListsBean> coursesList;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setHideTab(boolean hideTab) {
        this.hideTab = hideTab;
    }

    public boolean getHideTab() {
        return hideTab;
    }

    public void setCoursesList(List<CoursesListsBean> coursesList) {
        this.coursesList = coursesList;
    }

    public List<CoursesListsBean> getCoursesList() {
        return coursesList;
    }
}
