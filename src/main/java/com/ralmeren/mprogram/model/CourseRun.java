/*
 * Describes one class of a program course: its key and title, its start and end, and its
 * enrollment window, all kept as the strings received, plus two flags. No date parsing happens
 * here.
 */
package com.ralmeren.mprogram.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One class (course run) of a program course. Dates are the catalogue's UTC strings; is_enrolled
 * is marked from the user's enrollments after the program loads.
 */
public class CourseRun implements Serializable {
    private String key;
    private String title;
    private String start;
    private String end;
    /**
     * Gson maps the JSON names enrollment_start and enrollment_end onto these camelCase fields.
     * start and end need no mapping because their names already match.
     */
    @SerializedName("enrollment_start")
    private String enrollmentStart;
    @SerializedName("enrollment_end")
    private String enrollmentEnd;
    /**
     * With no SerializedName, the field name itself is the JSON key, which is why the getter is
     * named isIs_enrolled. Renaming the field would change what Gson reads and writes.
     */
    private boolean is_enrolled;
    /**
     * This field is public and has no accessor, so code reads and sets it directly. Gson maps it
     * under its own name.
     */
    public boolean mobile_available;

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

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getEnrollmentStart() {
        return enrollmentStart;
    }

    public void setEnrollmentStart(String enrollmentStart) {
        this.enrollmentStart = enrollmentStart;
    }

    public String getEnrollmentEnd() {
        return enrollmentEnd;
    }

    public void setEnrollmentEnd(String enrollmentEnd) {
        this.enrollmentEnd = enrollmentEnd;
    }

    public boolean isIs_enrolled() {
        return is_enrolled;
    }

    public void setIs_enrolled(boolean is_enrolled) {
        this.is_enrolled = is_enrolled;
    }
}
