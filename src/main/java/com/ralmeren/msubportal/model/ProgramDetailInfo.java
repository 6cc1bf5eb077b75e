/*
 * Holds a program's details as parsed by Gson, with snake_case keys mapped through SerializedName
 * on several fields. Two getters choose between fields. getHighlightTitle returns the highlight
 * when there is one, rendered as HTML with its em tags recoloured. getCourses prefers the
 * aggregated course list over the plain one.
 */
package com.ralmeren.msubportal.model;

import android.text.Html;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.mprogram.model.CardImage;
import com.ralmeren.mprogram.model.ProgramCourse;

import java.util.List;

public class ProgramDetailInfo {
    private boolean hidden;
    private String overview;
    private String title;
    private String uuid;
    private String highlight;

    @SerializedName("weeks_to_complete")
    private int weeksToComplete;
    @SerializedName("min_hours_effort_per_week")
    private int minHoursEffortPerWeek;
    @SerializedName("max_hours_effort_per_week")
    private int maxHoursEffortPerWeek;

    private int domain;
    @SerializedName("card_image_url")
    private String cardImageUrl;

    @SerializedName("card_image")
    private CardImage cardImage;

    /**
     * Returned by getCourses only when aggregate_courses is null or empty.
     */
    private List<ProgramCourse> courses;

    /**
     * The field name is used as the JSON key aggregate_courses, since it has no SerializedName.
     */
    private List<ProgramCourse> aggregate_courses;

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
     * A null or empty highlight returns the plain title. Otherwise, e.g. "Intro <em>Java</em>"
     * becomes "Intro <font color=\"#02BFFC\">Java</font>", and Html.fromHtml turns it into styled
     * text with "Java" coloured.
     */
    public CharSequence getHighlightTitle() {
        if(EmptyHelper.isEmpty(highlight)){
            return title;
        }
        return Html.fromHtml(replaceEm(highlight));
    }

    /**
     * Plain string replacement of every <em> and </em>; other tags reach Html.fromHtml unchanged.
     */
    private String replaceEm(String content){
        return content.replace("<em>","<font color=\"#02BFFC\">")
                .replace("</em>","</font>");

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

    /**
     * A non-empty aggregate_courses is returned; otherwise courses is returned, which may itself
     * be null.
     */
    public List<ProgramCourse> getCourses() {
        if(EmptyHelper.isNotEmpty(aggregate_courses)){
            return aggregate_courses;
        }
        return courses;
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
}
