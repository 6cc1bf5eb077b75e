/*
 * Holds one pending analytics log line with its creation time and the account it belongs to. All
 * fields except id have accessors.
 */
package com.huawei.common.library.db.entity;

/**
 * 待上报的统计日志 (analyticloginfo): a log line kept until it is sent.
 */
public class EdxAnalyticsLogInfo {

    /**
     * Row key, read and written directly as a public field.
     */
    public int id;

    private long createTime;

    /**
     * w3账号
     */
    private String w3Count;

    private String logInfo;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getW3Count() {
        return w3Count;
    }

    public void setW3Count(String w3Count) {
        this.w3Count = w3Count;
    }

    public String getLogInfo() {
        return logInfo;
    }

    public void setLogInfo(String logInfo) {
        this.logInfo = logInfo;
    }
}
