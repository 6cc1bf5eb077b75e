/*
 * Produces WebResourceResponse objects from local sources: bundled CSS assets for URLs that match
 * CSS_MAP patterns, raw resources by id, and files by path. It also blanks a WebView by loading an
 * empty page. Each loader returns null when it cannot open its source.
 */
package com.ralmeren.mcourse.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.huawei.common.utils.KtxKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WebViewUtil {
    private final static String TAG = "WevViewUtil";
    /**
     * Keys are regular expressions tested with String.matches against the whole URL, and values
     * are asset paths; a URL ending in "lms-course-public.css?v=2" does not match, because the
     * pattern must end with "css".
     */
    private final static Map<String, String> CSS_MAP = new HashMap<>();
    static {
        CSS_MAP.put(".*lms-course.*css", "css/lms-course-public.css");
    }

    public static WebResourceResponse getLocalResource(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        WebResourceResponse response = null;
        String mimeType = KtxKt.getMimeType(url);
        for (String key : CSS_MAP.keySet()) {
            if (url.matches(key)) {
                // The first matching key wins; if several keys match, HashMap iteration order
                // decides which.
                response = WebViewUtil.editResponse(context, CSS_MAP.get(key), mimeType);
                break;
            }
        }
        return response;
    }

    public static final String EMPTY_HTML = "<html><body></body></html>";

    public static void clearWebviewHtml(WebView webView) {
        if (webView != null) {
            webView.loadData(EMPTY_HTML,"text/html","UTF-8");
        }
    }

    public static WebResourceResponse getLocalDrawableResource(Context context, int imageResId) {
        try {
            Resources resources = context.getResources();
            return new WebResourceResponse("image/*", "utf-8",
                    resources.openRawResource(imageResId));
        } catch (Exception e) {
            Log.e(TAG, "getLocalDrawableResource: ", e);
            return null;
        }
    }

    public static WebResourceResponse editResponse(String mimeType, String filePath) {
        try {
            File f = new File(filePath);
            // The stream stays open for the WebView to read; a missing file raises
            // FileNotFoundException, which is an IOException, so the method returns null.
            FileInputStream in = new FileInputStream(f);
            return new WebResourceResponse(mimeType, "utf-8", in);
        } catch (IOException e) {
            Log.e(TAG, "editResponse: ", e);
            return null;
        }
    }

    /**
     * The third argument is used as the MIME type; getLocalResource passes the result of
     * KtxKt.getMimeType for the URL.
     */
    private static WebResourceResponse editResponse(Context context, String filePath, String encodingAndType) {
        WebResourceResponse resourceResponse = null;
        try {
            resourceResponse = new WebResourceResponse(encodingAndType, "utf-8",
                    context.getAssets().open(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resourceResponse;
    }


}
