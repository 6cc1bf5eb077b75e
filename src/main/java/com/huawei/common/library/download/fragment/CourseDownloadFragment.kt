/*
 * Shows a course's downloadable resources as a checkable list and passes selection and download
 * decisions to a presenter. The arguments packed by newInstance go to the presenter in initData,
 * and the presenter drives the list, the select-all box and the confirm button through the View
 * callbacks below. Row taps and the select-all box go to the presenter, and confirming leads back
 * to checkForDownload for storage and network checks. Enqueueing and navigation reach the host
 * only when it is a CourseDownloadActivity, and the media browser bound at view creation is
 * disconnected in onDestroyView.
 */
package com.huawei.common.library.download.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.base.R
import com.huawei.common.library.download.activity.CourseDownloadActivity
import com.huawei.common.library.download.adapter.CourseDownloadAdapter
import com.huawei.common.library.download.contract.IFragmentDownload
import com.huawei.common.library.download.manager.BaseDownloader
import com.huawei.common.library.download.model.DownloadEntity
import com.huawei.common.library.download.presenter.FragmentDownloadPresenter
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.utils.other.SdCardManager
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.CenterDialogFragment
import kotlinx.android.synthetic.main.fragment_download_list.*

class CourseDownloadFragment : Fragment(), IFragmentDownload.View {

