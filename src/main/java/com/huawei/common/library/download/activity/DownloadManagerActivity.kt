/*
 * Shows the downloaded items of a course and lets the user open finished items, change the state
 * of unfinished ones, or enter an edit mode to select and delete rows. onCreate registers the
 * presenter as a lifecycle observer, starts and binds DownloadService, and connects a
 * MediaBrowserCompat to MusicPlayService. Once the binder arrives, the presenter loads the items
 * and reports back through the IDownloadManager.View callbacks such as refreshList and
 * refreshAfterDelete. The isEditing flag is mirrored into the adapter and decides whether a row
 * tap toggles its check box or acts on the item. Track changes from the media controller mark the
 * playing row and the most recent resource, which scrollToRecently brings to the top.
 */
package com.huawei.common.library.download.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.library.audio.MusicPlayService
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.db.entity.OfflineRecord
import com.huawei.common.library.download.adapter.DownloadManagerAdapter
import com.huawei.common.library.download.contract.IDownloadManager
import com.huawei.common.library.download.manager.BaseDownloader
import com.huawei.common.library.download.manager.DownloadService
import com.huawei.common.library.download.manager.DownloaderManager
import com.huawei.common.library.download.presenter.DownloadManagerPresenter
import com.huawei.common.utils.image.GlideUtils
import com.huawei.common.utils.other.NetWorkUtils
import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.CenterDialogFragment
import kotlinx.android.synthetic.main.activity_download_manager.*
import java.io.File
import java.util.Locale

/**
 * 下载记录页面
 *
 */
