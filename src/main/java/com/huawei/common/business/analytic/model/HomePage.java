/*
 * Home-page click event pairing a PathContext with a HomePageEvent payload; both are created empty
 * and callers fill them through getContext() and getEvent(), while the name also goes to the base
 * event.
 */
package com.huawei.common.business.analytic.model;

public class HomePage extends EdxBaseEvent {
    private String name;
    private HomePageEvent event = new HomePageEvent();
    private PathContext context = new PathContext();

    public HomePage(String name) {
        super(name);
        this.name = name;
    }

    public PathContext getContext() {
        return context;
    }

    public void setContext(PathContext context) {
        this.context = context;
    }

    public HomePageEvent getEvent() {
        return event;
    }

    public void setEvent(HomePageEvent event) {
        this.event = event;
    }
}
