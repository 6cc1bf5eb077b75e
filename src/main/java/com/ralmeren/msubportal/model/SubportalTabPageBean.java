package com.ralmeren.msubportal.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One tab page of a subportal (an entry of tabpages_content). tabpage_type tells the page kind:
 * the home tab (tab.IndexTabPage), a courses tab (tab.CoursesTabPage) or a discussion tab
 * (tab.DiscussionTabPage); url is the page's API url, whose last number is the page id.
 */
public class SubportalTabPageBean implements Serializable {
    public static final String TYPE_INDEX = "tab.IndexTabPage";
    public static final String TYPE_COURSES = "tab.CoursesTabPage";
    public static final String TYPE_DISCUSSION = "tab.DiscussionTabPage";

    private int id;
    private String title;
    private String title_en;
    private String tabpage_type;
    private boolean hide_tab;
    private int sort_order;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getTabpage_type() {
        return tabpage_type;
    }

    public void setTabpage_type(String tabpage_type) {
        this.tabpage_type = tabpage_type;
    }

    public boolean isHide_tab() {
        return hide_tab;
    }

    public void setHide_tab(boolean hide_tab) {
        this.hide_tab = hide_tab;
    }

    public int getSort_order() {
        return sort_order;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only course and discussion tabs open in the app; other tab kinds are for the web.
     */
    public boolean isSupportType() {
        return TextUtils.equals(tabpage_type, TYPE_COURSES) || TextUtils.equals(tabpage_type, TYPE_DISCUSSION);
    }
}
