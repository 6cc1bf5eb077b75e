/*
 * Builds absolute URLs by joining server paths and ids to the API or exam host from Config, and
 * URL-encodes query values. Each public builder returns "" for empty input, and encode returns ""
 * on any failure.
 */
package com.ralmeren.utils.common;

import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.constants.Config;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlUtil {

    private static Config getConfig() {
        return Config.getInstance();
    }

    /**
     * Resolves url against host with java.net.URI. For a host ending in "/x/", "img/a.png" lands
     * under "/x/", while "/img/a.png" replaces the host's path. Returns null if either argument is
     * null or host is not a valid URI.
     */
    private static String makeAbsolute(String url, String host) {
        if (url == null || host == null) {
            return null;
        }
        try {
            URI uri = new URI(host);
            return uri.resolve(url).toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Append {@link Config#getApiHostURL()} with the given path.
     */
    public static String appendSubportalImageUrl(String subportalImageUrl) {
        if (EmptyHelper.isEmpty(subportalImageUrl)) {
            return "";
        }
        // Paths already starting with "/subportal" are resolved against the host. Others get
        // "/subportal" inserted, so "/a.png" becomes host + "/subportal/a.png".
        if (EmptyHelper.isNotEmpty(subportalImageUrl) && subportalImageUrl.startsWith("/subportal")) {
            return appendImageUrlHost(subportalImageUrl);
        }
        return getConfig().getApiHostURL().concat("/subportal").concat(subportalImageUrl);
    }

    /**
     * Append {@link Config#getApiHostURL()} with the given path.
     */
    public static String appendImageUrlHost(String url) {
        if (EmptyHelper.isEmptyOrNull(url)) {
            return "";
        }
        // Anything starting with "http", including "https", is treated as already absolute and
        // returned unchanged.
        if (EmptyHelper.isNotEmpty(url) && url.startsWith("http")) {
            return url;
        }
        String absoluteUrl = makeAbsolute(url, getConfig().getApiHostURL());
        return EmptyHelper.isEmpty(absoluteUrl) ? "" : absoluteUrl;
    }

    /**
     * Append {@link Config#getExamHostUrl()} with the given path.
     */
    public static String appendExamCourseUrl(String imageId) {
        if (EmptyHelper.isEmptyOrNull(imageId)) {
            return "";
        }
        // The exam host is joined with no separator, so it must end with "/" for the path to stay
        // intact.
        return String.format(
                "%sexamcloud/services/comserv/fileInfo/fileInfoService/downloadFile?imageId=%s",
                getConfig().getExamHostUrl(),
                imageId
        );
    }

    /**
     * Append {@link Config#getExamHostUrl()} with the given path.
     */
    public static String appendExamImage(String imageUrl) {
        if (EmptyHelper.isEmpty(imageUrl)) {
            return "";
        }
        return getConfig().getExamHostUrl().concat("examcloud/").concat(imageUrl);
    }

    public static String encode(String value) {
        String encodeUrl = "";
        try {
            // A null value throws inside the try and yields "". URLEncoder turns spaces into "+",
            // so "a b&c" becomes "a+b%26c".
            encodeUrl = URLEncoder.encode(new String(value.getBytes(), StandardCharsets.UTF_8), "UTF-8");
        } catch (Exception ignore) {

        }
        return encodeUrl;
    }

    public static String appendLiveUrl(String liveId) {
        if (EmptyHelper.isEmpty(liveId)) {
            return "";
        }
        return getConfig().getApiHostURL().concat("/view_live/").concat(liveId);
    }

}
