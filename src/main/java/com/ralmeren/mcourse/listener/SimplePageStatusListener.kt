package com.ralmeren.mcourse.listener

/**
 * Page events of an AuthenticatedWebView, reported by its URLInterceptorWebViewClient. Every
 * method does nothing here, so a listener overrides only the events it needs.
 */
open class SimplePageStatusListener {

    /** The main page started loading. */
    open fun onPageStarted() {}

    /** The main page finished loading. */
    open fun onPageFinished() {}

    /** Load progress of the page, from 0 to 100. */
    open fun onPageLoadProgress(progress: Int) {}
}
