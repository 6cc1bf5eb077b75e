/*
 * Gson model holding the count read from the JSON field "video".
 */
package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 内容类型统计实体
 */
public class BlockCount implements Serializable {
    @SerializedName("video")
    public int videoCount;
}
