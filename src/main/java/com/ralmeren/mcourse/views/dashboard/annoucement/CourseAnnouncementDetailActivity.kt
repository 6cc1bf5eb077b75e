/*
 * Renders one announcement, passed as HTML in the "announcementContent" extra, inside a WebView,
 * and finishes when the title's back button is pressed.
 */
package com.ralmeren.mcourse.views.dashboard.annoucement

import android.os.Bundle
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.Config
import com.ralmeren.mcourse.R
import com.ralmeren.utils.tools.StringUtil
import kotlinx.android.synthetic.main.activity_course_announcement_detail.*

class CourseAnnouncementDetailActivity : BaseAppActivity() {

    private var content: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_announcement_detail)
        initTitleView()
        content = intent.getStringExtra("announcementContent")
        content?.let {
            // Using apiHostURL as the base lets relative links in the HTML resolve against the API
            // host, with the data read as UTF-8 text/html. Null content leaves the WebView empty.
            webviewAnnouncement.loadDataWithBaseURL(Config.getInstance().apiHostURL, it, "text/html",
                    StringUtil.UTF_8.name(), null)
        }
    }

    private fun initTitleView() {
        title_view.leftImageButton.setOnClickListener {
            finish()
        }
    }

}
