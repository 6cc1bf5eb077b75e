/*
 * Payload for a course-supermarket click, recording its type, first- and second-level titles and
 * positions, and the link.
 */
package com.huawei.common.business.analytic.model;

public class CourseSupermarketEvent {

    /**
     * Type values; CourseSupermarket sets IMAGE by default, and setType accepts any string.
     */
    public static final String  TEXT = "text";
    public static final String  IMAGE = "image";

    private String type;

    /**
     * Primitive positions default to 0 when never set, so an explicit 0 cannot be told apart from
     * an unset value.
     */
    private int firstLevelPosition;

    private String firstLevelTitle;

    private String secondLevelTitle;

    private int secondLevelPosition;


    private String linker;

    public void setType(String type) {
        this.type = type;
    }

    public void setFirstLevelPosition(int firstLevelPosition) {
        this.firstLevelPosition = firstLevelPosition;
    }

    public void setFirstLevelTitle(String firstLevelTitle) {
        this.firstLevelTitle = firstLevelTitle;
    }

    public void setSecondLevelTitle(String secondLevelTitle) {
        this.secondLevelTitle = secondLevelTitle;
    }

    public void setSecondLevelPosition(int secondLevelPosition) {
        this.secondLevelPosition = secondLevelPosition;
    }


    public void setLinker(String linker) {
        this.linker = linker;
    }
}
