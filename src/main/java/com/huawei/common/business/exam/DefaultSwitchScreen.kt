package com.huawei.common.business.exam

/**
 * Switch screen
 */
open class DefaultSwitchScreen : OnSwitchScreenListener {
    override fun enable(enable: Boolean) {
        // ignore
        // do nothing
    }

    /**
     * Returning false means detection is not ignored. Every other callback does nothing, so
     * subclasses override only what they need.
     */
    override fun ignore(): Boolean = false

    override fun moreThenAllowedSwitch() {
        // ignore
        // do nothing
    }

    override fun onSwitch(current: Int) {
        // ignore
        // do nothing
    }

    override fun onSwitchAlert(count: Int, maxCount: Int?) {
        // ignore
        // do nothing
    }
}
