/*
 * Carries a come_from value and a page referer, each filled through its own setter.
 */
package com.huawei.common.business.analytic.model;

public class Spam{
    private String come_from;
    private String page_referer;

    public void setCome_from(String come_from) {
        this.come_from = come_from;
    }

    public void setPage_referer(String page_referer) {
        this.page_referer = page_referer;
    }
}
