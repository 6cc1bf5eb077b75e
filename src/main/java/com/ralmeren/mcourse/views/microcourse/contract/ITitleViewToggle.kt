package com.ralmeren.mcourse.views.microcourse.contract

/**
 * Shows and hides the host's title bar for a player page.
 */
interface ITitleViewToggle {

    /**
     * @param inFullScreen true shows the whole bar (full screen), false only the bar's contents
     * beside the back arrow
     */
    fun showTitleView(inFullScreen: Boolean)

    fun hideTitleView(inFullScreen: Boolean)

    /**
     * View.VISIBLE (0) shows the title bar, any other status hides it.
     */
    fun setTitleStatus(status: Int)
}
