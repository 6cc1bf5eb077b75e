/*
 * A Serializable holder for one avatar path, which getLarge passes through
 * UrlUtil.appendImageUrlHost on every read.
 */
package com.huawei.common.business.discussion.model;

import com.huawei.common.utils.UrlUtil;

import java.io.Serializable;

public class DiscussionProfileImage implements Serializable {
    private String large;

    public void setLarge(String large) {
        this.large = large;
    }

    public String getLarge() {
        return UrlUtil.appendImageUrlHost(large);
    }
}
