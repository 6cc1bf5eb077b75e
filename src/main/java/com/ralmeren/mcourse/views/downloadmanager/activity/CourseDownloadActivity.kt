/*
 * Lets the user pick course resources to download, in two tabs for courseware and audio that the
 * presenter fills. The screen starts and binds the download service. The loading view is cleared
 * only once the binder has connected and the course data has loaded, whichever happens last.
 * Downloads go to the binder, the top bar shows a badge with the number of unfinished downloads,
 * and a storage bar shows the used space.
 */
package com.ralmeren.mcourse.views.downloadmanager.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.huawei.common.widget.topbar.TopBarView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.downloadmanager.contract.ICourseDownloadView
import com.ralmeren.mcourse.views.downloadmanager.fragment.CourseDownloadFragment
import com.ralmeren.mcourse.views.downloadmanager.model.DownloadEntity
import com.ralmeren.mcourse.views.downloadmanager.presenter.CourseDownlodPresenter
import com.ralmeren.module.download.manager.BaseDownloader
import com.ralmeren.module.download.manager.DownloadService
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.widget.progress.DownLoadProgressBg
import com.ralmeren.widget.progress.DownloadProgress

class CourseDownloadActivity : BaseMvpActivity<CourseDownlodPresenter>(), ICourseDownloadView {

    /**
     * Set when leaving for the download manager, so that onResume refreshes the unfinished count
     * on return.
     */
    private var fromDownloadManager = false

    /**
     * Checked together with downloadBinder to decide when loading is complete.
     */
    private var loadCourseDataFinished = false

    private val topBarView: View by lazy {
        View.inflate(this, R.layout.topbar_with_notification, null)
    }

    /**
     * Null until the service connects, and download requests made before then are dropped.
     */
    private var downloadBinder: DownloadService.DownloadBinder? = null

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            downloadBinder = service as DownloadService.DownloadBinder
            // Loading is finished here only if the course data has already arrived; otherwise
            // loadCourseDataFinished finishes it.
            if (loadCourseDataFinished) {
                loadingView?.onLoadingComplete()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }

    override fun initPresenter(): CourseDownlodPresenter {
        return CourseDownlodPresenter()
    }

    override fun onResume() {
        super.onResume()
        // Until the user has opened the download manager, resuming does not refresh the count.
        if (fromDownloadManager) {
            mPresenter.getDownloadingResouceCount()
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_course_download
    }

    override fun initViews() {
        setUpTitleView()
        loadingView?.showLoadBegin()
        val intent = Intent(this, DownloadService::class.java)
        // The service is started as well as bound, so it keeps running after this screen unbinds.
        startService(intent)
        bindService(intent, connection, Context.BIND_AUTO_CREATE) //绑定服务
    }

    private fun setUpTitleView() {
        topBarView.findViewById<ImageView>(R.id.left_btn).setOnClickListener { onBackPressed() }
        topBarView.findViewById<FrameLayout>(R.id.right_btn).setOnClickListener { goToDownloadManager() }
        topBarView.findViewById<TextView>(R.id.title_text).setText(R.string.select_download)
        findViewById<TopBarView>(R.id.titleView).useCoustomeView(topBarView)
    }

    override fun initListeners() {

    }

    fun goToDownloadManager() {
        fromDownloadManager = true
        // Passes the presenter's course ID, name and cover, with the trailing false forwarded as
        // it is.
        CourseRouter.showDownloadManagerActiviity(this, mPresenter.courseId, mPresenter.courseName, mPresenter.courseCover, false)
    }

    /**
     * 刷新当前需要显示的空间
     */
    override fun refreshSDCardSize(storageUsed: Float, progressRound: Float, storageUsedPercent: Int) {
        // Puts the used space and the second figure into the storage string, then sets the same
        // percentage on both the label and the background bar.
        findViewById<DownloadProgress>(R.id.tv_progress).setTextContent(
            resources.getString(R.string.download_sd_have,
                storageUsed, progressRound)
        )
        findViewById<DownloadProgress>(R.id.tv_progress).setProgress(storageUsedPercent)
        findViewById<DownLoadProgressBg>(R.id.v_progress_bg).setProgress(storageUsedPercent)
    }

    override fun getDownloadingResourceCount(unFinishedCount: Int) {
        // With no unfinished downloads, the badge is hidden and a static icon is shown.
        if (unFinishedCount == 0) {
            topBarView.findViewById<TextView>(R.id.notify_point).visibility = View.INVISIBLE
            topBarView.findViewById<ImageView>(R.id.right_icon).setImageResource(R.drawable.icon_course_resource_downloading)
        } else {
            // The animated icon loads only when the badge turns visible, which avoids restarting
            // the animation on every count update; the number itself is refreshed every time.
            if (topBarView.findViewById<TextView>(R.id.notify_point).visibility != View.VISIBLE) {
                topBarView.findViewById<TextView>(R.id.notify_point).visibility = View.VISIBLE
                GlideUtils.loadSimpleGif(this,
                    R.drawable.icon_content_downloading_animation,
                    topBarView.findViewById(R.id.right_icon))
            }
            topBarView.findViewById<TextView>(R.id.notify_point).text = unFinishedCount.toString()
        }
    }

    override fun addToDownload(downloader: BaseDownloader) {
        downloadBinder?.startDownload(downloader)
    }

    /**
     * Called with the two entity lists that back the tabs.
     */
    override fun loadCourseDataFinished(coursewareEntities: List<DownloadEntity>, audioEntities: List<DownloadEntity>) {
        loadCourseDataFinished = true
        // Mirrors the check in onServiceConnected.
        if (downloadBinder != null) {
            loadingView?.onLoadingComplete()
        }

        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        // Page 0 lists courseware entities and page 1 lists audio entities. Each title adds the
        // count, so three courseware items give the courseware label followed by (3). Only the
        // visible page's fragment is resumed.
        findViewById<ViewPager>(R.id.view_pager).setAdapter(object :FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
            override fun getCount(): Int {
                return 2
            }

            override fun getItem(position: Int): Fragment {
                return if (position == 0) {
                    CourseDownloadFragment.newInstance(mPresenter.courseId, mPresenter.courseName, mPresenter.courseCover, coursewareEntities)
                } else {
                    CourseDownloadFragment.newInstance(mPresenter.courseId, mPresenter.courseName, mPresenter.courseCover, audioEntities)
                }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return if (position == 0) {
                    getString(R.string.edx_course_resource_type_courseware) + "(" + coursewareEntities.size + ")"
                } else {
                    getString(R.string.edx_course_resource_type_audio) + "(" + audioEntities.size + ")"
                }
            }

        })
    }

    override fun showEmptyView() {
        // Shows the no-data view with the course empty image.
        loadingView?.showCustomNoData(getString(R.string.havenothingdata), null, R.drawable.course_empty,true)
    }

    /**
     * 解绑服务
     */
    override fun onDestroy() {
        super.onDestroy()
        // Only unbinds; the started service is not stopped here.
        unbindService(connection)
    }
}
