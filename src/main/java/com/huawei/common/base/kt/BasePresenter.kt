/*
 * Declares a presenter contract made of paired subscribe and unsubscribe hooks.
 */
package com.huawei.common.base.kt

/**
 * BasePresenter
 */
interface BasePresenter {

    fun subscribe()

    fun unsubscribe()

}
