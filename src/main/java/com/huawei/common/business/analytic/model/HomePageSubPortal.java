/*
 * Home-page sub-portal click event pairing a PathContext with a HomePageSubPortalEvent payload;
 * both start empty and the constructor only records the name, in the base event and locally.
 */
package com.huawei.common.business.analytic.model;

public class HomePageSubPortal extends EdxBaseEvent {
    private String name;
    private HomePageSubPortalEvent event = new HomePageSubPortalEvent();
    private PathContext context = new PathContext();


    public HomePageSubPortal(String name) {
        super(name);
        this.name = name;
    }

    public HomePageSubPortalEvent getEvent() {
        return event;
    }

    public void setEvent(HomePageSubPortalEvent event) {
        this.event = event;
    }

    public PathContext getContext() {
        return context;
    }

    public void setContext(PathContext context) {
        this.context = context;
    }
}
