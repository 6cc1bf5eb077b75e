package com.ralmeren.mcourse.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralmeren.mcourse.views.dashboard.achievement.AchievementAdapter;

import java.util.List;

/**
 * One chapter of a Grade's "courseware_summary" with its graded sections. It is the chapter row
 * (item type 0) of the achievement list; its sections are the rows of type 1.
 */
public class CourseWare_summary implements MultiItemEntity {

    private String display_name;
    private List<Section> sections;

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    @Override
    public int getItemType() {
        return AchievementAdapter.TYPE_ACHIEVEMENT_CHAPTER;
    }
}
