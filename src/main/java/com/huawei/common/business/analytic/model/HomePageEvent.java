/*
 * Payload for a home-page click, holding the user id, first-level title and position, text, type,
 * link and image URL, each stored as given with no validation.
 */
package com.huawei.common.business.analytic.model;

public class HomePageEvent {

    private String user_id;
    private String firstLevelTitle;
    private String text;
    private String type;
    private String linker;
    private String imageUrl;
    /**
     * Boxed Integer, null until setFirstLevelPosition runs; getFirstLevelPosition unboxes it into
     * an int, so calling the getter first throws NullPointerException.
     */
    private Integer firstLevelPosition;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setFirstLevelTitle(String firstLevelTitle) {
        this.firstLevelTitle = firstLevelTitle;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFirstLevelPosition() {
        return firstLevelPosition;
    }

    public void setFirstLevelPosition(int firstLevelPositon) {
        this.firstLevelPosition = firstLevelPositon;
    }

    public String getLinker() {
        return linker;
    }

    public void setLinker(String linker) {
        this.linker = linker;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
