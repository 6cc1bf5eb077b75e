package com.ralmeren.mprogram.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's enrollment in one class, as enrollments_info returns it.
 */
public class ClassEnrollment {
    @SerializedName("class_detail")
    private ClassEnrollmentDetail classDetail;
    @SerializedName("is_active")
    private boolean isActive;

    public ClassEnrollmentDetail getClassDetail() {
        return classDetail;
    }

    public boolean isActive() {
        return isActive;
    }
}
