/*
 * Shows a course unit in a web view, either as HTML or as a PDF, and serves as the view half of a
 * presenter pair. The presenter drives loading and feedback through doLoadUrl, setPdfSetting, the
 * download-state methods and the toast methods. initViews sets up the web view and attaches a
 * page-status listener that hides the progress bar at the right moment for each content type. PDF
 * navigation works by running JavaScript against a 'pageNumber' input, reading it to record note
 * positions and writing it to jump to a page.
 */
package com.ralmeren.mcourse.views.unit

import android.os.Bundle
import android.widget.Toast

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.business.cache.NoteManager
import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.listener.SimplePageStatusListener
import com.ralmeren.mcourse.views.unit.contractor.ICourseWebview
import com.ralmeren.mcourse.views.unit.presenter.CourseWebViewPresenter
import kotlinx.android.synthetic.main.fragment_authenticated_webview.*

class CourseWebViewFragment : BaseMvpFragment<CourseWebViewPresenter>(), ICourseWebview {

    companion object {
        /**
         * The unit is placed in the fragment arguments under "course_unit", so it is restored with
         * the arguments when the system recreates the fragment.
         */
        fun newInstance(unit: CourseComponent): CourseWebViewFragment {
            val fragment = CourseWebViewFragment()
            val bundle = Bundle()
            bundle.putSerializable("course_unit", unit)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun initPresenter(): CourseWebViewPresenter {
        return CourseWebViewPresenter()
    }

    override fun initViews() {
        initWebViewSettings()
        setPageStatusListener()
    }

    private fun initWebViewSettings() {
        activity?.let { auth_webview?.initWebView(it, loadingUrl = true, scrollIntercept = true) }
    }

    private fun setPageStatusListener() {
        auth_webview?.getWebViewClient()?.setPageStatusListener(object : SimplePageStatusListener() {
            override fun onPageFinished() {
                // For a PDF, progress is hidden only once the page has finished, since the
                // viewer's page input exists only after loading.
                if (mPresenter.isPdf) {
                    auth_webview?.hideProgress()
                    val page = NoteManager.getInstance().getPdfNotePage(mPresenter.componentId ?: "")
                    // A cached note page is jumped to just once. It is then reset to 0, so a later
                    // reload stays on the viewer's own page.
                    if (page > 0) {
                        jumpTo(page)
                        NoteManager.getInstance().cachePdfNotePages(mPresenter.componentId, 0)
                    }

                }
            }

            override fun onPageLoadProgress(progress: Int) {
                // HTML hides progress when load progress reaches exactly 100, not on the finish
                // callback.
                if (progress == 100 && mPresenter.isHtml) {
                    auth_webview?.hideProgress()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        auth_webview?.onResume()
    }

    override fun onPause() {
        super.onPause()
        auth_webview?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        auth_webview?.onDestroy()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_authenticated_webview
    }

    override fun onDestroyView() {
        super.onDestroyView()
        auth_webview?.onDestroyView()
        auth_webview?.onDestroy()
    }

    override fun doLoadUrl(forceLoad: Boolean, url: String) {
        auth_webview?.loadUrl(forceLoad, url)
    }

    override fun setPdfSetting() {
        auth_webview?.setForPDF()
    }

    override fun showLoadErrorMessage() {
        Toast.makeText(context, resources.getString(R.string.load_failed), Toast.LENGTH_SHORT).show()
    }

    override fun updateDownloadState(state: Int) {
        // Download state is forwarded only when the host is CourseUnitNavigationActivity. With any
        // other host it is dropped.
        if (activity is CourseUnitNavigationActivity) {
            (activity as CourseUnitNavigationActivity).updateDownloadStatus(state)
        }
    }

    override fun showDownloadSuccess() {
        // The toast is skipped when the fragment is not resumed, so no message appears after the
        // user has left the screen.
        if (isResumed) {
            ToastUtils.toastShort(context, R.string.pdf_download_success)
        }
    }

    override fun showToast() {
        // Progress is hidden even when not resumed. Only the message depends on visibility.
        auth_webview?.hideProgress()
        if (isResumed) {
            ToastUtils.toastShort(context, getString(R.string.useing_local_file))
        }
    }

    // pdf记笔记
    fun getPdfPageNumber() {
        // The script returns "current/max" from the viewer's page input. evaluateJavascript hands
        // back the result JSON-encoded, so a string arrives wrapped in quotes. The length check
        // skips an empty quoted result.
        auth_webview?.getWebView()?.evaluateJavascript("javascript:(function(){\n" +
                "\tvar pageNumber = document.getElementById('pageNumber').value;\n" +
                "    var pageMax = document.getElementById('pageNumber').max;\n" +
                "    return pageNumber+\"/\"+pageMax;\n" +
                "})()") { value ->
            if (value.length > 2) {
                // Strips the surrounding quotes, for example "\"3/10\"" becomes "3/10", which is
                // passed on as the note position.
                val position = value.substring(1, value.length - 1)

                if (getActivity() is CourseUnitNavigationActivity) {
                    (activity as CourseUnitNavigationActivity).showNoteManager("note_type_pdf", mPresenter?.resourceId, position)
                }
            }
        }
    }

    fun jumpPosition(positionStr: String?) {
        if (positionStr != null) {
            // Expects the "page/max" form produced by getPdfPageNumber and uses the part before
            // the slash, so "3/10" jumps to page 3.
            val page = positionStr.split("/")
            jumpTo(NumberHelper.parseInt(page[0]))
        }
    }

    fun getBlockId(): String? {
        return mPresenter?.blockId
    }

    // Setting an input's value from script fires no change event, so one is dispatched by hand.
    // This makes the viewer's own listener move to the page.
    private fun jumpTo(position: Int) {
        auth_webview?.getWebView()?.evaluateJavascript("javascript:(function(){\n" +
                "\tvar a = document.getElementById('pageNumber')\n" +
                "    a.value = $position\n" +
                "    var e = new Event('change');\n" +
                "    a.dispatchEvent(e)\n" +
                "})()") { }
    }
}
