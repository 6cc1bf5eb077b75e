/*
 * Captures device, app, screen and user details once, when the object is built. Later changes to
 * the environment or the screen are not reflected in it.
 */
package com.huawei.common.h5

import android.content.Context
import android.os.Build
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.business.analytic.model.EdxCourseBaseEvent
import com.huawei.common.utils.other.Language
import kotlin.math.roundToInt

class NativeInfo(ctx: Context) {
    val device: String = Build.MODEL
    val systemVersion: String = Build.VERSION.RELEASE
    /**
     * For example, "v1.2.3-beta" becomes "1.2.3". Every "v" in the string is removed, not only a
     * leading one.
     */
    val appVersion: String = EdxCourseBaseEvent.APP_VERSION_NAME.replace("v", "").replace("-beta", "")
    /**
     * If there is no environment, this and the other user fields fall back to "".
     */
    val cookie: String = CAppProxy.environment?.cookie ?: ""
    val screenWidth: Int
    val screenHeight: Int
    val lang: String = if (Language.isZHLanguage()) "cn" else "en"
    val userId: String = CAppProxy.environment?.userId ?: ""
    val userName: String = CAppProxy.environment?.h5UserName ?: ""
    val userNameEN: String = CAppProxy.environment?.userNameEN ?: ""

    init {
        val metrics = ctx.resources.displayMetrics
        // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392.7, which rounds to
        // 393.
        screenWidth = (metrics.widthPixels / metrics.density).roundToInt()
        screenHeight = (metrics.heightPixels / metrics.density).roundToInt()
    }
}
