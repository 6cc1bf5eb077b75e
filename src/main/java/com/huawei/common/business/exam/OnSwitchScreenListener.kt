package com.huawei.common.business.exam

/**
 * Switch screen
 */
interface OnSwitchScreenListener {
    /**
     * Enable switch screen detection
     *
     * @param enable
     * true, enable switch screen detection
     * false, closed switch screen detection
     */
    fun enable(enable: Boolean)

    /**
     * Ignore switch screen detection
     *
     * @return
     * true, ignore switch screen detection
     * false, not ignore switch screen detection
     */
    fun ignore(): Boolean

    /**
     * More then allowed switch times
     */
    fun moreThenAllowedSwitch()

    /**
     * On switch screen
     *
     * @param current
     */
    fun onSwitch(current: Int)

    /**
     * On switch screen alert
     *
     * @param count
     * @param maxCount
     */
    fun onSwitchAlert(count: Int, maxCount: Int?)
}
