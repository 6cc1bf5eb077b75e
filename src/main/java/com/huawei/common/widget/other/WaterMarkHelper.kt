/*
 * Sets a view's background to a WaterMarkView showing the CAppProxy user name with today's date,
 * formatted in the default locale, and "NO COPY"; null views are skipped.
 */
package com.huawei.common.widget.other

import android.view.View
import com.huawei.common.base.proxy.CAppProxy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object WaterMarkHelper {
    fun setExamWaterMark(v: View?) {
        if (v == null)
            return
        val locale = Locale.getDefault()
        val formatData = SimpleDateFormat("yyyy-MM-dd", locale).format(Date())
        val str = "${CAppProxy.environment.userName} $formatData"
        v.background = WaterMarkView(v.context, arrayOf(str, "NO COPY"))
    }
}
