package com.ralmeren.mprogram.model;

import com.google.gson.annotations.SerializedName;

/**
 * The class an enrollment is for.
 */
public class ClassEnrollmentDetail {
    @SerializedName("course_id")
    private String courseId;

    public String getCourseId() {
        return courseId;
    }
}
