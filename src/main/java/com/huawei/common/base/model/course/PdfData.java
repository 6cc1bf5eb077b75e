/*
 * Adds to the block payload the document's storage key, read from "doc_key" or "doc_id".
 */
package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

/**
 * PDF 内容数据：文档在对象存储中的 key
 */
public class PdfData extends BlockData {
    @SerializedName(value = "doc_key", alternate = {"doc_id"})
    public String objectKey;
}