class DownloadManagerActivity : AllBaseActivity(), IDownloadManager.View,
    DownloadManagerAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Assigned in initMediaBrowser during onCreate; onDestroy disconnects it without a check, so
     * it relies on onCreate having reached that step.
     */
    private lateinit var mediaBrowser: MediaBrowserCompat

    /**
     * Created lazily with this activity as its view; first touched in initData, where it is also
     * added as a lifecycle observer.
     */
    private val mPresenter: DownloadManagerPresenter by lazy {
        DownloadManagerPresenter(this)
    }
    /**
     * Holds the check list, the edit flag and the recent and playing ids that several methods here
     * read and write.
     */
    private val adapter: DownloadManagerAdapter by lazy {
        DownloadManagerAdapter(applicationContext)
    }

    /**
     * Stays null until the media browser connects, so onDestroy unregisters through a safe call.
     */
    private var mediaController: MediaControllerCompat? = null

    /**
     * Stays null until the service connects; every binder call uses a safe call, so start, stop or
     * restart actions before binding do nothing.
     */
    private var downloadBinder: DownloadService.DownloadBinder? = null
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {

        }

        override fun onServiceConnected(
            name: ComponentName,
            service: IBinder
        ) {
            // The binder is stored before items are requested, so any view callback the presenter
            // triggers, such as addToDownload, can already reach it.
            downloadBinder = service as DownloadService.DownloadBinder
            mPresenter.initDownloadItems()
        }
    }

    /**
     * Selection-mode flag; goToEdit and cancelEdit keep it equal to adapter.isEditing.
     */
    private var isEditing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_manager)
        // initData runs first so the presenter already holds the intent extras when initViews
        // binds the service that later asks it to load items.
        initData()
        initViews()
        initListeners()
        initMediaBrowser()
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // A null media id, for example when nothing is playing, clears the playing highlight
            // in the else branch.
            val mediaId = metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            if (mediaId != null) {
                // Only ids present in this list are acted on; a track from another course leaves
                // the saved recent id and the highlight unchanged.
                val item = adapter.resourceRecords.firstOrNull { record ->
                    record.resourceId == mediaId
                }
                if (item != null) {
                    mPresenter.saveRecentlyResourceId(mediaId)
                    updatePlayingItem(mediaId)
                    // A fresh record carrying only the id is enough, because updateLastRecord
                    // reads nothing but resourceId.
                    val record = OfflineRecord()
                    record.resourceId = mediaId
                    updateLastRecord(record)
                }
            } else {
                updatePlayingItem(null)
            }
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // The controller needs the session token, which exists only after the browser has
            // connected.
            mediaController = MediaControllerCompat(baseContext, mediaBrowser.sessionToken)
            mediaController?.registerCallback(controllerCallback)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding leaves the service running, because initViews also started it with
        // startService.
        unbindService(connection)
        adapter.releaseListeners()
        mediaBrowser.disconnect()
        mediaController?.unregisterCallback(controllerCallback)
    }

    private fun initData() {
        lifecycle.addObserver(mPresenter)
        mPresenter.initData(intent.extras)
    }

    private fun initViews() {
        // If the divider drawable cannot be loaded, the decoration keeps its default divider.
        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(
            this,
            R.drawable.bg_simple_linear_layout_divider
        )
            ?.let {
                dividerItemDecoration.setDrawable(it)
            }
        recycler_view.addItemDecoration(dividerItemDecoration)
        recycler_view.layoutManager = LinearLayoutManager(applicationContext)
        recycler_view.adapter = adapter

        // The loading state stays until refreshList shows the normal view or showEmpty shows the
        // empty view.
        state_view.showLoading()
        ll_select_and_delete.visibility = View.GONE
        titleView.rightTextView.setText(R.string.download_delete)
        titleView.rightTextView.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.edx_brand_primary_base
            )
        )
        // Nothing is checked yet, so both bottom buttons start unhighlighted.
        changeSelectAllStatus(false)
        changeDeleteStatus(false)
        val intent = Intent(this, DownloadService::class.java)
        // Starting the service before binding keeps it alive independently of this activity's
        // binding, so downloads can continue after onDestroy unbinds.
        startService(intent)
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    private fun initListeners() {
        adapter.setClickListener(this)
        titleView.rightTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The right title text toggles between entering and leaving edit mode.
                if (!isEditing) {
                    goToEdit()
                } else {
                    cancelEdit()
                }
            }
        })
        titleView.leftImageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        tv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Deletion runs only when at least one row is checked; the wait dialog shown here
                // is hidden again in refreshAfterDelete.
                if (adapter.checkedCount > 0) {
                    setBottomState()
                    showProgressbar()
                    mPresenter.deleteItems()
                }
            }
        })
        tv_select_all.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With no items there is nothing to select, so the tap is ignored.
                if (mPresenter.downloadItems.isNullOrEmpty()) {
                    return
                }
                val checkedCount = adapter.checkedCount
                // If every row is checked, the tap clears all of them; otherwise it checks all.
                // For example, with 3 of 5 checked, all 5 become checked.
                if (checkedCount == adapter.itemCount) {
                    setSelectAllStatus(false)
                } else {
                    setSelectAllStatus(true)
                }
            }
        })

        tvw_start_all.setOnClickListener {
            // With no course id, neither start-all nor stop-all does anything.
            mPresenter.courseId?.run {
                startCourseDownloader(this)
            }
        }

        tvw_stop_all.setOnClickListener {
            mPresenter.courseId?.run {
                // Pausing goes straight to the binder, with none of the Wi-Fi check that starting
                // uses.
                downloadBinder?.pauseCourseDownloader(this)
            }
        }

    }

    private fun initMediaBrowser() {
        val componentName = ComponentName(this, MusicPlayService::class.java)
        // No root hints are passed; connectionCallback receives the result.
        mediaBrowser = MediaBrowserCompat(this,
            componentName, connectionCallback, null)
        mediaBrowser.connect()
    }

    override fun restartTasks() {
        // Waiting tasks restart only on Wi-Fi; the adapter is then redrawn so the rows show the
        // new states.
        if (NetWorkUtils.isConnectedWifi(this)) {
            downloadBinder?.restartWaitTask()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Compares the checked count with the presenter's item count. With 4 of 4 checked, select-all
     * is highlighted; with 0 checked, delete returns to plain text.
     */
    private fun setBottomState() {
        val checkedCount = adapter.checkedCount
        if (checkedCount == mPresenter.downloadItems.size) {
            changeSelectAllStatus(true)
        } else {
            changeSelectAllStatus(false)
        }
        if (checkedCount > 0) {
            changeDeleteStatus(true)
        } else {
            changeDeleteStatus(false)
        }
    }


    private fun goToEdit() {
        // Edit mode hides the start/stop-all buttons and the storage bar and shows the select and
        // delete bar in their place.
        updateAllButtonVisible(false)

        ll_storage_used.visibility = View.GONE
        ll_select_and_delete.visibility = View.VISIBLE
        titleView.rightTextView.setText(R.string.download_cancel)
        titleView.rightTextView.setTextColor(
            ContextCompat.getColor(
                this,
            R.color.edx_brand_primary_base
            )
        )
        isEditing = true
        adapter.isEditing = true
    }

    private fun cancelEdit() {
        ll_storage_used.visibility = View.VISIBLE
        ll_select_and_delete.visibility = View.GONE
        titleView.rightTextView.setText(R.string.download_delete)
        isEditing = false
        // Unchecking every row first means setBottomState sees a count of 0 and resets both bottom
        // buttons.
        adapter.resetCheckList(false)
        adapter.isEditing = false
        mPresenter.refreshCompletedStatus()
        setBottomState()
    }

    private fun changeSelectAllStatus(isHighlight: Boolean) {
        // Highlighting sets both the checked state and the brand color; otherwise the plain color
        // is used.
        val color = if (isHighlight) R.color.edx_brand_primary_base else R.color.x333333
        tv_select_all.isChecked = isHighlight
        tv_select_all.setTextColor(ContextCompat.getColor(this, color))
    }

    private fun changeDeleteStatus(isHighlight: Boolean) {
        // When highlighted with rows checked, the label gains the count; with 3 checked it reads
        // the delete string followed by "(3)". Locale.US keeps the digits ASCII.
        if (isHighlight) {
            tv_delete.setTextColor(
                ContextCompat.getColor(
                    this,
                R.color.edx_brand_primary_base
                )
            )
            val checkedCount = adapter.checkedCount
            if (checkedCount != 0) {
                tv_delete.text = String.format(
                    Locale.US,
                    "%s(%d)",
                    getString(R.string.delete),
                    checkedCount
                )
            } else {
                tv_delete.text = getString(R.string.delete)
            }
        } else {
            tv_delete.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.x333333
                )
            )
            tv_delete.text = getString(R.string.delete)
        }
    }

    override fun showProgressbar() {
        showWaitDialog()
    }

    private fun hideProgressbar() {
        dismissWaitDialog()
    }

    override fun showEmpty() {
        // With nothing listed there is nothing to edit, so the delete/cancel title action is
        // hidden.
        titleView.rightTextView.visibility = View.GONE
        state_view.showEmpty()
    }


    override fun refreshAfterDelete(
        downloadItems: List<DownloadItem>,
        checkList: List<Boolean>
    ) {
        // The dialog is hidden first; then the new check list and items replace the old ones
        // before cancelEdit resets edit mode and the bottom bar.
        hideProgressbar()
        adapter.checkList = checkList as MutableList<Boolean>
        adapter.refresh(downloadItems)
        cancelEdit()
        // If the deletion removed every item, the list switches to the empty state.
        if (downloadItems.isEmpty()) {
            showEmpty()
        }

    }

    override fun addToDownload(downloader: BaseDownloader?) {
        // A null downloader, or a binder that is not yet bound, makes this a no-op.
        downloader?.run {
            downloadBinder?.startDownload(this)
        }
    }

    override fun refreshList(
        downloadItems: List<DownloadItem>,
        checkList: List<Boolean>
    ) {
        // Completed status is refreshed on every list update, even when the list is empty.
        mPresenter.refreshCompletedStatus()
        state_view.showNormal()
        if (downloadItems.isNullOrEmpty()) {
            showEmpty()
        } else {
            adapter.checkList = checkList as MutableList<Boolean>
            adapter.refresh(downloadItems)
            // After new data is loaded, the view scrolls to the recently used item if it is
            // present.
            scrollToRecently()
        }
    }

    override fun showCourseName(courseName: String?) {
        // The title is set from a fixed string resource.
        titleView.centerTextView.text = resources.getString(R.string.v2_download_guanli)
    }

    override fun initIsFormMyDownload(isFromMyDownload: Boolean) {
        // The course header is clickable only in this mode. Its name and cover are filled in only
        // when courseName is non-null and non-empty.
        if (isFromMyDownload) {
            ll_course_info.visibility = View.VISIBLE
            ll_course_info.setOnClickListener(this)
            mPresenter.courseName?.run {
                if (isNotEmpty()) {
                    tv_course_name.text = mPresenter.courseName
                    // The "early_bus" type uses a bundled drawable; every other type loads the
                    // course cover through GlideUtils.
                    if ("early_bus" == mPresenter.courseType){
                        iv_course_cover.setImageResource(R.drawable.ic_bus_square)
                    }else{
                        GlideUtils.loadIamgeViewWithCornerRadius(
                            this@DownloadManagerActivity, mPresenter.courseCover,
                            iv_course_cover
                        )
                    }
                }
            }
        } else {
            ll_course_info.visibility = View.GONE
        }
    }

    override fun showMemeorySize(
        currentProgress: Float,
        usedProgress: Float,
        myProgress: Int
    ) {
        // The text is formatted with usedProgress and then currentProgress, and both progress
        // views receive the same myProgress value.
        tv_storage_used.setTextContent(
            resources.getString(R.string.download_sd_have, usedProgress, currentProgress)
        )
        v_storage_used_percent.setProgress(myProgress)
        tv_storage_used.setProgress(myProgress)
    }

    override fun updateLastRecord(record: OfflineRecord?) {
        // A null record clears the recent id before the scroll attempt.
        adapter.recentlyResourceId = record?.resourceId
        scrollToRecently()
    }

    override fun updatePlayingItem(resourceId: String?) {
        adapter.playResourceId = resourceId
    }

    override fun updateAllButtonVisible(visible: Boolean) {
        clt_start_or_stop.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        // Header taps route by course type; "micro" opens tab index 1, and any unmatched type
        // falls back to the dashboard tabs.
        if (v.id == R.id.ll_course_info) {
            when(mPresenter.courseType){
                "audio_course" ->{
                    CRouter.showAudioCourse(this,
                        mPresenter.courseId)
                }
                "micro" ->{
                    CRouter.showMicroCourseWithTabIndex(this,
                        mPresenter.courseId,
                        mPresenter.courseName,1)
                }
                "early_bus" ->{
                    CRouter.showEarlyBusCourse(this,
                        mPresenter.courseId)
                }
                "old_micro" ->{
                    CRouter.showOldMicroCourse(this,
                        mPresenter.courseId)
                }
                else ->{
                    CRouter.showCourseDashboardTabs(
                        this,
                        mPresenter.courseId,
                        mPresenter.courseName,
                        mPresenter.courseCover
                    )
                }
            }
        }
    }

    override fun onClick(view: View, position: Int) {
        // Taps on views other than content_layout are ignored; in edit mode a row tap only toggles
        // its check and refreshes the bottom bar.
        if (view.id == R.id.content_layout && isEditing) {
            adapter.changeCheckStatus(position)
            setBottomState()
        } else if (view.id == R.id.content_layout && !isEditing) {
            // The adapter position indexes the presenter's list directly, so the adapter rows must
            // follow the same order as mPresenter.downloadItems.
            val item = mPresenter.downloadItems[position]
            // A finished item is saved as the recent one and opened by resourceType: "audio"
            // plays, "pdf" opens the reader, and anything else goes to the video player.
            if (item.isComplete) {
                mPresenter.saveRecentlyResourceId(item.resourceId)
                adapter.recentlyResourceId = item.resourceId
                if ("audio" == item.resourceType) {
                    playLocalMusic(item)
                } else if ("pdf" == item.resourceType) {
                    goToLocalPdf(item)
                } else {
                    goToPlayVideo(item)
                }
            } else {
                // An unfinished item has its download state changed instead of being opened.
                changeDownloadState(item, view)
            }
        }
    }

    private fun playLocalMusic(downloadItem: DownloadItem) {
        val url = downloadItem.url
        // An item without a url is not played.
        if (url.isNullOrEmpty()) {
            return
        }
        val musics = ArrayList<MediaSessionCompat.QueueItem>()
        val audios = ArrayList<DownloadItem>()
        // Builds the play queue from every completed audio item, in list order. Each queue id is
        // the queue size before the add, so ids run 0, 1, 2 and so on.
        mPresenter.downloadItems.forEach {
            if (it.isComplete && "audio" == it.resourceType) {
                audios.add(it)
                musics.add(
                    MediaSessionCompat.QueueItem(
                        MediaDescriptionCompat.Builder().apply {
                            setMediaUri(Uri.parse(it.url))
                            setTitle(it.itemName)
                            setMediaId(it.resourceId)
                            val extras = Bundle()
                            extras.putLong(
                                MediaMetadataCompat.METADATA_KEY_DURATION,
                                NumberHelper.parseLong(it.resourceTime, 0)
                            )
                            setExtras(extras)
                        }.build(), musics.size.toLong()
                    )
                )
            }
        }
        if (mPresenter.courseType == "early_bus") {
            // Both branches pass the same arguments. The start index is the tapped item's place
            // among the audio items; for example, in [audio A, video, audio B], tapping B gives
            // queue A(0), B(1) and index 1.
            CRouter.buildEarlyBusMusicPostcard(mPresenter.courseId,
                mPresenter.courseName,
                mPresenter.courseCover,
                musics,
                audios.indexOf(downloadItem),
                mPresenter.courseType
            ).navigation(this)
        } else {
            CRouter.buildMusicBundle(mPresenter.courseId,
                mPresenter.courseName,
                mPresenter.courseCover,
                musics,
                audios.indexOf(downloadItem),
                mPresenter.courseType
            ).navigation(this)
        }
    }

    private fun goToLocalPdf(downloadItem: DownloadItem) {
        val path = downloadItem.path
        val itemName = downloadItem.itemName
        // The reader is opened only if "encrypted.pdf" exists in the item's folder; otherwise the
        // tap does nothing.
        val pdfFile = File(path, "encrypted.pdf")
        if (pdfFile.exists()) {
            CRouter.goToLocalPdfActivity(
                this,
                pdfFile.absolutePath, itemName, downloadItem.courseId, downloadItem.resourceId
            )
        }
    }

    private fun goToPlayVideo(item: DownloadItem) {
        CRouter.goToOfflineVideoActivity(
            this,
            item,
            mPresenter.courseType
        )
    }

    private fun changeDownloadState(downloadItem: DownloadItem, view: View) {
        // Each row's last handled click time is kept in its tag_second tag. When no tag is set
        // yet, an empty string is parsed with 0 as the second argument.
        val tag = view.getTag(R.id.tag_second)
        val lastClickTime = NumberHelper.parseLong(tag?.toString() ?: "", 0)
        val currentTimeMillis = System.currentTimeMillis()
        // ignore repeated clicks within one second
        if (currentTimeMillis - lastClickTime < 1000) {
            return
        }
        if (PublicUtil.isNetActive(this)) {
            val tvDownloadState = view.findViewById<TextView>(R.id.download_btn_progress)
            val tvDownloadSpeed = view.findViewById<TextView>(R.id.tv_download_speed)
            // An id with no registered downloader ends here, before the click time is stored.
            val downloader = DownloaderManager.getInstance().getDownloader(downloadItem.id)
                ?: return
            if (downloader.state == BaseDownloader.State.AVALIABLE) { //等待状态
                // In the available state, an active download is paused and its speed hidden; a
                // download not yet running only shows the waiting label.
                if (downloader.isInDownloading()) {
                    downloader.pause()
                    tvDownloadState?.visibility = View.VISIBLE
                    tvDownloadState?.text =
                        resources.getString(R.string.downloadPause)
                    tvDownloadSpeed?.visibility = View.GONE
                } else {
                    tvDownloadState?.text = resources.getString(R.string.downloadWaiting)
                }
            } else if (downloader.state == BaseDownloader.State.STOP) { //停止
                restartItem(tvDownloadState, downloadItem)
            } else if (downloader.state == BaseDownloader.State.FAILED
                || downloader.state == BaseDownloader.State.ERROR
            ) { //下载失败，重新下载
                // Failed or erroring downloads restart at once, with no Wi-Fi check, unlike the
                // stopped case above.
                downloadBinder?.restartDownload(downloadItem.id)
                tvDownloadState?.text = getString(R.string.downloadWaiting)
            } else if (downloader.state == BaseDownloader.State.ENCRYPT) { //加密中
                ToastUtils.toastShort(this, getString(R.string.encrypt_and_wait))
            }
            // The time is stored only after a handled tap, so dropped or offline taps do not
            // extend the one-second window.
            view.setTag(R.id.tag_second, currentTimeMillis)
        } else {
            ToastUtils.toastShort(
                this,
                resources.getString(R.string.networkDisableMessage)
            )
        }
    }

    private fun scrollToRecently() {
        // Finds the recent id among the adapter's records. No match gives -1, and the bounds check
        // then skips scrolling.
        val position = adapter.resourceRecords.indexOfFirst{
            it.resourceId == adapter.recentlyResourceId
        }
        val count = adapter.itemCount
        if (position >= 0 && count > position) {
            val layoutManager = recycler_view.layoutManager
            if (layoutManager !is LinearLayoutManager) {
                return
            }
            // An offset of 0 puts the row at the top of the list.
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    private fun setSelectAllStatus(isChecked: Boolean) {
        // Checks or clears every row and sets both bottom buttons to the same highlight.
        adapter.resetCheckList(isChecked)
        changeSelectAllStatus(isChecked)
        changeDeleteStatus(isChecked)
    }

    private fun restartItem(tvDownloadState: TextView?, downloadItem: DownloadItem) {
        // On Wi-Fi the restart happens at once; otherwise it waits for the dialog's positive
        // button, and the label changes only then.
        if (PublicUtil.isWifiActive(this)) {
            downloadBinder?.restartDownload(downloadItem.id)
            tvDownloadState?.text = getString(R.string.downloadWaiting)
        } else {
            showNetWorkDialog(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    downloadBinder?.restartDownload(downloadItem.id)
                    tvDownloadState?.text = getString(R.string.downloadWaiting)
                }
            })
        }
    }

    private fun startCourseDownloader(courseId: String){
        // Follows the same Wi-Fi rule as restartItem, but for every download of the course.
        if (PublicUtil.isWifiActive(this)) {
            downloadBinder?.startCourseDownloader(courseId)
        } else {
            showNetWorkDialog(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    downloadBinder?.startCourseDownloader(courseId)
                }
            })

        }
    }

    private fun showNetWorkDialog(clickListener: View.OnClickListener) {
        // Only the positive button gets a listener, so any other choice closes the dialog without
        // starting downloads.
        val fragment = CenterDialogFragment.newInstance(
            getString(R.string.l_wifi),
            null, getString(R.string.continue_download), getString(R.string.wifi_only), false,
            false, true, false
        )
        fragment.setPositiveClick(clickListener)
        // Each call creates a new fragment under the "restart" tag.
        fragment.show(supportFragmentManager, "restart")
    }

}
