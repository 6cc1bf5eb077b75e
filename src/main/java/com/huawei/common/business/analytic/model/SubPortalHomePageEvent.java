/*
 * Payload that identifies a sub-portal by name, id and slug.
 */
package com.huawei.common.business.analytic.model;

public class SubPortalHomePageEvent {

    private String subportal;
    private String subportal_id;
    private String subportal_slug;

    /**
     * The accessors use short names: setName writes subportal, setId writes subportal_id, and
     * getSlug and setSlug use subportal_slug.
     */
    public String getSlug() {
        return subportal_slug;
    }

    public void setSlug(String subportalSlug) {
        this.subportal_slug = subportalSlug;
    }

    public void setId(String catalogId) {
        this.subportal_id = catalogId;
    }

    public void setName(String catalogName) {
        this.subportal = catalogName;
    }
}
