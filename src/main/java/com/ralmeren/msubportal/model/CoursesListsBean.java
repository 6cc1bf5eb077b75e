package com.ralmeren.msubportal.model;

import java.io.Serializable;

/**
 * A course catalog of a courses tab (an entry of courses_list); value holds its name, courses and
 * subcatalogs.
 */
public class CoursesListsBean implements Serializable {
    private String type;
    private String id;
    private ValueBeanX value;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public ValueBeanX getValue() {
        return value;
    }

    public void setValue(ValueBeanX value) {
        this.value = value;
    }
}
