/*
 * Inspects HTTP responses in an OkHttp chain and asks the user to sign in again on authorization
 * failures. Request headers steer it: a NO-Forbidden-Control header returns the response
 * untouched, a Forbidden-Control header makes 403 count as well as 401, and a ProtocolException
 * reporting too many follow-up requests also triggers the prompt before it is rethrown. logout
 * shows a dialog on the current activity that needs a forced click, and its confirm button starts
 * manual logout.
 */
package com.ralmeren.model.http.interceptor

import android.util.Log
import android.view.View
import com.huawei.common.utils.ActivityLifecycleHandler
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.ralmeren.baselibrary.R
import com.ralmeren.constants.BaseRouter
import java.io.IOException
import java.net.ProtocolException
import okhttp3.Interceptor
import okhttp3.Response

class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val request = chain.request()
            val headers = request.headers
            val headerForbidden= headers.get("Forbidden-Control")
            val forbidden = headerForbidden != null
            val noForbidden = headers.get("NO-Forbidden-Control") != null
            val response = chain.proceed(request)
            if (noForbidden) {
                return response
            }
            val code = response.code
            if (code == 401) {
                logout()
            }else if (forbidden&&code ==403){
                logout()
            }
            return response
        } catch (e: IOException) {
            // Only this message prompts; any other IOException is rethrown with no dialog.
            if (e is ProtocolException && e.message?.contains("Too many follow-up requests") == true) {
                Log.i("tiaoshi", "error")
                logout()
            }
            throw e
        }

    }
    private fun logout() {
        val curActivity = ActivityLifecycleHandler.curActivity
        // With no tracked activity the prompt is skipped silently.
        if (curActivity != null) {
            curActivity.runOnUiThread {
                val str = curActivity.getString(R.string.re_login)
                val fragment =
                    CenterDialogFragment.newInstance(
                        str,
                        needForceClick = true
                    )

                fragment.setPositiveClick(View.OnClickListener {
                    BaseRouter.performManualLogout(fragment.context)
                })

                fragment.show(curActivity.supportFragmentManager, "logout")
            }
        }
    }
}
