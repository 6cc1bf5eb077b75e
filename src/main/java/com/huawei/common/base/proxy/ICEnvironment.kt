package com.huawei.common.base.proxy

import android.os.Bundle
import com.huawei.common.base.model.course.CourseComponent

/**
 * isUat selects the beta paths in CEnvPath. cookie and hostUrl become the Cookie and Referer
 * headers for RalmeRen video.
 */
interface ICEnvironment {

    fun buildVideoBundle(courseComponent: CourseComponent?): Bundle?
    val isUat: Boolean
    val hostUrl: String?
    val userId: String?

    fun getImageUrl(imageUrl: String?): String?

    val userName: String?
    val userNameEN: String?
    val h5UserName: String?
    fun logE(errorInfo: String?)


    val applicationId: String?

    val cookie: String?
}
