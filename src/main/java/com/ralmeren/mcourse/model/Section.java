/*
 * Gson model of one section row, with a name, a graded flag and earned and possible totals, which
 * a multi-type adapter lays out by the item type it reports.
 */
package com.ralmeren.mcourse.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.ralmeren.mcourse.views.dashboard.achievement.AchievementAdapter;

public class Section implements MultiItemEntity {

    /**
     * Unannotated, like section_graded, so the JSON keys are the field names themselves.
     */
    private String display_name;
    private boolean section_graded;

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public boolean isSection_graded() {
        return section_graded;
    }

    public void setSection_graded(boolean section_graded) {
        this.section_graded = section_graded;
    }

    public float getAll_earned() {
        return all_earned;
    }

    public void setAll_earned(float all_earned) {
        this.all_earned = all_earned;
    }

    public float getAll_possible() {
        return all_possible;
    }

    public void setAll_possible(float all_possible) {
        this.all_possible = all_possible;
    }

    /**
     * Gson treats this as one literal key, not a path, so the JSON object must contain a key named
     * exactly "all_total.earned"; a nested all_total object is not read and the value stays 0.
     */
    @SerializedName("all_total.earned")
    private float all_earned;
    @SerializedName("all_total.possible")
    private float all_possible;

    @Override
    public int getItemType() {
        // Every Section reports AchievementAdapter.TYPE_ACHIEVEMENT_SECTION, so all sections share
        // one view type in that adapter.
        return AchievementAdapter.TYPE_ACHIEVEMENT_SECTION;
    }
}
