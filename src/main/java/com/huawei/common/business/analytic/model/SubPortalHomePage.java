/*
 * Analytics event for the sub-portal home page, bundling a PathContext that starts at the catalog
 * event path with a SubPortalHomePageEvent payload. Both are created with the object, so the
 * getters return non-null values until a setter replaces them.
 */
package com.huawei.common.business.analytic.model;

public class SubPortalHomePage extends EdxBaseEvent{
    private PathContext context =new PathContext();
    private SubPortalHomePageEvent event = new SubPortalHomePageEvent();
    private String name;

    public SubPortalHomePage(String name) {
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

    public SubPortalHomePageEvent getEvent() {
        return event;
    }

    public void setEvent(SubPortalHomePageEvent event) {
        this.event = event;
    }
}
