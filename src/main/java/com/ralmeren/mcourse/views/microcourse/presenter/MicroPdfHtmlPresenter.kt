/*
 * Shows one course unit as either a PDF or an HTML page. initData takes the CourseComponent from
 * "course_unit" and tells the view to begin loading. doLoadWithType then picks the type from the
 * component's class. A PDF first resolves a URL through the OBS response, while HTML hands
 * blockUrl to the view directly. isPdf and isHtml report the type picked by the last
 * doLoadWithType call, which is HTML beforehand.
 */
package com.ralmeren.mcourse.views.microcourse.presenter

import android.os.Bundle

import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.PdfBlockModel
import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.utils.PdfUtils
import com.ralmeren.mcourse.views.microcourse.contract.IMicroPdfHtml
import com.ralmeren.utils.common.UrlUtil

class MicroPdfHtmlPresenter : BaseRxPresenter<IMicroPdfHtml>() {
    var courseComponent: CourseComponent? = null
    private var blockType: BlockType = BlockType.HTML
    private val courseAPI: CourseAPI by lazy {
        CourseAPI.getInstance()
    }

    val isPdf: Boolean
        get() = blockType === BlockType.PDF
    val isHtml: Boolean
        get() = blockType === BlockType.HTML

    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            // The button appears only when the flag is true, and a missing key reads as false.
            if (bundle.getBoolean("show_full_screen")) {
                mView.showFullScreenButton()
            }
            courseComponent = bundle.getSerializable("course_unit") as CourseComponent?
            courseComponent?.let {
                mView.beginLoadViewWithUrl(it)
            }
        }
    }

    //正常情况下直接加载pdf或者html
    fun doLoadWithType(forceLoad: Boolean) {
        // Anything that is not a PdfBlockModel, including a null component, is treated as HTML.
        blockType = if (courseComponent is PdfBlockModel) { //Pdf类型
            BlockType.PDF
        } else { //HTML
            BlockType.HTML
        }
        if (blockType === BlockType.PDF) { //pdf
            mView.setPdfSetting()
            loadPdf(forceLoad)
        } else {
            if (blockType === BlockType.HTML) {
                loadHtml(true)
            }
        }

    }

    //加载pdf
    private fun loadPdf(isAutoLoad: Boolean) {
        // This cast relies on doLoadWithType having just confirmed a PdfBlockModel.
        val objectKey = (courseComponent as PdfBlockModel).data.objectKey
        addDisposableObserver(courseAPI.getOBSResponse(objectKey)
                .subscribe({ obsResponse ->
                    obsResponse?.let {
                        // The resolved URL is encoded before it is combined with the course and
                        // block ids. A null response loads nothing, and an error shows the load
                        // error message.
                        val url = UrlUtil.encode(it.url)
                        val pdfLoadUrl = PdfUtils.getPdfLoadUrl(url,courseComponent?.courseId,courseComponent?.id)
                        mView.doLoadUrl(isAutoLoad,pdfLoadUrl)
                    }
                }, {mView.showLoadErrorMessage() }))
    }

    //加载html
    private fun loadHtml(isAutoLoad: Boolean) {
        (courseComponent?.blockUrl ?: "").let { mView.doLoadUrl(isAutoLoad, it) }
    }
}
