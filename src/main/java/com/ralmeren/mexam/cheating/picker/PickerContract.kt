/*
 * Pairs a presenter started from a Bundle with a view told when a check starts, finishes or fails.
 */
package com.ralmeren.mexam.cheating.picker

import android.os.Bundle

interface PickerContract {

    interface IPresenter {
        fun initData(bundle: Bundle?)
    }

    interface IView {
        fun beginChecking()
        fun onCheckFinished(success: Boolean)
        fun onCheckError(error: Throwable)
    }
}
