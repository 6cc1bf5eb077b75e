/*
 * Logs the resume and stop events of whatever lifecycle it observes, under the tag Lifecycle.
 */
package com.huawei.common.utils

import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ApplicationLifeCycle: DefaultLifecycleObserver {
    val name = "ProcessLifecycleOwner"

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        Log.i("Lifecycle", "$name[onResume:]")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Log.i("Lifecycle", "$name[onStop:]")
    }
}
