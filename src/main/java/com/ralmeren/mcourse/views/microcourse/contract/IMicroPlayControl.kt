package com.ralmeren.mcourse.views.microcourse.contract

/**
 * What a micro course player page (video, PDF/HTML) asks of its host: step to the previous or
 * next resource of the directory, and the portrait full-screen state.
 */
interface IMicroPlayControl {

    fun hasNextResource(): Boolean

    fun playNextResource()

    fun hasPrevResource(): Boolean

    fun playPrevResource()

    fun isPortraitFullScreen(): Boolean

    fun setIsPortraitFullScreen(portraitFullScreen: Boolean)

    /**
     * Lays the host out for the orientation, Configuration.ORIENTATION_LANDSCAPE or _PORTRAIT.
     */
    fun updateUIForOrientation(orientation: Int)
}
