/*
 * Holds a page's metadata from the subportal API: a type string, detail and HTML URLs read from
 * snake_case JSON keys, and a public slug field read directly.
 */
package com.ralmeren.msubportal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetaBean implements Serializable {
    /**
     * Type value that marks an index tab page; compare it with getType().
     */
    public static final String TYPE_INDEX_TAB_PAGE = "tab.IndexTabPage";

    private String type;
    @SerializedName("detail_url")
    private String detailUrl;
    @SerializedName("html_url")
    private String htmlUrl;
    public String slug;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }
}
