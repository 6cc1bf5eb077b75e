package com.ralmeren.msubportal.model;

import java.io.Serializable;

/**
 * A subcatalog inside a course catalog of a courses tab; value holds its name and courses.
 */
public class SubcatalogBean implements Serializable {
    private String type;
    private String id;
    private ValueBean value;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public ValueBean getValue() {
        return value;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }
}
