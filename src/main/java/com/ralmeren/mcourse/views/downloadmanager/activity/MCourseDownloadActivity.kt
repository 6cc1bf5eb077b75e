/*
 * Binds the shared course download screen to MCourseDownloadPresenter, which the base activity
 * gets from initPresenter with itself as the view.
 */
package com.ralmeren.mcourse.views.downloadmanager.activity

import com.huawei.common.library.download.activity.CourseDownloadActivity
import com.ralmeren.mcourse.views.downloadmanager.presenter.MCourseDownloadPresenter

class MCourseDownloadActivity : CourseDownloadActivity<MCourseDownloadPresenter>() {

    override fun initPresenter(): MCourseDownloadPresenter {
        return MCourseDownloadPresenter(this)
    }
}
