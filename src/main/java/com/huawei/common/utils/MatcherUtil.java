package com.huawei.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则匹配工具
 */
public class MatcherUtil {
    private static final Pattern EMBED_IMAGE = Pattern.compile("<embed[^>]*?\\bid\\s?=\\s?\"([^\"]*)\"[^>]*?/?>");

    private MatcherUtil() {
    }

    /**
     * @return the ids of the embed tags in the text, in order, e.g. ["a1"] for
     * {@code <embed embedtype="image" id="a1"/>}
     */
    public static List<String> matchEmbedImage(String source) {
        List<String> ids = new ArrayList<>();
        if (source == null) {
            return ids;
        }
        Matcher matcher = EMBED_IMAGE.matcher(source);
        while (matcher.find()) {
            ids.add(matcher.group(1));
        }
        return ids;
    }
}
