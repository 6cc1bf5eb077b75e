/*
 * Calls onLoadLazy once, on the first resume after each view is created; onDestroyView clears the
 * flag so a recreated view loads again.
 */
package com.huawei.common.base

import androidx.fragment.app.Fragment

abstract class BaseLazyFragment : Fragment() {

    var isLoaded = false

    override fun onResume() {
        super.onResume()
        if (!isLoaded) {
            isLoaded = true
            onLoadLazy()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    abstract fun onLoadLazy()

}
