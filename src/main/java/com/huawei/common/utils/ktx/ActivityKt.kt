/*
 * Shows and dismisses a tagged waiting dialog on an activity, deferring both until the lifecycle
 * reaches CREATED.
 */
package com.huawei.common.utils.ktx

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.huawei.common.utils.valueFalse
import com.huawei.common.widget.load.WaitingDialog

private const val TAG_LOADING = "loading"

fun FragmentActivity.showWaitingDialog(tag: String = TAG_LOADING) {
    lifecycleScope.launchWhenCreated {
        // The early return depends on valueFalse of the added state of any fragment already
        // registered under this tag.
        if (supportFragmentManager.findFragmentByTag(tag)?.isAdded.valueFalse()) {
            return@launchWhenCreated
        }
        WaitingDialog().show(supportFragmentManager, tag)
    }
}

fun FragmentActivity.hideWaitingDialog(tag: String = TAG_LOADING) {
    lifecycleScope.launchWhenCreated {
        (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismiss()
    }
}
