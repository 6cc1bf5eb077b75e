/*
 * Builds an enrollment-change analytics event: the path given to the constructor becomes both the
 * base event's name and the path of a fresh PathContext, and the payload starts as an empty
 * ChangeEnrollmentEvent for callers to fill.
 */
package com.huawei.common.business.analytic.model;

public class ChangeEnrollment extends EdxBaseEvent {

    private PathContext context = new PathContext();
    private ChangeEnrollmentEvent event = new ChangeEnrollmentEvent();

    public ChangeEnrollment(String path) {
        super(path);
        context.setPath(path);
    }

    public PathContext getContext() {
        return context;
    }

    public void setContext(PathContext context) {
        this.context = context;
    }

    public ChangeEnrollmentEvent getEvent() {
        return event;
    }

    public void setEvent(ChangeEnrollmentEvent event) {
        this.event = event;
    }
}
