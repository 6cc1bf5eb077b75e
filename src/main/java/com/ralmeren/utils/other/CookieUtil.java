/*
 * Cookie helpers: extracting a host for a cookie domain, splitting a "name=value; name=value"
 * string into OkHttp Cookie objects, and reading one value from such a string.
 */
package com.ralmeren.utils.other;

import android.text.TextUtils;

import com.huawei.common.utils.EmptyHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CookieUtil {

    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        if (domain == null) {
            throw new URISyntaxException(url, "URL has no host");
        }
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    public static List<Cookie> parseCookieList(String cookieList, String domain) {
        List<Cookie> cookies = new ArrayList<>();

        if (!TextUtils.isEmpty(cookieList)) {
            // "a=1; b=2" gives cookies a and b, both bound to the given domain. Any exception ends
            // parsing and returns the cookies built so far. An entry without "=" gives index -1,
            // so substring throws and the loop stops there.
            try {
                String[] cookieLines;
                cookieLines = cookieList.split(";");
                if (cookieLines.length > 0) {
                    for (String cookie : cookieLines) {
                        int index = cookie.indexOf("=");
                        String name = cookie.substring(0, index).trim();
                        String value = cookie.substring(index + 1, cookie.length()).trim();
                        cookies.add(new Cookie.Builder().domain(domain).name(name).value(value).build());
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return cookies;
    }

    /**
     * Returns the text after the first "=" of the first trimmed item that starts with itemKey, so
     * key "t" on "x=1; t=a=b" gives "a=b". An item with no "=" is returned whole, and "" means no
     * item matched. Matching is by prefix, so key "t" also matches an item "tz=...".
     */
    public static String getCookieItem(String cookie, String itemKey) {
        String itemValue = "";
        String[] items = cookie.split(";");
        for (String item : items) {
            String itemTemp = item;
            if (EmptyHelper.isNotEmpty(itemTemp)) {
                itemTemp = itemTemp.trim();
            }
            if (EmptyHelper.isNotEmpty(itemTemp) && itemTemp.startsWith(itemKey)) {
                itemValue = itemTemp.substring(itemTemp.indexOf("=") + 1, itemTemp.length());
                return itemValue;
            }
        }

        return itemValue;
    }
}
