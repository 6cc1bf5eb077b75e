/*
 * Shows one announcement taken from Intent extras: the title goes to the title bar, the time to a
 * TextView, and the HTML content, wrapped in the shared styled head, into an EdxWebView. onCreate
 * must run initView, initWebSetting and setData in that order, since the settings need the WebView
 * found in initView and loading comes last. The page starts with JavaScript and network images
 * off. When progress reaches 100 the activity hides the progress bar, injects an image-resize
 * script, then turns JavaScript and images on. Links are never followed in place but handed to
 * BrowserUtil.
 */
package com.ralmeren.msubportal.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.common.business.analytic.model.EdxCourseBaseEvent;
import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.base.BaseAppActivity;
import com.ralmeren.constants.Config;
import com.ralmeren.module.webview.BrowserUtil;
import com.ralmeren.module.webview.EdxWebView;
import com.ralmeren.module.webview.WebViewUtils;
import com.ralmeren.msubportal.R;
import com.ralmeren.utils.tools.FileUtils;
import com.ralmeren.utils.tools.StringUtil;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.io.IOException;

public class AnnouncementDetailActivity extends BaseAppActivity {

    private TextView mTimeTv;
    private EdxWebView mWebView;
    private ProgressBar mProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        initView();
        initWebSetting();
        setData();
    }

    public void initView() {
        mTimeTv = findViewById(R.id.timeTv);
        mWebView = findViewById(R.id.auth_webview);
        mProcess = findViewById(R.id.loading_progress);
        CommonTitleBar mCommonTitleBar = findViewById(R.id.topBarView);
        // A missing or empty title extra falls back to the R.string.detail label.
        String title = getIntent().getStringExtra("edx_announcement_title");
        if (EmptyHelper.isEmpty(title)) {
            mCommonTitleBar.getCenterTextView().setText(R.string.detail);
        } else {
            mCommonTitleBar.getCenterTextView().setText(title);
        }
        mCommonTitleBar.getLeftImageButton().setOnClickListener(v -> finish());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProcess.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProcess.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BrowserUtil.open(AnnouncementDetailActivity.this, url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProcess.setProgress(newProgress);
                // Full progress is also the point where the blocked images and JavaScript,
                // disabled in initWebSetting, are switched back on.
                if (newProgress == 100) {
                    mProcess.setVisibility(View.INVISIBLE);
                    handleHtmlImageSize(mWebView);
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    public void setData() {
        if (getIntent() != null) {
            // The keys must match the sender's extras exactly. A missing content extra is null,
            // and StringBuilder appends it as the text "null".
            String time = getIntent().getStringExtra("annoucement_time");
            String content = getIntent().getStringExtra("announcement_content");
            mTimeTv.setText(time);
            StringBuilder bodyBuilder = WebViewUtils.getIntialWebviewBuffer(this, logger)
                    .append("<body>")
                    .append("<div class=\"header\">")
                    .append(content)
                    .append("</div>")
                    .append("</body>");
            // The cache is cleared, including disk files, before each load, so no resources from
            // an earlier page are reused.
            mWebView.clearCache(true);
            // The API host is the base URL, so relative links and image paths in the content
            // resolve against it. The page is loaded as UTF-8.
            mWebView.loadDataWithBaseURL(Config.getInstance().getApiHostURL(), bodyBuilder.toString(),
                    "text/html", StringUtil.UTF_8.name(), null);
        }
    }

    public void initWebSetting() {
        WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Network images stay blocked until onProgressChanged reports 100, so the resize script
        // and the images meet a fully loaded page.
        settings.setBlockNetworkImage(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(false);
        settings.setSupportZoom(true);
        // Unlike WebViewUtils.setUserAgent, env is left empty here, giving "<default agent>
        // appversion=<name> env=".
        settings.setUserAgentString(settings.getUserAgentString() + " appversion="
                + EdxCourseBaseEvent.APP_VERSION_NAME + " env=");
    }


    // Runs the image resize script on the loaded html page
    private void handleHtmlImageSize(WebView mWebView) {
        try {
            // The script comes from assets. If it can't be read, only the stack trace is printed
            // and the images keep their original sizes.
            String script = FileUtils.loadTextFileFromAssets(this, "announcement/htmlImgResize.js");
            mWebView.loadUrl("javascript:" + script);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding the lifecycle lets the WebView pause and resume its own processing along with
        // the activity.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is cleared again on the way out, so the announcement's resources are not kept
        // after the screen closes.
        mWebView.clearCache(true);
    }
}
