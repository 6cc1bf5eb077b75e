/*
 * Gson model of a grade result, holding a summary object, pass cutoffs, a passed flag and a list
 * of per-courseware summaries, each read from the JSON key given by its annotation or its field
 * name.
 */
package com.ralmeren.mcourse.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @desc 是否通过成绩
 */
public class Grade {

    @SerializedName("grade_summary")
    private GradeSummary gradeSummary;

    /**
     * Unannotated, so the JSON key is literally "grade_cutoffs"; it stays null when the key is
     * absent.
     */
    private GradeCutoff grade_cutoffs;
    /**
     * An absent key leaves this false, which cannot be told apart from an explicit false.
     */
    private boolean passed;  // 是否通过
    @SerializedName("courseware_summary")
    private List<CourseWare_summary> coursewareSummary;  //成绩

    public void setGrade_cutoffs(GradeCutoff grade_cutoffs) {
        this.grade_cutoffs = grade_cutoffs;
    }

    public GradeCutoff getGrade_cutoffs() {
        return grade_cutoffs;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public List<CourseWare_summary> getCoursewareSummary() {
        return coursewareSummary;
    }

    public void setCoursewareSummary(List<CourseWare_summary> coursewareSummary) {
        this.coursewareSummary = coursewareSummary;
    }

    public GradeSummary getGradeSummary() {
        return gradeSummary;
    }

    public void setGradeSummary(GradeSummary gradeSummary) {
        this.gradeSummary = gradeSummary;
    }
}
