/*
 * Lists downloaded course items and lets the user open finished ones, pause or resume unfinished
 * ones, and select and delete items in an edit mode. The activity starts and binds
 * DownloadService, and only after the binder arrives does it ask the presenter to load items. The
 * presenter then calls back into refreshList, refreshAfterDelete, showEmpty, showMemeorySize and
 * addToDownload. Selection state lives in the adapter's check list, while isEditing decides
 * whether a row tap toggles a check or acts on the item. A network receiver restarts Wi-Fi tasks
 * through the binder when the reported network type equals 3.
 */
package com.ralmeren.mcourse.views.downloadmanager.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.huawei.common.library.listener.NetworkChangeReceiver
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.other.ILearningDialogNew
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.downloadmanager.adapter.DownloadManagerAdapter
import com.ralmeren.mcourse.views.downloadmanager.contract.IDownloadManager
import com.ralmeren.mcourse.views.downloadmanager.presenter.DownloadManagerPresenter
import com.huawei.common.library.db.entity.DownloadItem
import com.ralmeren.module.download.manager.BaseDownloader
import com.ralmeren.module.download.manager.DownloadService
import com.ralmeren.module.download.manager.DownloaderManager
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.other.NumberHelper

import kotlinx.android.synthetic.main.activity_download_manager.*

import java.io.File
import java.util.Locale

/**
 * Serves as the presenter's view, the adapter's row-click listener and the plain click listener
 * for the course header, which is why there are two onClick overloads.
 */
