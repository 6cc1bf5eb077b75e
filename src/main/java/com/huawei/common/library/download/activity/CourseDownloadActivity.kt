/*
 * A base screen where the user picks course resources to download; a subclass supplies the
 * presenter that loads them. onCreate builds the presenter, registers it as a lifecycle observer
 * and hands it the intent extras, then shows a loading state and starts and binds DownloadService.
 * The presenter answers through the ICourseDownload.View callbacks: loadCourseDataFinished fills a
 * two-tab pager, getDownloadingResourceCount updates the title-bar badge, and addToDownload passes
 * downloaders to the service binder. The loading state gives way to the normal view only once both
 * the binder has connected and the course data has arrived, in whichever order they come.
 */
package com.huawei.common.library.download.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.library.download.contract.ICourseDownload
import com.huawei.common.library.download.fragment.CourseDownloadFragment
import com.huawei.common.library.download.manager.BaseDownloader
import com.huawei.common.library.download.manager.DownloadService
import com.huawei.common.library.download.model.DownloadEntity
import com.huawei.common.library.download.presenter.CourseDownlodPresenter
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.image.GlideUtils
import com.huawei.common.widget.load.SimpleStateView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

abstract class CourseDownloadActivity<T : CourseDownlodPresenter> :
        AllBaseActivity(), ICourseDownload.View {
    private var mPresenter: T? = null

    /**
     * Built on first access from the title bar's custom centre view, which is widened to the full
     * width; later accesses reuse that same view. If it has no layout params, the widening is
     * skipped.
     */
    private val topBarView: View by lazy {
        val titleView = findViewById<CommonTitleBar>(R.id.titleView)
        titleView.centerCustomView.apply {
            val layoutParams = layoutParams as RelativeLayout.LayoutParams?
            layoutParams?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                marginStart = 0
                marginEnd = 0
            }
        }
    }

    /**
     * Together with downloadBinder, this gates leaving the loading state: each of the two
     * callbacks checks the other's condition, so the state switches whichever comes last.
     */
    private var loadCourseDataFinished = false
    /**
     * Set when the download manager is opened and never reset, so every later onResume refreshes
     * the badge count.
     */
    private var fromDownloadManager = false

    private var downloadBinder: DownloadService.DownloadBinder? = null
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The service must hand back a DownloadBinder here, otherwise this cast throws.
            downloadBinder = service as DownloadService.DownloadBinder
            if (loadCourseDataFinished) {
                findViewById<SimpleStateView>(R.id.state_view).showNormal()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_download)
        initData()
        initViews()
        initListeners()
    }

    override fun onResume() {
        super.onResume()
        if (fromDownloadManager) {
            // The presenter reports the result back through getDownloadingResourceCount.
            mPresenter?.getDownloadingResouceCount()
        }
    }

    private fun initData() {
        mPresenter = initPresenter()
        mPresenter?.let {
            lifecycle.addObserver(it)
            // The extras may be null when the activity was started without any.
            it.initData(intent.extras)
        }
    }

    abstract fun initPresenter(): T

    private fun initListeners() {}

    private fun initViews() {
        setUpTitleView()
        // Stays visible until both the binder and the course data are available.
        findViewById<SimpleStateView>(R.id.state_view).showLoading()
        Intent(this, DownloadService::class.java).apply {
            // Starting as well as binding keeps the service running after unbindService in
            // onDestroy, until it is stopped.
            startService(this)
            bindService(this, connection, Context.BIND_AUTO_CREATE)
        }

    }

    private fun setUpTitleView() {
        // The buttons and title are looked up inside the centre custom view, not the whole layout.
        with(topBarView) {
            findViewById<ImageView>(R.id.left_btn).setOnClickListener {
                onBackPressed()
            }
            findViewById<FrameLayout>(R.id.right_btn).apply {
                setOnClickListener { goToDownloadManager() }
            }
            findViewById<TextView>(R.id.title_text).apply {
                setText(R.string.select_download)
            }
        }
    }

    fun goToDownloadManager() {
        fromDownloadManager = true
        mPresenter?.let { presenter ->
            CommonRouter.showDownloadManagerActiviity(this,
                    presenter.courseId,
                    presenter.courseName,
                    presenter.courseCover,
                    presenter.courseType,
                    false)
        }
    }


    /**
     * Zero hides the badge and restores the static icon. For a nonzero count the GIF is loaded
     * only when the badge was hidden, so counts 3 then 2 load the animation once and then just
     * change the text to "2".
     */
    override fun getDownloadingResourceCount(unFinishedCount: Int) {
        if (unFinishedCount == 0) {
            with(topBarView) {
                findViewById<TextView>(R.id.notify_point).apply {
                    visibility = View.INVISIBLE
                }
                findViewById<ImageView>(R.id.right_icon).apply {
                    setImageResource(R.drawable.icon_course_resource_downloading)
                }
            }
        } else {
            topBarView.findViewById<TextView>(R.id.notify_point).apply {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                    GlideUtils.loadSimpleGif(this@CourseDownloadActivity,
                            R.drawable.icon_content_downloading_animation,
                            topBarView.findViewById(R.id.right_icon))

                }
            }
            topBarView.findViewById<TextView>(R.id.notify_point).apply {
                text = unFinishedCount.toString()

            }
        }

    }

    override fun addToDownload(downloader: BaseDownloader) {
        // Does nothing until the service connection has delivered the binder.
        downloadBinder?.startDownload(downloader)
    }

    override fun loadCourseDataFinished(coursewareEntities: List<DownloadEntity>, audioEntities: List<DownloadEntity>) {
        loadCourseDataFinished = true
        downloadBinder?.run {
            findViewById<SimpleStateView>(R.id.state_view).showNormal()
        }

        // Linked before the adapter is set; TabLayout's auto-refresh picks up the adapter and its
        // page titles when they are assigned below.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))

        // With this behaviour, only the visible page is moved to the resumed state.
        findViewById<ViewPager>(R.id.view_pager).adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // Page 0 shows the courseware entities and page 1 the audio entities; both read
                // the course fields from the presenter when the fragment is created.
                return if (position == 0) {
                    CourseDownloadFragment.newInstance(mPresenter?.courseId
                            , mPresenter?.courseName
                            , mPresenter?.courseCover
                            , mPresenter?.courseType
                            , coursewareEntities)
                } else {
                    CourseDownloadFragment.newInstance(mPresenter?.courseId
                            , mPresenter?.courseName
                            , mPresenter?.courseCover
                            , mPresenter?.courseType
                            , audioEntities)

                }
            }

            // For example, five courseware entities give the courseware label followed by "(5)".
            override fun getPageTitle(position: Int) = if (position == 0) {
                getString(R.string.edx_course_resource_type_courseware) + "(" + coursewareEntities.size + ")"

            } else {
                (getString(R.string.edx_course_resource_type_audio) + "(" + audioEntities.size + ")")

            }

            override fun getCount() = 2
        }
        mPresenter?.run {
            // A request that came from audio opens on the second tab instead of the first.
            if (isFromAudio) {
                findViewById<ViewPager>(R.id.view_pager).currentItem = 1
            }
        }
    }

    override fun showEmptyView() {
        findViewById<SimpleStateView>(R.id.state_view).showEmpty()

    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(connection)
    }
}
