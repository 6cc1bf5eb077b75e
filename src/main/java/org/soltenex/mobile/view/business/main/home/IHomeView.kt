package org.soltenex.mobile.view.business.main.home

import com.huawei.common.base.mvp.BaseContract
import com.huawei.common.library.download.manager.BaseDownloader

/**
 * Interface for communicating with the Home Screen.
 *
 */
interface IHomeView : BaseContract.IView {
    fun showLoginPageOnTop()

    /**
     * show privacy protect agreements if user not accept
     */
    fun showPrivacy()

    fun onLogged()

    /**
     * 添加下载任务
     */
    fun addToDownload(downloader: BaseDownloader)

    /**
     * 初始化下载service
     */
    fun initDownloadService()

    /**
     * restarts all the tasks running
     */
    fun restartTasks()
}
