/*
 * Declares a view contract holding a settable presenter reference of generic type T.
 */
package com.huawei.common.base.kt

/**
 * BaseView
 */
interface BaseView<T> {
    var presenter: T
}
