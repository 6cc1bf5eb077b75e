/*
 * Payload for a home-page search, holding the keyword, the language and the search type.
 */
package com.huawei.common.business.analytic.model;

public class HomePageSearchEvent {

    private String keyword;


    private String lang;

    /**
     * Search-type values for setType, which accepts any string and does not check it against
     * these.
     */
    public static final String ALL = "all";
    public static final String COURSE = "course";
    public static final String F2F = "f2f";
    public static final String EXAM = "exam";
    public static final String COMMUNITY = "community";
    public static final String KNOWLEDGE = "knowledge";
    public static final String LIVE = "live";


    /**
     * getType and setType read and write this field, so the accessor names do not match the field
     * name.
     */
    private String SearchType;

    public String getType() {
        return SearchType;
    }

    public void setType(String type) {
        SearchType = type;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
