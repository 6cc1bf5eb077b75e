/*
 * Course-supermarket event that pairs a PathContext with a CourseSupermarketEvent payload.
 */
package com.huawei.common.business.analytic.model;

public class CourseSupermarket extends EdxBaseEvent {
    private String name;
    private CourseSupermarketEvent event = new CourseSupermarketEvent();
    private PathContext context = new PathContext();

    public CourseSupermarket(String name) {
        super(name);
        this.name = name;
        // Defaults the payload type to IMAGE; callers switch it to TEXT via getEvent().setType,
        // and a payload passed to setEvent does not get this default.
        event.setType(CourseSupermarketEvent.IMAGE);
    }

    public CourseSupermarketEvent getEvent() {
        return event;
    }

    public void setEvent(CourseSupermarketEvent event) {
        this.event = event;
    }

    public PathContext getContext() {
        return context;
    }

    public void setContext(PathContext context) {
        this.context = context;
    }
}
