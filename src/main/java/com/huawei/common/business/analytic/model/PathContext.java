/*
 * Context whose path defaults to /catalog_event and whose inherited course_id starts as an empty
 * string rather than null.
 */
package com.huawei.common.business.analytic.model;

public class PathContext extends EdxBaseContext{
    private String path ="/catalog_event";

    public PathContext(){
        course_id ="";
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
