package com.huawei.common.business.analytic.model;

import com.huawei.common.base.proxy.CAppProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description: 事件公共字段（类型、用户、时间、页面、来源页面）
 *
 * Subclasses declare the fields name, event and context themselves, so none of these may be named
 * so (Gson refuses two fields of one name).
 */
public class EdxBaseEvent {
    private String event_type;
    private String username;
    /**
     * When the event was made, e.g. 2024-05-01T08:00:00.000+0800; EdxAnalyticsService reads it
     * back in this form when it keeps a failed event.
     */
    private String time;
    private String page;
    private String referer;

    public EdxBaseEvent(String eventType) {
        this.event_type = eventType;
        this.username = CAppProxy.environment.getUserName();
        this.time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    public String getEventType() {
        return event_type;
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
