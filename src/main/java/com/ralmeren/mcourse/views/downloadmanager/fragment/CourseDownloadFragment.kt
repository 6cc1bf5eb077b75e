/*
 * Lists one course's downloadable resources with a checkbox per row, a select-all box and a
 * confirm button. All selection logic goes through FragmentDownloadPresenter. Taps go to the
 * adapter or the presenter, and the presenter calls back through the IFragmentDownloadView methods
 * to redraw rows, the select-all box and the button. Before starting downloads, checkForDownload
 * checks the SD card, the network and Wi-Fi in that order, and asks about mobile data unless a
 * stored preference allows it. Queuing and navigation are passed to the hosting activity only when
 * it is a CourseDownloadActivity.
 */
package com.ralmeren.mcourse.views.downloadmanager.fragment

import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.utils.other.SdCardManager
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.other.ILearningDialogNew
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.constants.BaseRouter
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.downloadmanager.activity.CourseDownloadActivity
import com.ralmeren.mcourse.views.downloadmanager.adapter.CourseDownloadAdapter
import com.ralmeren.mcourse.views.downloadmanager.contract.IFragmentDownloadView
import com.ralmeren.mcourse.views.downloadmanager.model.DownloadEntity
import com.ralmeren.mcourse.views.downloadmanager.presenter.FragmentDownloadPresenter
import com.ralmeren.module.download.manager.BaseDownloader
import kotlinx.android.synthetic.main.fragment_download_list.*
import java.util.ArrayList

class CourseDownloadFragment : BaseMvpFragment<FragmentDownloadPresenter>(), IFragmentDownloadView {

