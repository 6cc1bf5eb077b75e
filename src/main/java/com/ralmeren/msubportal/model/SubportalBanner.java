/*
 * Holds one banner of a subportal page: an id, the image URL read from banner_image_url and a
 * linker string, all set by Gson and exposed through plain accessors.
 */
package com.ralmeren.msubportal.model;

import com.google.gson.annotations.SerializedName;

public class SubportalBanner {
    private int id;
    @SerializedName("banner_image_url")
    private String bannerImageUrl;
    /**
     * Read from the JSON key "linker", since it has no SerializedName.
     */
    private String linker;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getLinker() {
        return linker;
    }

    public void setLinker(String linker) {
        this.linker = linker;
    }
}
