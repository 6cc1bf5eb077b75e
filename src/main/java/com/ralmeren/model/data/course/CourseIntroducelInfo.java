package com.ralmeren.model.data.course;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A course's introduction: title, status, domain and its classes (course runs). classId is the
 * class the screen chose, not part of the portal's answer.
 */
public class CourseIntroducelInfo {

    private String title;

    private String status;

    private String domain_name;

    @SerializedName("course_runs")
    private List<ClassDetail> courseRuns;

    private transient String classId;

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getDomain_name() {
        return domain_name;
    }

    public List<ClassDetail> getCourseRuns() {
        return courseRuns;
    }

    public void setCourseRuns(List<ClassDetail> courseRuns) {
        this.courseRuns = courseRuns;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * True when the user is enrolled in one of the classes.
     */
    public boolean hasClassEnrolled() {
        if (courseRuns != null) {
            for (ClassDetail courseRun : courseRuns) {
                if (courseRun != null && courseRun.is_active) {
                    return true;
                }
            }
        }
        return false;
    }
}