    companion object {
        private const val TAG = "CourseDownloadFragment"

        /**
         * The entities are copied into an ArrayList of Parcelable so the Bundle can hold them.
         * Anything that reads these arguments must use the same four keys.
         */
        fun newInstance(
            courseId: String?,
            courseName: String?,
            courseCover: String?,
            downloadEntities: List<DownloadEntity>
        ): CourseDownloadFragment {
            val bundle = Bundle()
            bundle.putString("course_id", courseId)
            bundle.putString("course_name", courseName)
            bundle.putString("course_cover", courseCover)
            bundle.putParcelableArrayList("download_resource_list", ArrayList<Parcelable>(downloadEntities))
            val fragment = CourseDownloadFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_download_list
    }

    override fun initPresenter(): FragmentDownloadPresenter = FragmentDownloadPresenter()

    /**
     * Built lazily on first use in initViews, after the view exists.
     */
    private val downloadAdapter: CourseDownloadAdapter by lazy { CourseDownloadAdapter() }

    override fun initViews() {
        download_list.layoutManager = LinearLayoutManager(mContext)
        download_list.adapter = downloadAdapter
        val dividerItemDecoration = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(mContext, R.drawable.bg_simple_linear_layout_divider)
            ?.let {
                dividerItemDecoration.setDrawable(it)
            }
        download_list.addItemDecoration(dividerItemDecoration)
        // The confirm button starts disabled and dimmed until the presenter reports a checked row.
        updateButtonEnable(false)
    }

    override fun initListeners() {
        downloadAdapter.setOnItemClickListener { _, _, position ->
            downloadAdapter.resetCheckStatus(position)
            onCheckStateChanged()
        }
        check_box.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed) {
                mPresenter.selectAll(isChecked)
            }
        }
        confirm_btn.setOnClickListener { mPresenter.confirmDownload() }
    }

    override fun showEmpty() {
        loadingView?.showCustomNoData(
            getString(R.string.havenothingdata),
            null,
            R.drawable.course_empty,
            true
        )
    }

    override fun setData(downloadEntities: List<DownloadEntity>, checkList: MutableList<Boolean>) {
        // The adapter holds the very list passed in, not a copy, so later changes to it show up on
        // the next redraw.
        downloadAdapter.checkList = checkList
        downloadAdapter.setNewData(downloadEntities)
    }

    override fun addToDownload(downloadItemId: Int, downloader: BaseDownloader) {
        // When the host is not a CourseDownloadActivity, the downloader is dropped silently.
        if (activity is CourseDownloadActivity) {
            (activity as CourseDownloadActivity).addToDownload(downloader)
        }
    }

    override fun updateData() {
        // Redraws every row and then lets the presenter recompute the selection state.
        downloadAdapter.notifyDataSetChanged()
        onCheckStateChanged()
    }

    override fun updateCheckBoxState(isFullChecked: Boolean) {
        check_box.isChecked = isFullChecked
    }

    override fun updateButtonEnable(hasChecked: Boolean) {
        confirm_btn.isEnabled = hasChecked
        // Half alpha visually dims the button while it is disabled.
        confirm_btn.alpha = if (hasChecked) 1f else 0.5f
    }

    override fun updateCheckBoxEnable(isEnable: Boolean) {
        check_box.isEnabled = isEnable
        check_box.alpha = if (isEnable) 1f else 0.5f
    }

    override fun checkForDownload(resourceData: List<DownloadEntity>) {
        // Checks run in order: an empty list returns quietly, a missing SD card or no network
        // shows a toast, Wi-Fi starts at once, and any other active network goes to the mobile
        // data prompt.
        if (EmptyHelper.isEmpty(resourceData)) {
            return
        }
        if (SdCardManager.isExistSd()) {
            if (PublicUtil.isNetActive(mContext)) {
                if (PublicUtil.isWifiActive(mContext)) {
                    mPresenter.startDownload(resourceData)
                } else {
                    showNetWorkStateDialog(resourceData)
                }
            } else {
                ToastUtils.toastCenterShort(mContext, getString(R.string.network_unconnected))
            }
        } else {
            ToastUtils.toastCenterShort(mContext, getString(R.string.l_sd_not_exist))
        }
    }

    override fun goToDownloadManager() {
        if (activity is CourseDownloadActivity) {
            (activity as CourseDownloadActivity).goToDownloadManager()
        }
    }

    private fun showNetWorkStateDialog(resourceData: List<DownloadEntity>) {
        // When the stored isAllowDownload4G flag is true, the user only gets a toast and the
        // download starts with no dialog.
        val isDown4G = SharedPreferencesUtil.getBoolean(mContext, "isAllowDownload4G")
        if (isDown4G) {
            ToastUtils.toastCenterShort(mContext, getString(R.string.download_4gb))
            mPresenter.startDownload(resourceData)
        } else {
            val dialog = ILearningDialogNew(false, false)
            dialog.setMessage(resources.getString(R.string.l_wifi))
                .setNegativeText(resources.getString(R.string.wifi_only))
                .setPositiveText(resources.getString(R.string.go_setting))
                .onPositiveListener(object : ILearningDialogNew.OnCustomListener {
                    override fun onButtonInit(btn: Button) { }
                    // The positive button opens settings and starts nothing; the download is not
                    // resumed on return.
                    override fun onClick() {
                        dialog.dismiss()
                        dismissWaitDialog()
                        BaseRouter.showSettingActivity(activity)
                    }
                })
                .onNegativeListener(object : ILearningDialogNew.OnCustomListener {
                    override fun onButtonInit(btn: Button) { }
                    // The negative button closes the dialog and starts the download on the current
                    // network.
                    override fun onClick() {
                        dialog.dismiss()
                        mPresenter.startDownload(resourceData)
                    }
                })
                .setModel(2)
            // Shown through childFragmentManager, so the dialog is tied to this fragment's
            // lifecycle under TAG.
            dialog.show(childFragmentManager, TAG)
        }
    }

    /**
     * The item-click path and updateData both use this single entry to refresh check-dependent
     * state.
     */
    private fun onCheckStateChanged() {
        mPresenter.checkState()
    }
}
