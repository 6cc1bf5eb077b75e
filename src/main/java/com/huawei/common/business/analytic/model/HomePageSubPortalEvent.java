/*
 * Payload for a home-page sub-portal click, holding the click type, the position and the link.
 */
package com.huawei.common.business.analytic.model;

public class HomePageSubPortalEvent {

    /**
     * Type values separating an icon click from a view-all button click; setType accepts any
     * string.
     */
    public static final String  ICON_SUBPORTAL = "icon-subportal";
    public static final String  VIEW_ALL_BUTTON_SUBPORTAL = "view-all-button-subportal";

    private String type;

    /**
     * Primitive int, so a position that is never set reads as 0.
     */
    private int firstLevelPosition;

    private String linker;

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
}
