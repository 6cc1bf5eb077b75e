/*
 * Gson-mapped model of a program's details: the @SerializedName fields take snake_case JSON keys
 * and the rest map by field name, including aggregate_courses. Most members are plain accessors.
 * getHighlightTitle turns a search highlight into styled text, and getCourses prefers
 * aggregate_courses over courses and drops hidden entries. offline always reports false.
 */
package com.ralmeren.mprogram.model;

import android.text.Html;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.utils.EmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class ProgramDetailInfo {
    private String uuid;
    private String title;

    private boolean hidden;

    /**
     * When non-empty, aggregate_courses wins over courses in getCourses, so courses is only read
     * when aggregate_courses is null or empty.
     */
    private List<ProgramCourse> aggregate_courses;
    private List<ProgramCourse> courses;

    @SerializedName("card_image")
    private CardImage cardImage;

    @SerializedName("card_image_url")
    private String cardImageUrl;

    private String overview;
    private String highlight;
    private String status;
    private int domain;

    /**
     * Gson builds the object through the no-arg constructor, so a missing numeric key leaves its
     * field at 0 and a missing hidden leaves false.
     */
    @SerializedName("weeks_to_complete")
    private int weeksToComplete;

    @SerializedName("min_hours_effort_per_week")
    private int minHoursEffortPerWeek;

    @SerializedName("max_hours_effort_per_week")
    private int maxHoursEffortPerWeek;

    public ProgramDetailInfo() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An empty highlight falls back to the plain title. Otherwise the highlight is treated as HTML
     * and rendered as Spanned text.
     */
    public CharSequence getHighlightTitle() {
        if (EmptyHelper.isEmpty(highlight)) {
            return title;
        } else {
            return Html.fromHtml(replaceEm(highlight));
        }
    }

    /**
     * Example: "<em>Data</em> Science" becomes "<font color=\"#02BFFC\">Data</font> Science",
     * which Html.fromHtml shows with "Data" in that colour.
     */
    private String replaceEm(String highlightTitle) {
        String bold = highlightTitle.replace("<em>", "<font color=\"#02BFFC\">");
        return bold.replace("</em>", "</font>");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public List<ProgramCourse> getCourses() {
        // An empty but non-null aggregate_courses still falls through to courses. Each call
        // returns a new list, so changing it doesn't touch the model.
        if (EmptyHelper.isNotEmpty(aggregate_courses)) {
            return getFilterCourse(aggregate_courses);
        }
        return getFilterCourse(courses);
    }

    /**
     * 获取非隐藏的课程
     */
    private List<ProgramCourse> getFilterCourse(List<ProgramCourse> courses) {
        List<ProgramCourse> courseList = new ArrayList<>();
        // A null source yields an empty list, so getCourses never returns null.
        if (courses == null) {
            return courseList;
        }
        for (ProgramCourse programCourse : courses) {
            if (!programCourse.isHidden()) {
                courseList.add(programCourse);
            }
        }
        return courseList;
    }

    public void setCourses(List<ProgramCourse> courses) {
        this.courses = courses;
    }

    public CardImage getCardImage() {
        return cardImage;
    }

    public void setCardImage(CardImage cardImage) {
        this.cardImage = cardImage;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getOverview() {
        return overview;
    }

    public int getDomain() {
        return domain;
    }

    public void setDomain(int domain) {
        this.domain = domain;
    }

    public int getWeeksToComplete() {
        return weeksToComplete;
    }

    public int getMinHoursEffortPerWeek() {
        return minHoursEffortPerWeek;
    }

    public int getMaxHoursEffortPerWeek() {
        return maxHoursEffortPerWeek;
    }

    public void setMaxHoursEffortPerWeek(int maxHoursEffortPerWeek) {
        this.maxHoursEffortPerWeek = maxHoursEffortPerWeek;
    }

    public void setAggregate_courses(List<ProgramCourse> aggregate_courses) {
        this.aggregate_courses = aggregate_courses;
    }

    public void setWeeksToComplete(int weeksToComplete) {
        this.weeksToComplete = weeksToComplete;
    }

    public void setMinHoursEffortPerWeek(int minHoursEffortPerWeek) {
        this.minHoursEffortPerWeek = minHoursEffortPerWeek;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Always false here: program details are never treated as offline.
     */
    public boolean offline() {
        return false;
    }
}
