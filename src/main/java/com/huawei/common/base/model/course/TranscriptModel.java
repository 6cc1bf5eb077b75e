/*
 * An ordered string-to-string map with nothing beyond LinkedHashMap's behaviour.
 */
package com.huawei.common.base.model.course;

import java.util.LinkedHashMap;

/**
 * 视频字幕：语言代码到字幕地址
 */
public class TranscriptModel extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;
}
