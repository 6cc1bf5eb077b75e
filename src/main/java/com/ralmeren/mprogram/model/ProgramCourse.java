/*
 * Holds one course of a program as Gson reads it: key, title, level type, an image URL and an
 * Image object, the list of classes, and a hidden flag, alongside the chosen class. The whole
 * object, classes included, is Serializable; Image and CourseRun implement Serializable so that
 * serializing a filled course does not fail.
 */
package com.ralmeren.mprogram.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A course of a program with its classes (course runs). selectedClass is the enrolled class the
 * program screen picked for it, or null.
 */
public class ProgramCourse implements Serializable {
    private String key;
    private String title;
    @SerializedName("level_type")
    private String levelType;
    @SerializedName("course_image_url")
    private String courseImageUrl;
    /**
     * This is a second image source next to courseImageUrl. Each may be null independently of the
     * other, so a reader has to check both.
     */
    private Image image;
    /**
     * If course_runs is missing from the JSON, this list stays null rather than empty, because no
     * default is set here, unlike the results list of ProgramPage.
     */
    @SerializedName("course_runs")
    private List<CourseRun> courseRuns;
    /**
     * With no SerializedName, the JSON key must be exactly hidden. A missing key leaves the value
     * false.
     */
    private boolean hidden;
    /**
     * This field also has no SerializedName, so Gson maps it under the key selectedClass in both
     * directions. With Gson's default settings, a null value is left out when the object is
     * written.
     */
    private CourseRun selectedClass;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLevelType() {
        return levelType;
    }

    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    public String getCourseImageUrl() {
        return courseImageUrl;
    }

    public void setCourseImageUrl(String courseImageUrl) {
        this.courseImageUrl = courseImageUrl;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public List<CourseRun> getCourseRuns() {
        return courseRuns;
    }

    public void setCourseRuns(List<CourseRun> courseRuns) {
        this.courseRuns = courseRuns;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public CourseRun getSelectedClass() {
        return selectedClass;
    }

    public void setSelectedClass(CourseRun selectedClass) {
        this.selectedClass = selectedClass;
    }

    /**
     * Serializable so that serializing a ProgramCourse with an image does not fail on this nested
     * object.
     */
    public static class Image implements Serializable {
        private String src;

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }
    }
}
