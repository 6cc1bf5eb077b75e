/*
 * Extends ThreadBody with a context string that has a setter but no getter.
 */
package com.huawei.common.business.discussion.model;

public class SubportalThreadBody extends ThreadBody {
    String       context;

    public void setContext(String aContext) {
        this.context = aContext;
    }

}
