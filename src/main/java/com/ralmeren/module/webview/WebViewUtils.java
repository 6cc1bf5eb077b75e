/*
 * Static WebView helpers: tearing a WebView down, suppressing long presses, starting an HTML page
 * with the bundled stylesheet in its head, and tagging the user agent with app version and
 * environment. They share no state. getIntialWebviewBuffer returns an open StringBuilder that the
 * caller continues with a body, as AnnouncementDetailActivity does.
 */
package com.ralmeren.module.webview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.huawei.common.business.analytic.model.EdxCourseBaseEvent;
import com.ralmeren.base.RalmeRenEnvironment;
import com.ralmeren.utils.logger.Logger;
import com.ralmeren.utils.tools.FileUtils;

import java.io.IOException;

public class WebViewUtils {

    private static final String TAG = "WebViewUtils";

    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            // The WebView is detached from its parent first, because Android expects it out of the
            // view hierarchy before destroy.
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            // A failing destroy is logged, not thrown, so callers can run this from teardown code
            // without guarding it.
            try {
                webView.destroy();
            } catch (Exception e) {
                Log.e("WebViewUtils", Log.getStackTraceString(e));
            }
        }
    }

    public static void disableLongPress(WebView webView) {
        // Returning true consumes the long click, so the WebView's default text selection and
        // context menu never start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // long press is disabled
                return true;
            }
        });
    }

    public static StringBuilder getIntialWebviewBuffer(Context context, Logger logger) {
        StringBuilder html;
        html = new StringBuilder();
        html.append("<head>");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        // If the stylesheet asset can't be read, the error is logged and the head is still closed,
        // so the page renders unstyled instead of failing.
        try {
            String webviewCss = FileUtils.loadTextFileFromAssets(context,
                    "css/render-html-in-webview.css");
            html.append("<style>");
            html.append(webviewCss);
            html.append("</style>");
        } catch (IOException ex) {
            logger.error(ex);
        }
        html.append("</head>");
        return html;
    }

    public static void setUserAgent(WebView webView) {
        if (webView != null) {
            WebSettings settings = webView.getSettings();

            String userAgent = settings.getUserAgentString();
            userAgent += " appversion=" + EdxCourseBaseEvent.APP_VERSION_NAME;
            // Appends "dis" when isProEnv() is true, otherwise "dev", giving e.g. "<default agent>
            // appversion=<name> env=dev".
            userAgent += " env=" + (RalmeRenEnvironment.Companion.isProEnv() ? "dis" : "dev");
            settings.setUserAgentString(userAgent);
        }
    }
}
