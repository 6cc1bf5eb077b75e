/*
 * Payload for a learning-course click. It carries the entry type, the position and title of the
 * first-level item, a linker and an image URL, each filled through its own setter.
 */
package com.huawei.common.business.analytic.model;

public class LearningCourseEvent {
    /**
     * Two public string values that callers can use for the type field or wherever else they need
     * them.
     */
    public static final String LEARNING_ICON = "learning-icon";
    public static final String LEARNING_ICON_MORE_BUTTON = "learning-icon-more-button";
    private String type;
    /**
     * An int field starts at 0, so a position that was never set reads the same as position 0.
     */
    private int firstLevelPosition;
    private String firstLevelTitle;
    private String linker;
    private String imageUrl;

    public void setFirstLevelTitle(String firstLevelTitle) {
        this.firstLevelTitle = firstLevelTitle;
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

    public void setFirstLevelPosition(int firstLevelPosition) {
        this.firstLevelPosition = firstLevelPosition;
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
