/*
 * Serializes any object to JSON with a new Gson and sends it to EdxAnalyticsService; a failure is
 * logged instead of thrown.
 */
package com.huawei.common.business.analytic

import android.util.Log

import com.google.gson.Gson

private const val TAG = "ThirdPartEvent"
fun log(event: Any) {
    try {
        EdxAnalyticsService.log(Gson().toJson(event))
    } catch (e: Exception) {
        Log.e(TAG, "fail toJson: ", e)
    }
}
