/*
 * Shows a course's handouts by reading the course id from the intent, showing a loading state,
 * fetching the handout from CourseAPI and rendering its HTML in a web view. The state view moves
 * from loading to normal, empty or error according to the result. The request's Disposable is
 * added to the inherited mCompositeDisposable as soon as it is subscribed.
 */
package com.ralmeren.mcourse.views.dashboard.handout

import android.os.Bundle
import android.text.TextUtils

import com.huawei.common.utils.rxjava.SimpleObserver
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.Config
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.model.HandoutModel
import com.ralmeren.module.webview.EdxWebView
import com.ralmeren.module.webview.WebViewUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.disposables.Disposable

class CourseHandoutActivity : BaseAppActivity() {

    private var courseId: String? = null
    private val courseApi: CourseAPI by lazy {
        CourseAPI.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_handout)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<CommonTitleBar>(R.id.title_view).leftImageButton.setOnClickListener {
            finish()
        }
        findViewById<SimpleStateView>(R.id.state_view).showLoading()
    }

    private fun initData() {
        courseId = intent.getStringExtra("edxCourseId")
        // With no "edxCourseId" extra nothing is requested, and the state view stays on loading.
        courseId?.let {
            courseApi
                    .getCourseHandOut(it)
                    .subscribe(object : SimpleObserver<HandoutModel>() {
                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            mCompositeDisposable.add(d)
                        }

                        override fun onNext(t: HandoutModel) {
                            // showNormal runs before the emptiness check, so an empty or null
                            // handouts_html passes through it before showEmpty.
                            findViewById<SimpleStateView>(R.id.state_view).showNormal()
                            if (!TextUtils.isEmpty(t.handouts_html)) {
                                populateHandouts(t)
                            } else {
                                findViewById<SimpleStateView>(R.id.state_view).showEmpty()
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            findViewById<SimpleStateView>(R.id.state_view).showError()
                        }
                    })
        }
    }

    private fun populateHandouts(handout: HandoutModel) {
        // The handout HTML is placed in a header div inside a body, after the initial content
        // WebViewUtils puts in the buffer.
        val buffer = WebViewUtils.getIntialWebviewBuffer(this, logger)
                .append("<body>")
                .append("<div class=\"header\">")
                .append(handout.handouts_html)
                .append("</div>")
                .append("</body>")

        findViewById<EdxWebView>(R.id.webview).clearCache(true)
        // The API host is the base URL, so relative links and images in the handout resolve
        // against it; the cache is cleared first so resources cached by earlier loads are not
        // reused.
        findViewById<EdxWebView>(R.id.webview)
                .loadDataWithBaseURL(Config.getInstance().apiHostURL, buffer.toString(), "text/html", "UTF-8", null)
    }
}
