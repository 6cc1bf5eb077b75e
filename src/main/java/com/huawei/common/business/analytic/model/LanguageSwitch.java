/*
 * Analytics event for a language switch, bundling a PathContext that starts at the catalog event
 * path with a LanguageSwitchEvent payload. Both are created with the object, so the getters return
 * non-null values until a setter replaces them.
 */
package com.huawei.common.business.analytic.model;

public class LanguageSwitch extends EdxBaseEvent{
    private PathContext context = new PathContext();
    private LanguageSwitchEvent event = new LanguageSwitchEvent();
    private String name;

    public LanguageSwitch(String name) {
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

    public LanguageSwitchEvent getEvent() {
        return event;
    }

    public void setEvent(LanguageSwitchEvent event) {
        this.event = event;
    }
}
