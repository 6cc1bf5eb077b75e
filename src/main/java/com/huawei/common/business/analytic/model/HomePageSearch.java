/*
 * Home-page search event pairing a PathContext with a HomePageSearchEvent payload; both start
 * empty, the name goes to the base event and a local field, and callers fill the payload through
 * getEvent().
 */
package com.huawei.common.business.analytic.model;

public class HomePageSearch extends EdxBaseEvent {
    private String name;
    private HomePageSearchEvent event = new HomePageSearchEvent();
    private PathContext context = new PathContext();

    public HomePageSearch(String name) {
        super(name);
        this.name = name;
    }

    public PathContext getContext() {
        return context;
    }

    public void setContext(PathContext context) {
        this.context = context;
    }

    public HomePageSearchEvent getEvent() {
        return event;
    }

    public void setEvent(HomePageSearchEvent event) {
        this.event = event;
    }


}
