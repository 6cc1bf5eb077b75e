package com.huawei.common.utils;

import com.huawei.common.base.proxy.CAppProxy;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 地址拼接与编码，主机来自 {@link CAppProxy#environment}
 */
public class UrlUtil {
    private UrlUtil() {
    }

    /**
     * Form encoding in UTF-8 (a space becomes "+"); null or a failure gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reverses {@link #encode}; null gives "", text that does not decode is returned as it is.
     */
    public static String decode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * @return the host of the learning platform, e.g. "https://host/"
     */
    public static String getEdxHostUrl() {
        String host = CAppProxy.environment.getHostUrl();
        return host == null ? "" : host;
    }

    /**
     * @return the page URL on the learning platform for a path such as "courses/x/courseware"
     */
    public static String appendEdxAnalyticHostUrl(String path) {
        if (path == null || path.startsWith("http")) {
            return path;
        }
        String absolute = makeAbsolute(path, getEdxHostUrl());
        return absolute == null ? getEdxHostUrl() + path : absolute;
    }

    /**
     * Absolute URLs pass unchanged; a relative image path goes through the environment's image
     * URL builder. Empty input gives "".
     */
    public static String appendImageUrlHost(String url) {
        if (EmptyHelper.isEmptyOrNull(url)) {
            return "";
        }
        if (url.startsWith("http")) {
            return url;
        }
        String imageUrl = CAppProxy.environment.getImageUrl(url);
        if (imageUrl != null && imageUrl.startsWith("http")) {
            return imageUrl;
        }
        String absolute = makeAbsolute(url, getEdxHostUrl());
        return absolute == null ? url : absolute;
    }

    private static String makeAbsolute(String url, String host) {
        if (url == null || host == null || host.isEmpty()) {
            return null;
        }
        try {
            return new URI(host).resolve(url).toString();
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }
}
