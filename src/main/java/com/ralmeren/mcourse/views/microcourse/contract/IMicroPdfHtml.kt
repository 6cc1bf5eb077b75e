/*
 * View contract for PDF or HTML components, through which the presenter starts loading from a
 * component, loads a URL, or reports an error.
 */
package com.ralmeren.mcourse.views.microcourse.contract

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.mvp.BaseContract

interface IMicroPdfHtml : BaseContract.IView{

    fun setPdfSetting()

    fun showLoadErrorMessage()

    fun beginLoadViewWithUrl(courseComponent: CourseComponent)

    fun doLoadUrl(forceLoad: Boolean, url: String?)

    fun showFullScreenButton()
}
