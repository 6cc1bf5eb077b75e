package com.huawei.common.library.db.entity;

/**
 * A tracking event kept locally until it can be sent (table analyticloginfo).
 */
public class EdxAnalyticsLogInfo {
    public int id;
    private long createTime;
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
