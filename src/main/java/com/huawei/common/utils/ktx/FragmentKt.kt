/*
 * Fragment versions of the waiting-dialog helpers, using the child fragment manager and acting at
 * once with no lifecycle deferral.
 */
package com.huawei.common.utils.ktx

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.huawei.common.widget.load.WaitingDialog

private const val TAG = "FragmentKtx"

fun Fragment.showWaitingDialog(tag: String = TAG) {
    WaitingDialog().show(childFragmentManager, tag)
}

fun Fragment.hideWaitingDialog(tag: String = TAG) {
    // Every matching child is dismissed, so repeated shows are all closed.
    childFragmentManager.fragments.filter { it.tag == tag }.forEach { (it as? DialogFragment)?.dismiss() }
}