class DownloadManagerActivity : BaseMvpActivity<DownloadManagerPresenter>(), IDownloadManager,
        DownloadManagerAdapter.OnItemClickListener, View.OnClickListener {

    companion object {
        private const val TAG ="DownloadManagerActivity"
    }

    /**
     * Changed only by goToEdit and cancelEdit, and read on each row tap to choose between toggling
     * a check and opening or downloading the item.
     */
    private var isEditing: Boolean = false
    private var networkChangeReceiver: NetworkChangeReceiver? = null

    /**
     * Built with the application context on first use, which is the initViews call that attaches
     * it to the list.
     */
    private val adapter: DownloadManagerAdapter by lazy {
        DownloadManagerAdapter(applicationContext)
    }

    /**
     * Stays null until the service connects, and every use goes through a safe call, so download
     * actions made before that are silently dropped.
     */
    private var downloadBinder: DownloadService.DownloadBinder? = null

    private val connection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is stored before items are loaded, so any addToDownload the presenter
            // triggers while loading finds it already set.
            downloadBinder = service as DownloadService.DownloadBinder

            //update Data
            mPresenter.initDownloadItems()
        }

        // Does nothing, so downloadBinder keeps the old binder after a disconnect.
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }


    override fun getLayoutResID(): Int {
        return R.layout.activity_download_manager
    }


    /**
     * The header's name and cover are filled only when the presenter has a non-empty course name;
     * otherwise the header shows without them. Header taps go to onClick(View).
     */
    override fun initIsFormMyDownload(isFromMyDownload: Boolean) {
        if (isFromMyDownload) {
            findViewById<LinearLayout>(R.id.ll_course_info).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_course_info).setOnClickListener(this)

            val courseName = mPresenter.getCourseName()
            if (courseName != null && courseName.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_course_name).text = mPresenter.getCourseName()

                GlideUtils.loadIamgeViewWithCornerRadius(this,
                        mPresenter.getCourseCover(),
                        findViewById<ImageView>(R.id.iv_course_cover))
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_course_info).visibility = View.GONE
        }
    }

    /**
     * The loading view stays up until refreshList or refreshAfterDelete hides it.
     */
    override fun initViews() {
        val divider = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.bg_simple_linear_layout_divider)
        if (drawable != null) {
            divider.setDrawable(drawable)
        }

        recycler_view.addItemDecoration(divider)
        recycler_view.layoutManager = LinearLayoutManager(applicationContext)
        recycler_view.adapter = adapter

        loadingView.showLoadBegin()
        ll_select_and_delete.visibility = View.GONE
        titleView.toggleLeftViewDefaul()
        titleView.toggleRightView(resources.getString(R.string.download_edit))
        titleView.rightView.setTextAppearance(applicationContext, R.style.x333333_14sp)
        // Both bottom buttons start unhighlighted, so the delete label carries no count.
        changeSelectAllStatus(false)
        changeDeleteStatus(false)
        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy.
        val intent = Intent(this, DownloadService::class.java)
        startService(intent)
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun initListeners() {
        adapter.setClickListener(this)

        // The same title button toggles edit mode, and its label switches between edit and cancel.
        titleView.rightView.setOnClickListener {
            if (!isEditing) {
                goToEdit()
            } else {
                cancelEdit()
            }
        }

        titleView.leftView.setOnClickListener { onBackPressed() }

        //点击删除
        tv_delete.setOnClickListener {
            // Nothing happens with no checked rows. Otherwise the bottom labels are refreshed, a
            // progress view is shown, and the presenter deletes and later calls
            // refreshAfterDelete.
            if (adapter.getCheckedCount() > 0) {
                setBottomState()
                showProgressbar()
                mPresenter.deleteItems()
            }
        }

        tv_select_all.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The safe call makes a null list and an empty list both return early.
                if (mPresenter.getDownloadItems()?.isEmpty() != false) {
                    return
                }
                // Acts as a toggle: with 3 rows and 2 checked, all are checked; with 3 of 3
                // checked, all are cleared.
                if (adapter.getCheckedCount() == adapter.getItemCount()) {
                    setSelectAllStatus(false)
                } else {
                    setSelectAllStatus(true)
                }
            }
        })

        initReceiver()
    }

    private fun initReceiver() {
        networkChangeReceiver = NetworkChangeReceiver().apply {
            setOnNetworkChangeListener(object : NetworkChangeReceiver.OnNetworkChangeListener {
                override fun onNetworkChange(netType: Int) {
                    // Only type 3 triggers the restart; any other type is ignored.
                    if (netType == 3) {
                        //重新下载
                        downloadBinder?.restartWifiTask()
                    }
                }
            })
        }
        networkChangeReceiver?.registerReceiver(this)
    }


    //设置底部按钮状态
    private fun setBottomState() {
        // The count is compared with the presenter's list size. For example, 4 of 4 checked
        // highlights select-all and shows the delete label with "(4)". With an empty list, 0
        // equals 0, so select-all is highlighted.
        val checkCount = adapter.getCheckedCount()
        if (checkCount == mPresenter.getDownloadItems().size) {
            changeSelectAllStatus(true)
        } else {
            changeSelectAllStatus(false)
        }

        if (checkCount > 0) {
            changeDeleteStatus(true)
        } else {
            changeDeleteStatus(false)
        }
    }

    /**
     * Hides the storage bar, shows the select and delete bar, and lets row taps toggle checks.
     */
    private fun goToEdit() {
        ll_storage_used.visibility = View.GONE
        ll_select_and_delete.visibility = View.VISIBLE

        titleView.rightView.setText(R.string.download_cancel)
        titleView.rightView
                .setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
        isEditing = true
        adapter.setEditing(true)
    }

    /**
     * Clears every check before leaving edit mode, so setBottomState then sees a count of 0.
     */
    private fun cancelEdit() {
        ll_storage_used.visibility = View.VISIBLE
        ll_select_and_delete.visibility = View.GONE
        titleView.rightView.setText(R.string.download_edit)
        titleView.rightView.setTextColor(ContextCompat.getColor(this, R.color.nav_bar_title_color))
        isEditing = false
        adapter.resetCheckList(false)
        adapter.setEditing(false)
        setBottomState()
    }

    //底部全选改变状态
    private fun changeSelectAllStatus(isHighlight: Boolean) {
        // Highlighted uses the brand color and marks the checkable view checked; otherwise it is
        // unchecked and uses the grey color.
        val textColor: Int
        if (isHighlight) {
            textColor = R.color.edx_brand_primary_base
        } else {
            textColor = R.color.x333333
        }

        tv_select_all.isChecked = isHighlight
        tv_select_all.setTextColor(ContextCompat.getColor(this, textColor))
    }


    //底部删除按钮状态
    private fun changeDeleteStatus(isHighlight: Boolean) {
        // Even when highlighted, a count of 0 shows the bare label. A count of 2 formats as the
        // delete string followed by "(2)", with Locale.US keeping the digits Western.
        if (isHighlight) {
            tv_delete.setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
            val checkCount = adapter.getCheckedCount()
            if (checkCount != 0) {
                tv_delete.text = String.format(Locale.US, "%s(%d)", getString(R.string.delete), checkCount)
            } else {
                tv_delete.text = getString(R.string.delete)
            }
        } else {
            tv_delete.setTextColor(ContextCompat.getColor(this, R.color.x333333))
            tv_delete.text = getString(R.string.delete)
        }
    }


    override fun showProgressbar() {
        // Passing 0 differs from the no-argument call used at startup; the meaning of the argument
        // is defined by the loading view.
        loadingView.showLoadBegin(0)
    }

    private fun hideProgressbar() {
        loadingView.onLoadingComplete()
    }

    override fun showEmpty() {
        // Called with no text, which hides the edit button so edit mode can't be entered on an
        // empty list.
        titleView.toggleRightView()
        loadingView.showCustomNoData(getString(R.string.havenothingdata), null, R.drawable.course_empty, true)
    }

    /**
     * The check list is set before the rows are refreshed so rebinding uses the new checks.
     * cancelEdit then leaves edit mode and clears every check.
     */
    override fun refreshAfterDelete(downloadItems: List<DownloadItem>, checkList: List<Boolean>) {
        hideProgressbar()
        adapter.setCheckList(checkList)
        adapter.refresh(downloadItems)
        cancelEdit()
        if (downloadItems.isEmpty()) {
            showEmpty()
        }


    }

    override fun initPresenter(): DownloadManagerPresenter {
        return DownloadManagerPresenter()
    }

    override fun refreshList(downloadItems: List<DownloadItem>, checkList: List<Boolean>) {
        hideProgressbar()
        // On an empty result only the placeholder is shown, and the adapter keeps whatever it held
        // before.
        if (downloadItems.isEmpty()) {
            showEmpty()
        } else {
            adapter.setCheckList(checkList)
            adapter.refresh(downloadItems)
        }
    }

    /**
     * The parameter is ignored; the title is always the fixed download management string.
     */
    override fun showCourseName(courseName: String?) {
        titleView.toggleCenterView(resources.getString(R.string.v2_download_guanli))
    }


    override fun showMemeorySize(currentProgress: Float, usedProgress: Float, myProgress: Int) {
        // The format string receives the used amount first and the current amount second.
        tv_storage_used.setTextContent(resources.getString(R.string.download_sd_have, usedProgress, currentProgress))
        v_storage_used_percent.setProgress(myProgress)
        tv_storage_used.setProgress(myProgress)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Course ids containing "+microcourse" open the micro-course screen at tab index 1.
            // Any other id, including null, opens the dashboard with the cover.
            R.id.ll_course_info -> {
                if (null != mPresenter.getCourseId()
                        && mPresenter.getCourseId()?.contains("+microcourse") as Boolean) {
                    BaseRouter.showMicroCourseWithTabIndex(this,
                            mPresenter.getCourseId(),
                            mPresenter.getCourseName(), 1)
                } else {
                    BaseRouter.showCourseDashboardTabs(this,
                            mPresenter.getCourseId(), mPresenter.getCourseName(), mPresenter.getCourseCover())
                }
            }
            else -> {
            }
        }
    }

    /**
     * The position indexes the presenter's list, so the adapter must show items in the same order.
     */
    override fun onClick(view: View, position: Int) {
        if (view.id == R.id.llt_contentView && isEditing) {
            adapter.changeCheckStatus(position)
            setBottomState()
        } else if (view.id == R.id.llt_contentView && !isEditing) {

            val downloadItem = mPresenter.getDownloadItems()[position]
            // Finished items open by type: the exact string "audio" plays music, "pdf" opens the
            // reader, and anything else is treated as video. Unfinished items change their
            // download state.
            if (downloadItem.isComplete) {
                if ("audio" == downloadItem.resourceType) {
                    playLocalMusic(downloadItem)
                } else if ("pdf" == downloadItem.resourceType) {
                    goToLocalPdf(downloadItem)
                } else {
                    goToPlayVideo(downloadItem)
                }
            } else {
                changeDownloadState(downloadItem, view)
            }
        }
    }


    //播放本地音频
    private fun playLocalMusic(downloadItem: DownloadItem) {
        // Does nothing when the clicked item has no URL.
        if (downloadItem.url != null && downloadItem.url.isNotEmpty()) {

            val queueList = ArrayList<MediaSessionCompat.QueueItem>()
            val downLoadItemList = ArrayList<DownloadItem>()
            mPresenter.getDownloadItems().forEach {

                // The playlist holds every completed audio item, matched without regard to case,
                // in list order.
                if (it.isComplete
                        && "audio".equals(it.resourceType, true)) {

                    downLoadItemList.add(it)

                    val builder = MediaDescriptionCompat.Builder()
                            .setMediaUri(Uri.parse(it.url))
                            .setTitle(it.itemName)
                            .setMediaId(it.resourceId)
                    val extras = Bundle()

                    // An unparsable resource time becomes a duration of 0.
                    extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, NumberHelper.parseLong(it.resourceTime, 0))
                    builder.setExtras(extras)

                    // Queue ids are the running position. For example, with items video, audio A
                    // and audio B, the queue is A as 0 and B as 1.
                    queueList.add(MediaSessionCompat.QueueItem(builder.build(), queueList.size.toLong()))
                }
            }
            // The start index is the clicked item's position in the filtered list, so tapping B in
            // the example above starts at 1.
            CourseRouter.goToMusicPlayActivity(
                    this,
                    queueList,
                    mPresenter.getCourseId(),
                    mPresenter.getCourseName(),
                    mPresenter.getCourseCover(),
                    downLoadItemList.indexOf(downloadItem))
        }
    }


    //打开本地PDF
    private fun goToLocalPdf(downloadItem: DownloadItem) {

        val path = downloadItem.path
        val itemName = downloadItem.itemName
        // Opens only if the file "encrypted.pdf" exists in the item's folder; otherwise the tap
        // does nothing.
        val file = File(path, "encrypted.pdf")
        if (file.exists()) {
            val intent = Intent(this, LocalPdfActivity::class.java)
            intent.putExtra("pdf_url", file.absolutePath)
            intent.putExtra("item_name", itemName)
            intent.putExtra("course_id", downloadItem.courseId)
            intent.putExtra("resource_id", downloadItem.resourceId)
            startActivity(intent)
        }

    }


    //用本地播放器播放视频
    private fun goToPlayVideo(downloadItem: DownloadItem) {

        val videoUrl = downloadItem.url
        val videoResId = downloadItem.resourceId
        val videoTitle = downloadItem.itemName
        val videoCourseId = downloadItem.courseId
        val videoLocalUrl: String
        // The local file is chosen by the remote URL's suffix: ".m3u8" maps to list.m3u8 and
        // ".mp4" to encrypted.mp4. Any other suffix, or a null URL, passes an empty local path.
        if (videoUrl != null && videoUrl.endsWith(".m3u8")) {
            videoLocalUrl = downloadItem.path + File.separator + "list.m3u8"
        } else if (videoUrl != null && videoUrl.endsWith(".mp4")) {
            videoLocalUrl = downloadItem.path + File.separator + "encrypted.mp4"
        } else {
            videoLocalUrl = ""
        }

        val intent = Intent(this, LocalVideoActivity::class.java)
        intent.putExtra("videoCourseId", videoCourseId)
        intent.putExtra("videoRecourseId", videoResId)
        intent.putExtra("videoTitle", videoTitle)
        intent.putExtra("source", "localSource")
        intent.putExtra("videourl", videoLocalUrl)
        // The original remote URL travels alongside the local path.
        intent.putExtra("videoLocalUrlLine", videoUrl)
        intent.putExtra("video_isfromoffline", true)
        startActivity(intent)

    }


    private fun changeDownloadState(downloadItem: DownloadItem, view: View) {
        // The time of the last handled tap is stored in the view tag. For example, a tag of 10000
        // and a tap at 10600 is under 1000 ms and is ignored.
        val temp = PublicUtil.getStringNotNull(view.getTag(R.id.tag_second))
        val delayTime = NumberHelper.parseLong(temp, 0L)
        val clickTime = System.currentTimeMillis()
        if (clickTime - delayTime < 1000) {
            return
        }

        val isNetActive = PublicUtil.isNetActive(this)
        if (isNetActive) {

            val btnProgress = view.findViewById<TextView>(R.id.download_btn_progress)
            val btnSpeed = view.findViewById<TextView>(R.id.tv_download_speed)
            // With no registered downloader for this id, the method returns without updating the
            // tap time.
            val downloader = DownloaderManager.getInstance().getDownloader(downloadItem.id)
                    ?: return
            // An available downloader that is running gets paused. One that is available but not
            // running only shows the waiting label and the network dialog, with no restart call
            // here.
            if (downloader.state == BaseDownloader.State.AVALIABLE) {
                if (downloader.isInDownloading) {
                    downloader.pause()
                    if (btnProgress != null) {
                        btnProgress.visibility = View.VISIBLE
                    }
                    if (btnProgress != null) {
                        btnProgress.text = resources.getString(R.string.downloadPause)
                    }
                    if (btnSpeed != null) {
                        btnSpeed.visibility = View.GONE
                    }
                } else {
                    if (btnProgress != null) {
                        btnProgress.text = resources.getString(R.string.downloadWaiting)
                    }
                    showNetWorkStateDialog()
                }
            } else if (downloader.state == BaseDownloader.State.STOP) {
                // A stopped downloader is restarted and also put back in the service queue;
                // without a binder only the restart happens.
                downloader.restart()
                this.downloadBinder?.restartQueue(downloadItem.id)
                if (btnProgress != null) {
                    btnProgress.text = getString(R.string.downloadWaiting)
                }
            } else if (downloader.state == BaseDownloader.State.FAILED || downloader.state == BaseDownloader.State.ERROR) {
                downloader.restart()
                this.downloadBinder?.restartQueue(downloadItem.id)
                if (btnProgress != null) {
                    btnProgress.text = getString(R.string.downloadWaiting)
                }
            } else if (downloader.state == BaseDownloader.State.ENCRYPT) {
                ToastUtils.toastShort(this, getString(R.string.encrypt_and_wait))
            }
            // The tap time is saved whenever the network is up and a downloader exists, even if no
            // branch matched its state.
            view.setTag(R.id.tag_second, clickTime)
        } else {
            ToastUtils.toastShort(this, resources.getString(R.string.networkDisableMessage))
        }
    }

    private fun showNetWorkStateDialog() {
        // The positive button opens settings and the negative button only dismisses; both dismiss
        // first.
        val dialog = ILearningDialogNew(false, false)
        dialog.setMessage(this.resources.getString(R.string.l_wifi))
                .setNegativeText(this.resources.getString(R.string.wifi_only))
                .setPositiveText(this.resources.getString(R.string.go_setting))
                .onPositiveListener(object : ILearningDialogNew.OnCustomListener {

                    override fun onButtonInit(btn: Button) {
                    }

                    override fun onClick() {
                        dialog.dismiss()
                        BaseRouter.showSettingActivity(this@DownloadManagerActivity)
                    }
                })
                .onNegativeListener(object : ILearningDialogNew.OnCustomListener {
                    override fun onButtonInit(btn: Button) {
                    }

                    override fun onClick() {
                        dialog.dismiss()
                    }
                })
                .setModel(2)
        dialog.show(getSupportFragmentManager(), TAG)
    }


    /**
     * Drops the request when the downloader is null or the service is not yet bound.
     */
    override fun addToDownload(downloader: BaseDownloader?) {
        if (downloader == null) {
            return
        }
        downloadBinder?.startDownload(downloader)
    }

    /**
     * Unbinds the service, releases the adapter's listeners and unregisters the network receiver;
     * the started service keeps running.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindService(connection)
        adapter.releaseListeners()
        networkChangeReceiver?.unRegisterReceiver(this)
    }

    /**
     * Checks or clears every row at once. Passing false leaves the delete label without a count.
     */
    private fun setSelectAllStatus(isChecked: Boolean) {
        adapter.resetCheckList(isChecked)
        changeSelectAllStatus(isChecked)
        changeDeleteStatus(isChecked)
    }
}