    companion object {
        private const val TAG = "CourseDownloadFragment"

        /**
         * Copies the entity list into an ArrayList because putParcelableArrayList needs that type;
         * the bundle reaches the presenter unchanged in initData.
         */
        fun newInstance(
                courseId: String?,
                courseName: String?,
                courseCover: String?,
                courseType: String?,
                downloadEntities: List<DownloadEntity>
        ): CourseDownloadFragment {
            val bundle = Bundle()
            bundle.putString("edxCourseId", courseId)
            bundle.putString("course_name", courseName)
            bundle.putString("course_cover", courseCover)
            bundle.putString("course_type", courseType)
            bundle.putParcelableArrayList(
                    "download_resource_list",
                    ArrayList(downloadEntities)
            )
            val fragment = CourseDownloadFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    // Created lazily on first use, which is in initData once the view exists, so the presenter is
    // handed this fragment as its view.
    private val mPresenter: FragmentDownloadPresenter by lazy {
        FragmentDownloadPresenter(this)
    }
    private val downloadAdapter: CourseDownloadAdapter by lazy {
        CourseDownloadAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Data setup runs first so the presenter has its arguments and lifecycle observer before
        // the list and listeners are wired; setData still works early because the adapter is
        // created lazily, independent of the RecyclerView.
        initData()
        initViews()
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with bindMediaBrowser in initData, so each recreated view binds once and unbinds
        // once.
        mPresenter.disconnectMediaBrowser()
    }

    private fun initData() {
        lifecycle.addObserver(mPresenter)
        mPresenter.initData(arguments)
        activity?.let { mPresenter.bindMediaBrowser(it) }
    }

    private fun initViews() {
        download_list.layoutManager = LinearLayoutManager(context)
        download_list.adapter = downloadAdapter
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.bg_simple_linear_layout_divider)?.let {
            itemDecoration.setDrawable(it)
        }
        download_list.addItemDecoration(itemDecoration)

        // The button starts disabled, at half opacity and with a plain label until the presenter
        // reports a selection.
        updateButtonEnable(hasChecked = false, checkedCount = 0)
    }

    private fun initListeners() {
        downloadAdapter.setOnItemClickListener { _, _, position ->
            downloadAdapter.resetCheckStatus(position)
            onCheckStateChanged()
        }
        // Setting isChecked from updateCheckBoxState also fires this listener; the isPressed guard
        // ignores those programmatic changes, so only a real tap selects or clears everything and
        // no feedback loop starts.
        check_box.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                mPresenter.selectAll(isChecked)
            }
        }
        confirm_btn.setOnClickListener {
            mPresenter.confirmDownload()
        }
    }

    override fun showEmpty() {
        state_view.showEmpty()
    }

    override fun setData(downloadEntities: List<DownloadEntity>, checkList: List<Boolean>) {
        // The cast keeps the same list object, so changes the presenter makes to it show up after
        // updateData refreshes the adapter.
        downloadAdapter.checkList = checkList as MutableList<Boolean>
        downloadAdapter.setNewData(downloadEntities)
    }

    override fun addToDownload(downloadItemId: Int, downloader: BaseDownloader) {
        if (activity is CourseDownloadActivity<*>) {
            (activity as CourseDownloadActivity<*>).addToDownload(downloader)
        }
    }

    override fun updateData() {
        downloadAdapter.notifyDataSetChanged()
        onCheckStateChanged()
    }

    override fun updateCheckBoxState(isFullChecked: Boolean) {
        check_box.isChecked = isFullChecked
    }

    override fun updateButtonEnable(hasChecked: Boolean, checkedCount: Int) {
        confirm_btn.isEnabled = hasChecked
        confirm_btn.alpha = if (hasChecked) 1.0f else 0.5f
        val confirmDownloadStr = context?.resources?.getString(R.string.edx_confirm_download)
        // With three rows checked the label becomes the confirm string followed by "(3)"; with
        // zero it is the string alone.
        if (checkedCount > 0) {
            confirm_btn.text = confirmDownloadStr + "(" + checkedCount + ")"
        } else {
            confirm_btn.text = confirmDownloadStr
        }
    }

    override fun updateCheckBoxEnable(isEnable: Boolean) {
        check_box.isEnabled = isEnable
        check_box.alpha = if (isEnable) 1.0f else 0.5f
    }

    // An empty selection returns silently; a missing SD card or no network only shows a toast; a
    // non-Wi-Fi connection asks the user first; Wi-Fi starts at once.
    override fun checkForDownload(resourceData: MutableList<DownloadEntity>) {
        if (EmptyHelper.isEmpty(resourceData)) {
            return
        }
        // sdcard是否可用
        if (!SdCardManager.isExistSd()) {
            ToastUtils.toastCenterShort(context, getString(R.string.l_sd_not_exist))
        } else if (!PublicUtil.isNetActive(context)) {
            ToastUtils.toastCenterShort(context, getString(R.string.network_unconnected))
        } else {
            if (!PublicUtil.isWifiActive(context)) {
                showNetWorkStateDialog(resourceData)
            } else {
                mPresenter.startDownload(resourceData)
            }
        }
    }

    override fun goToDownloadManager() {
        if (activity is CourseDownloadActivity<*>) {
            (activity as CourseDownloadActivity<*>).goToDownloadManager()
        }
    }

    override fun toastWifiDownload() {
        context?.let { ToastUtils.toastCenterShort(it, it.resources.getString(R.string.download_auto_after_wifi_connect)) }
    }

    override fun refreshMediaControllerMediaId(mediaId: String?) {
        downloadAdapter.playingMediaId = mediaId

    }

    private fun showNetWorkStateDialog(resourceData: MutableList<DownloadEntity>) {
        val title = getString(R.string.l_wifi)
        val dialog = CenterDialogFragment.newInstance(
                title,
                null,
                getString(R.string.continue_download),
                getString(R.string.wifi_only),
                false,
                false,
                true,
                false
        )
        dialog.setPositiveClick(View.OnClickListener {
            mPresenter.startDownload(resourceData)
        })
        // The negative button, labelled with the Wi-Fi-only string, calls the same method with the
        // extra true flag instead of starting directly.
        dialog.setNegativeClick(View.OnClickListener {
            mPresenter.startDownload(resourceData, true)
        })
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        dialog.show(childFragmentManager, TAG)
    }

    private fun onCheckStateChanged() {
        // Every change to row checks goes through here, letting the presenter report back through
        // the update callbacks.
        mPresenter.checkState()
    }
}
