/*
 * Payload for a click in a two-level course classification, holding titles and positions for both
 * levels plus the clicked text and link. Positions are primitive ints, so a position that is never
 * set stays 0 rather than null.
 */
package com.huawei.common.business.analytic.model;

public class CourseClassificationEvent {


    private int firstLevelPosition;

    private String firstLevelTitle;

    private String secondLevelTitle;

    private int secondLevelPosition;

    private String text;

    private String linker;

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

    public void setText(String text) {
        this.text = text;
    }

    public void setLinker(String linker) {
        this.linker = linker;
    }
}
