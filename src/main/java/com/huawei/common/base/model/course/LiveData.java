/*
 * Adds to the block payload the id read from "live_id".
 */
package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

/**
 * 直播内容数据
 */
public class LiveData extends BlockData {
    @SerializedName("live_id")
    public String liveId;
}
