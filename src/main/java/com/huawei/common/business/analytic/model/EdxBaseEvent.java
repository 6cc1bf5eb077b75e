package com.huawei.common.business.analytic.model;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.base.proxy.CAppProxy;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common part of every tracking event: the event type, the user, the time it happened and the
 * page it happened on. Subclasses add their own "name", "event" and "context".
 */
public class EdxBaseEvent implements Serializable {
    /**
     * Version of the app sent with events and to H5 pages, e.g. "v1.0.0".
     */
    public static final String APP_VERSION_NAME = "v1.0.0";

    @SerializedName("event_type")
    private String eventType;

    @SerializedName("username")
    private String username;

    /**
     * yyyy-MM-dd'T'HH:mm:ss.SSSZ in Locale.US, e.g. 2020-01-02T03:04:05.678+0800.
     */
    @SerializedName("time")
    private String time;

    @SerializedName("page")
    private String page;

    @SerializedName("referer")
    private String referer;

    @SerializedName("app_version")
    private String appVersion = APP_VERSION_NAME;

    public EdxBaseEvent(String eventType) {
        this.eventType = eventType;
        this.time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        try {
            this.username = CAppProxy.environment.getUserName();
        } catch (RuntimeException notSetUp) {
            this.username = null;
        }
    }

    public String getEventType() {
        return eventType;
    }

    public String getUsername() {
        return username;
    }

    public String getTime() {
        return time;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
}
