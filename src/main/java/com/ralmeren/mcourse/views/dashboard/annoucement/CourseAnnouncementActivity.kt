/*
 * Shows the announcements of the course whose id arrives in the "edxCourseId" intent extra.
 * onCreate sets the layout, and initView wires the back button, the list and its adapter, and puts
 * the state view into loading. initData then asks CourseAPI for the announcements and switches the
 * state view to normal, empty or error depending on the result. Tapping a row opens the detail
 * screen with that announcement's content.
 */
package com.ralmeren.mcourse.views.dashboard.annoucement

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.model.AnnouncementsModel
import com.ralmeren.mcourse.utils.CourseRouter
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_course_announcement.*

class CourseAnnouncementActivity : BaseAppActivity() {

    // Read from the intent in initData; when the extra is absent no request is made and the screen
    // stays on loading.
    private var courseId: String? = null

    private val courseApi by lazy {
        CourseAPI.getInstance()
    }

    private val courseAnnouncementAdapter by lazy {
        CourseAnnouncementAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_announcement)
        // initView runs first so the adapter and the loading state are in place before any result
        // arrives.
        initView()
        initData()
    }

    private fun initView() {
        // Loading is shown so the screen has a state until the request reports back.
        state_view.showLoading()
        title_view.leftImageButton.setOnClickListener {
            finish()
        }
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = courseAnnouncementAdapter
        courseAnnouncementAdapter.onItemClickListener = object : CourseAnnouncementAdapter.OnItemClickListener {
            override fun onItemClick(view: View, announcementsModel: AnnouncementsModel) {
                // Only the content string is handed to the detail screen, not the whole model.
                CourseRouter.showCourseAnnouncementDetail(this@CourseAnnouncementActivity, announcementsModel.content)
            }

        }
    }

    private fun initData() {
        courseId = intent.getStringExtra("edxCourseId")
        courseId?.let { id ->
            courseApi.getCourseAnnouncements(id)
                    .subscribe(object : SimpleObserver<List<AnnouncementsModel>>() {
                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            // Adding the subscription to mCompositeDisposable ties it to the
                            // disposable container held by BaseAppActivity.
                            mCompositeDisposable.add(d)
                        }

                        override fun onNext(announcements: List<AnnouncementsModel>) {
                            super.onNext(announcements)
                            // An empty list shows the empty state rather than a blank list.
                            if (announcements.isNotEmpty()) {
                                state_view.showNormal()
                                courseAnnouncementAdapter.refreshData(announcements)
                            } else {
                                state_view.showEmpty()
                            }
                        }

                        override fun onError(e: Throwable) {
                            // Any failure in the request switches to the error state and leaves
                            // the list untouched.
                            super.onError(e)
                            state_view.showError()
                        }
                    })
        }
    }

}
