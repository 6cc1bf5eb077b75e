/*
 * Decides how a course unit page in a web view gets its content, and keeps its download state
 * current. initData reads the component from the Bundle. A PDF block then loads a local file when
 * its download is done and the file exists, or otherwise a remote address fetched from the course
 * API. Any other component loads its block URL. Each subscription is handed to
 * addDisposableObserver, and bus events for download success, check and delete refresh the state
 * the view shows.
 */
package com.ralmeren.mcourse.views.unit.presenter

import android.os.Bundle

import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.OBSResponse
import com.huawei.common.base.model.course.PdfBlockModel
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.download.utils.DownloadHelper
import com.huawei.common.library.download.utils.DownloadUtil
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.utils.PdfUtils
import com.ralmeren.mcourse.views.unit.contractor.ICourseWebview
import com.ralmeren.utils.common.UrlUtil

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.File

class CourseWebViewPresenter : BaseRxPresenter<ICourseWebview>() {
    private var courseComponent: CourseComponent? = null
    /**
     * Stays HTML until doLoadWithType sees a PdfBlockModel, so isPdf is false before initData
     * runs.
     */
    private var blockType = BlockType.HTML
    /**
     * The API instance is created on the first courseAPI read, which happens only on the remote
     * PDF path.
     */
    private val courseAPIDelegate = lazy { CourseAPI.getInstance() }

    /**
     * componentId and resourceId both return the component id, while blockId reads a separate
     * field.
     */
    val componentId: String?
        get() = if (courseComponent != null) courseComponent!!.id else null

    val isPdf: Boolean
        get() = blockType === BlockType.PDF

    val isHtml: Boolean
        get() = blockType === BlockType.HTML

    val courseId: String?
        get() = if (courseComponent != null) courseComponent!!.courseId else null

    val resourceId: String?
        get() = if (courseComponent != null) courseComponent!!.id else null

    val blockId: String?
        get() = if (courseComponent != null) courseComponent!!.blockId else null

    /**
     * Reads the component under course_unit. With no bundle or no component nothing is loaded, yet
     * the bus is still observed. In that case only a delete event triggers a state check, and it
     * uses a null block id.
     */
    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            courseComponent = bundle.getSerializable("course_unit") as CourseComponent?
        }
        if (courseComponent != null) {
            doLoadWithType()
        }
        observeRxBus()

    }

    private fun doLoadWithType() {
        if (courseComponent is PdfBlockModel) {
            blockType = BlockType.PDF
            mView.setPdfSetting()
            // For each state emitted, the view's download state is updated first, and then the
            // page reloads from the local file or from the network.
            addDisposableObserver(DownloadHelper.getDownloadState(blockId)
                .subscribe(object : Consumer<Int> {
                    override fun accept(state: Int?) {
                        // The non-null assertion assumes getDownloadState never emits null.
                        mView.updateDownloadState(state!!)
                        val cacheDir =
                            DownloadUtil.getCacheDir(
                                this@CourseWebViewPresenter.objectKey
                            )
                        // The local copy is looked up as encrypted.pdf inside the cache directory
                        // derived from objectKey. Both a done state and an existing file are
                        // required, so a done state whose file is gone still loads remotely.
                        val file = File(cacheDir, "encrypted.pdf")
                        // state 2: the PDF has already been downloaded
                        if (state == DownloadHelper.STATE_DONE && file.exists()) {
                            loadLocalPdf(file.absolutePath)
                            mView.showToast()
                        } else {
                            loadPdf()
                        }
                    }
                }))
        } else {
            blockType = BlockType.HTML
            loadHtml()
        }
    }

    /**
     * Falls back to an empty string when the component, its data or its key is missing. The cast
     * assumes the component is a PdfBlockModel or null.
     */
    private val objectKey: String
        get() {
            val pdfModel = courseComponent as PdfBlockModel?
            return if (pdfModel != null && pdfModel.data != null && pdfModel.data!!.objectKey != null) pdfModel.data!!.objectKey!! else ""
        }

    private fun loadLocalPdf(localPath: String) {
        val url = PdfUtils.getPdfLoadUrl(localPath, courseId, componentId)
        mView.doLoadUrl(true, url)
    }

    private fun loadPdf() {
        val objectKey = objectKey
        // The response URL is encoded before PdfUtils builds the load URL with the course and
        // component ids. A failure shows the load error message instead.
        courseAPI.getOBSResponse(objectKey).subscribe(object : SimpleObserver<OBSResponse>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
            }

            override fun onNext(obs: OBSResponse) {
                super.onNext(obs)
                val encodedObsUrl = UrlUtil.encode(obs.url)
                val url = PdfUtils.getPdfLoadUrl(encodedObsUrl, courseId, componentId)
                mView.doLoadUrl(true, url)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.showLoadErrorMessage()
            }
        })
    }

    private fun loadHtml() {
        // A null component or a null block URL loads an empty string.
        mView.doLoadUrl(true, courseComponent?.blockUrl ?: "")
    }

    /**
     * Only refreshes the shown state. Unlike doLoadWithType, it never reloads the page.
     */
    private fun checkDownloadState(blockId: String?) {
        addDisposableObserver(DownloadHelper.getDownloadState(blockId)
            .subscribe(object : Consumer<Int> {
                override fun accept(state: Int?) {
                    mView.updateDownloadState(state!!)
                }
            }))
    }

    private fun observeRxBus() {
        addDisposableObserver(CommonRxBus.getInstance().toObserverable()
            .subscribe(object : Consumer<CommonRxBus.Event> {
                override fun accept(eventBean: CommonRxBus.Event) {
                    // A success counts only when the item's course id matches this page's course
                    // id and its resourceId matches blockId. STATE_DONE is then pushed without
                    // querying DownloadHelper.
                    if (eventBean.code == CommonActionType.RXBUS_EVENT_DOWNLOAD_FILE_SUCCESS && eventBean.content is DownloadItem) {
                        val content = eventBean.content as DownloadItem
                        if (courseId == content.courseId && blockId == content.resourceId) {
                            mView.showDownloadSuccess()
                            mView.updateDownloadState(DownloadHelper.STATE_DONE)
                        }
                    } else if (eventBean.code == CommonActionType.RXBUS_EVENT_CHECK_DOWNLOAD && eventBean.content is String) {
                        val downloadId = eventBean.content as String
                        if (downloadId == blockId) {
                            checkDownloadState(blockId)
                        }
                    } else if (eventBean.code == CommonActionType.RXBUS_EVENT_DOWNLOAD_DELETE) {
                        checkDownloadState(blockId)
                    }
                }
            }))
    }

    /**
     * Reads the lazy delegate, creating the instance on first use.
     */
    private val courseAPI: CourseAPI
        get() = courseAPIDelegate.value
}
