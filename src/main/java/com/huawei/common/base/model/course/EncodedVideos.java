/*
 * Keeps encodings in insertion order, as it extends LinkedHashMap, and adds no fields of its own.
 */
package com.huawei.common.base.model.course;

import java.util.LinkedHashMap;

/**
 * 视频的各个编码版本：编码名称（如 mobile_low、hls）到地址与大小
 */
public class EncodedVideos extends LinkedHashMap<String, VideoInfo> {
    private static final long serialVersionUID = 1L;
}
