/*
 * Common context for analytics events: on construction it reads the current user id from the app
 * proxy's environment and derives a language code, and it holds course and organisation ids that
 * callers set later.
 */
package com.huawei.common.business.analytic.model;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.utils.other.Language;

/**
 * description: 事件基础数据
 */

public class EdxBaseContext {
    private String user_id;
    private String lang;
    private String org_id;
    /**
     * Protected so EdxCourseContext can assign it directly in its constructors.
     */
    protected String course_id;

    /**
     * Package-private, so only classes in this package can create it, directly or through a
     * subclass.
     */
    EdxBaseContext() {
        CAppProxy appProxy = CAppProxy.INSTANCE;
        user_id = appProxy.getEnvironment().getUserId();
        int language = Language.getLanguage();
        // Language 0 maps to "en"; any other value, for example 1, maps to "cn".
        lang = language == 0 ? "en" : "cn";
    }

    public void setCourseid(String courseid) {
        this.course_id = courseid;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getOrg_id() {
        return org_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getLang() {
        return lang;
    }
}
