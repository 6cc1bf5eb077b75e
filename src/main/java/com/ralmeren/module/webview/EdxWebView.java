package com.ralmeren.module.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView in layouts; the screens set it up themselves.
 */
public class EdxWebView extends WebView {

    public EdxWebView(Context context) {
        super(context);
    }

    public EdxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EdxWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
