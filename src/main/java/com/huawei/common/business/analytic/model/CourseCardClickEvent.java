/*
 * Payload of a course-card click, filled field by field through setters with the card's title,
 * URL, course key, source, sub-portal, tab, page type, program, content type and language details.
 * Most fields have only a setter; getters exist for position, language, time and catalog name. No
 * setter validates its argument, so empty or null strings are stored as given.
 */
package com.huawei.common.business.analytic.model;

public class CourseCardClickEvent {
    /**
     * Preset source strings for the homepage hottest and newest lists; no setter here restricts
     * its argument to them.
     */
    public static final String HOT = "homepage-hotest";
    public static final String NEW = "homepage-newest";

    private String card_title;

    private String card_url;

    private String course_key;

    private String from;


    private String subportal;

    private String subportal_slug;

    private String subportal_id;

    private String tab_name;

    private String tabpage_type;

    private String tab_id;

    private String tab_slug;

    private String page_type;

    /**
     * Boxed so it stays null until set; getFirstLevelPosition unboxes it into an int, so
     * setFirstLevelPosition must run first or the getter throws NullPointerException.
     */
    private Integer firstLevelPosition;

    private String program_uuid;

    private String program_title;

    private String content_type;

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getFirstLevelPosition() {
        return firstLevelPosition;
    }

    public void setFirstLevelPosition(int firstLevelPosition) {
        this.firstLevelPosition = firstLevelPosition;
    }

    private String lang;

    public void setCard_title(String card_title) {
        this.card_title = card_title;
    }

    public void setCard_url(String card_url) {
        this.card_url = card_url;
    }

    public void setCourse_key(String course_key) {
        this.course_key = course_key;
    }


    public void setSubportal(String subportal) {
        this.subportal = subportal;
    }

    public void setSubportal_id(String subportal_id) {
        this.subportal_id = subportal_id;
    }

    public void setSubportal_slug(String subportal_slug) {
        this.subportal_slug = subportal_slug;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }

    public void setTabpage_type(String tabpage_type) {
        this.tabpage_type = tabpage_type;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public void setTab_slug(String tab_slug) {
        this.tab_slug = tab_slug;
    }

    public void setProgram_uuid(String program_uuid) {
        this.program_uuid = program_uuid;
    }

    public void setProgram_title(String program_title) {
        this.program_title = program_title;
    }


    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    private String time;

    public void setCatalog_name(String catalog_name) {
        this.catalog_name = catalog_name;
    }

    public String getCatalog_name() {
        return catalog_name;
    }

    private String catalog_name;
}
