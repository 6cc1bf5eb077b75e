/*
 * Holds the main screen's non-UI logic and reports back through IHomeView. initData subscribes to
 * two event buses, one for login and one for network changes, and may open the login page. The
 * activity then drives user setup: a server user check, a privacy consent check and loading
 * unfinished downloads from the database. If any downloads are found, the view starts the download
 * service; its connection calls restartDownload, which hands each missing downloader to the
 * service. A later switch to Wi-Fi restarts waiting tasks.
 */
package org.soltenex.mobile.view.business.main.home

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.core.app.ActivityCompat

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.download.manager.DownloaderManager
import com.huawei.common.library.download.utils.DownloadUtil
import com.huawei.common.library.listener.NetworkChangeReceiver
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.constants.AppConstant
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.constants.UserPrefs
import com.ralmeren.utils.common.QRResultProcess
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.Completable
import io.reactivex.functions.Action

import okhttp3.ResponseBody

import org.soltenex.mobile.model.api.user.UserAPI

class HomePresenter : BaseRxPresenter<IHomeView>(){

    /**
     * Replaced wholesale by getDownloadingItems and read by restartDownload; it is empty until
     * that load completes, so an earlier restartDownload does nothing.
     */
    private var downloadingItems = ArrayList<DownloadItem>()

    private fun getUserName(): String? {
        return LoginPrefs.getInstance().username
    }

    companion object {
        /**
         * Request code for the combined read and write storage request.
         */
        private const val REQUEST_WRITE_EXTERNAL_STORAGE = 1001
    }

    private val userAPI: UserAPI by lazy {
        UserAPI.getInstance()
    }

    fun isVisitor() = LoginPrefs.getInstance().isVisitor

    override fun initData(bundle: Bundle?) {
        observeRxBusEvent()

        // bundle may be null, and a missing or false flag yields null or false; only true opens
        // the login page.
        val isLogout = bundle?.getBoolean("logout")
        if (isLogout == true) {
            mView.showLoginPageOnTop()
        }
    }

    fun checkPermission(context: Activity) {
        // Both storage permissions are requested together when either one is missing.
        if (!isHasReadAndWritePermission(context))
            ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_WRITE_EXTERNAL_STORAGE)
    }

    private fun isHasReadAndWritePermission(context: Activity): Boolean {
        val read = if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) true else false
        val write = if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) true else false
        return read && write
    }

    fun initEdxAnalytic() {
        (EdxAnalytics.init())
    }

    fun initBuglyDevelopDevice(context: Activity) {
        // Compares the stored username against two fixed values and only writes a log line on a
        // match.
        if (TextUtils.equals(getUserName(), "dev_user_a") || TextUtils.equals(getUserName(), "dev_user_b")) {
            Log.i("tiaoshi", "bugly develop device")
        }
    }

    /**
     * 是否从分享的链接进入ilcx app
     */
    fun gotoActivityFromShare(context: Activity){
        val shareContent = SharedPreferencesUtil.getString(context, AppConstant.SHARECONTENT_S)
        if(EmptyHelper.isNotEmpty(shareContent)){
            // Clearing the stored value before launching makes each shared link open once, even
            // though onResume calls this every time.
            SharedPreferencesUtil.putString(context, AppConstant.SHARECONTENT_S, "")
            QRResultProcess.startActivityFromQR(context, shareContent)
        }
    }

    fun getDownloadingItems(){
        // Copies the unfinished records into a new list inside the Completable. The view starts
        // the download service only when at least one record exists, so nothing is bound for an
        // empty result.
        addDisposableObserver(Completable.create {
            emitter ->
            downloadingItems = ArrayList(DownloadDbBiz.getUnCompleteRecords())
            emitter.onComplete()
        }.compose(RxTools.completableTransformer())
                .subscribe(Action{
                    if(downloadingItems.isNotEmpty()){
                        mView.initDownloadService()
                    }
                })
        )
    }

    fun restartDownload(){
        // Skips completed items and any id that DownloaderManager already tracks, so repeated
        // calls do not queue duplicate downloaders.
        for(item in downloadingItems) {
            if (item.isComplete) {
                continue
            }

            if(null == DownloaderManager.getInstance().getDownloader(item.id)){
                val downloader = DownloadUtil.getDownloaderByType(item)
                mView.addToDownload(downloader)
            }
        }
    }

    fun checkAndInitUser(){
        // Both the response and any error are only logged, and this subscription is not passed to
        // addDisposableObserver.
        userAPI.initAndCheckExamUser(getUserName()).subscribe(object : SimpleObserver<ResponseBody>() {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                Log.i("checkAndInitUser", t.toString())
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                Log.i("checkAndInitUser.error", e.toString())
            }
        })
    }

    fun checkPrivacy(){
        val userPrefs = UserPrefs.getInstance()
        // Makes no network call when consent is already stored locally or the user is a visitor. A
        // successful response with detail true stores consent; any other response shows the
        // dialog, and a network error is only logged.
        if(!userPrefs.isAgreePrivacy && !isVisitor()){
            addDisposableObserver(userAPI.checkHasPrivacy().subscribe({
                privacy ->
                    if(privacy.success() && privacy.detail){
                        userPrefs.setAgreePrivacy(getUserName())
                    }else{
                        mView.showPrivacy()
                    }
            }, { e: Throwable -> Log.i("checkPrivacy.error", e.toString()) }))
        }
    }

    fun postPrivacy(){
        // Visitors never post consent. Local consent is stored only after the request succeeds, so
        // after a failure the dialog appears again on the next check.
        if(isVisitor()){ return }

        addDisposableObserver(userAPI.postPrivacy().subscribe({
            UserPrefs.getInstance().setAgreePrivacy(getUserName())
        }, { e: Throwable -> Log.i("postPrivacy.error", e.toString()) }))
    }

    private fun observeRxBusEvent() {
        // Only the logged event code triggers onLogged; other codes on this bus are ignored.
        addDisposableObserver(RxBus.getInstance().toObserverable().subscribe {
            event ->
            if (event.code == ActionType.RXBUS_EVENT_LOGGED) {
                mView.onLogged()
            }
        })

        addDisposableObserver(CommonRxBus.getInstance().toObserverable().subscribe {
            event->
            if (event.code == CommonActionType.RXBUS_EVENT_NETWORK_CHANGE && event.content is Int) {
                if(event.content == NetworkChangeReceiver.NETWORK_STATE_WIFI){
                    mView.restartTasks()
                }
            }
        })
    }
}
