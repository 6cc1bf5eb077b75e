/*
 * Adds to the block payload a flag read from "mobile_available", which is false when absent.
 */
package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

/**
 * HTML 内容数据
 */
public class HtmlData extends BlockData {
    @SerializedName("mobile_available")
    public boolean mobileAvailable;
}
