/*
 * Course-card click event that pairs a PathContext with a CourseCardClickEvent payload, both
 * created empty with the object and replaceable through setters.
 */
package com.huawei.common.business.analytic.model;

public class CourseCardClick extends EdxBaseEvent {
    private String name;
    private PathContext context = new PathContext();
    private CourseCardClickEvent event = new CourseCardClickEvent();


    public CourseCardClick(String name) {
        super(name);
        // Keeps its own copy of the name besides passing it to the base event.
        this.name = name;
    }

    public PathContext getContext() {
        return context;
    }

    public void setContext(PathContext context) {
        this.context = context;
    }

    public CourseCardClickEvent getEvent() {
        return event;
    }

    public void setEvent(CourseCardClickEvent event) {
        this.event = event;
    }
}
