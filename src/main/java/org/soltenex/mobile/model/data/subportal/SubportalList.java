package org.soltenex.mobile.model.data.subportal;

import com.google.gson.annotations.SerializedName;

/**
 * One sub-portal as the home page lists it: its page id, Chinese and English titles and logo.
 * Plain getters and setters, so fastjson writes and reads it back by the same names when the list
 * travels to SubPortalListActivity as JSON.
 */
public class SubportalList {

    @SerializedName("id")
    private int pageId;
    @SerializedName("title")
    private String subportalTitle;
    @SerializedName("title_en")
    private String subportalTitleEn;
    @SerializedName("logo_image_url")
    private String logoImageUrl;

    public SubportalList() {
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getSubportalTitle() {
        return subportalTitle;
    }

    public void setSubportalTitle(String subportalTitle) {
        this.subportalTitle = subportalTitle;
    }

    public String getSubportalTitleEn() {
        return subportalTitleEn;
    }

    public void setSubportalTitleEn(String subportalTitleEn) {
        this.subportalTitleEn = subportalTitleEn;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public void setLogoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }
}
