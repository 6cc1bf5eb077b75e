/*
 * Holds the two string fields of an object storage reply, which Gson fills from "url" and
 * "object_key". It has plain getters and setters with no checks, and both fields stay null when
 * the JSON lacks them.
 */
package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 对象存储（OBS）接口的返回：文件的访问或上传地址，以及对象 key
 */
public class OBSResponse implements Serializable {
    @SerializedName("url")
    private String url;

    @SerializedName("object_key")
    private String objectKey;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }
}
