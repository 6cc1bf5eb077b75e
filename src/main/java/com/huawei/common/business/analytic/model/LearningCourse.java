/*
 * Analytics event for a learning-course interaction, bundling a PathContext that starts at the
 * catalog event path with a LearningCourseEvent payload. Both are created with the object, so the
 * getters return non-null values until a setter replaces them.
 */
package com.huawei.common.business.analytic.model;

public class LearningCourse extends EdxBaseEvent {
    private PathContext context = new PathContext();
    private LearningCourseEvent event = new LearningCourseEvent();
    private String name;

    public LearningCourse(String name) {
        super(name);
        // The name is passed to the superclass and also kept in this class's own field.
        this.name = name;
    }

    public PathContext getContext() {
        return context;
    }

    public void setContext(PathContext context) {
        this.context = context;
    }

    public LearningCourseEvent getEvent() {
        return event;
    }

    public void setEvent(LearningCourseEvent event) {
        this.event = event;
    }
}
