/*
 * Course classification event pairing a PathContext with a CourseClassificationEvent payload; both
 * start empty, the constructor only records the name, and callers fill the payload through
 * getEvent().
 */
package com.huawei.common.business.analytic.model;

public class CourseClassification extends EdxBaseEvent {
    private CourseClassificationEvent event = new CourseClassificationEvent();
    private PathContext context = new PathContext();
    private String name;

    public CourseClassification(String name) {
        super(name);
        this.name = name;
    }

    public CourseClassificationEvent getEvent() {
        return event;
    }

    public void setEvent(CourseClassificationEvent event) {
        this.event = event;
    }

    public PathContext getContext() {
        return context;
    }

    public void setContext(PathContext context) {
        this.context = context;
    }
}
