/*
 * Drives the downloads screen: it reports storage figures on initData, loads course download
 * records from the database inside an Rx chain, and deletes the courses the user has ticked.
 * mCourseItems and checkList are kept the same length and index-aligned, so a list must have been
 * loaded before deleteCourseItems can pick items by position. Every subscription goes into one
 * CompositeDisposable, which is cleared in onDestroy; that only runs if the presenter is added as
 * an observer to a lifecycle. Progress and results reach the view through beginLoad, loadFinish
 * and the success callbacks.
 */
package com.huawei.common.library.download.presenter

import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.db.CommonDatabaseHelper
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.library.db.entity.CourseItem
import com.huawei.common.library.download.contract.IMyDownload
import com.huawei.common.library.download.manager.DownloaderManager
import com.huawei.common.library.download.utils.DownloadUtil
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.RxTools
import io.reactivex.Completable
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.Collections
import kotlin.math.roundToInt

class MyDownloadPresenter(private val mView: IMyDownload.View) : IMyDownload.Presenter,
    DefaultLifecycleObserver {

    private var mCourseItems: MutableList<CourseItem> = mutableListOf()
    /**
     * One flag per entry of mCourseItems at the same index; it is replaced with an all-false list
     * after each load and each delete.
     */
    private var checkList: List<Boolean> = arrayListOf()

    //管理订阅者者
    private val mCompositeDisposable = CompositeDisposable()
    private fun addDisposableObserver(disposable: Disposable) {
        mCompositeDisposable.add(disposable) //集中管理所有disposable
    }

    override fun initData(bundle: Bundle?) {
       // Only the storage figures are produced here; course records are loaded separately through
       // getDownloadRecords.
       getSdCardSize()
    }

    fun getDownloadRecords() {
        mView.beginLoad()
        // Reads all course rows, passes each one through getCompleteCourseAudioCount, then gathers
        // them back into a single list in their original order.
        val disposable = Observable.create(ObservableOnSubscribe<MutableList<CourseItem>> { emitter ->
            emitter.onNext(DownloadDbBiz.getCourseRecords())
        }).flatMap { courseItems ->
            Observable.fromIterable(courseItems).map { courseItem ->
                DownloadDbBiz.getCompleteCourseAudioCount(courseItem)
            }.toList().toObservable()
        }.compose(RxTools.ioToMain()).subscribe({ items ->
            mCourseItems = items.toMutableList()
            mView.loadFinish()

            // A fresh all-false selection the same size as the result; this same list instance is
            // handed to the view.
            checkList = ArrayList(Collections.nCopies(items.size, false)).also {
                mView.loadDownloadCourseSuccess( items,it)
            }

        }, {
            // On error only the loading state ends; the previous mCourseItems and checkList are
            // kept.
            mView.loadFinish()
        })
        addDisposableObserver(disposable)
    }


    private fun getSdCardSize(){
        val isRequiresApi18: Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
        val statFs = StatFs(Environment.getDataDirectory().path)
        // Below API 18 the int getters are widened to Long; the Long getters used from API 18 on
        // avoid int overflow on large volumes.
        val blockSize = if (isRequiresApi18) statFs.blockSizeLong else statFs.blockSize.toLong()
        val totalBlocks = if (isRequiresApi18) statFs.blockCountLong else statFs.blockCount.toLong()
        val avaliableBlocks: Long =
            if (isRequiresApi18) statFs.availableBlocksLong else statFs.availableBlocks.toLong()
        // Bytes are turned into GB by three divisions by 1024, and the first two are integer
        // divisions, so any remainder below 1 MB is dropped. Example: 15,000,000 blocks × 4096
        // bytes = 61,440,000,000 bytes → 58,593 MB → about 57.22 GB.
        val sdTotal = (totalBlocks * blockSize / 1024 / 1024).toFloat() / 1024
        val sdCanUse = (avaliableBlocks * blockSize / 1024 / 1024).toFloat() / 1024
        val sdUsed = sdTotal - sdCanUse
        //保留一位小数
        val sdTotalRounded = (sdTotal * 10).roundToInt() / 10f
        val sdCanUseRounded = (sdCanUse * 10).roundToInt() / 10f
        // Used space comes from the rounded figures, so the shown free and used values add up to
        // the shown total, e.g. 57.2 − 20.5 = 36.7.
        val sdUsedRounded = ((sdTotalRounded - sdCanUseRounded) * 10).roundToInt() / 10f
        // The percentage uses the unrounded values and is truncated: 36.72 / 57.22 ≈ 64.17% gives
        // 64.
        mView.showMemeorySize(sdCanUseRounded,sdUsedRounded,((sdUsed / sdTotal)*100).toInt())
    }


    fun deleteCourseItems(){
        mView.beginLoad()
        val waitToDeleteItems = arrayListOf<CourseItem>()
        // Items are picked by index, so checkList must still have the same size as mCourseItems.
        checkList.forEachIndexed { index, b ->
            if(b){
                waitToDeleteItems.add(mCourseItems[index])
            }
        }
        val disposable = Completable.create(CompletableOnSubscribe { emitter ->
                for (item in waitToDeleteItems) {
                    deletDownloadItmsForCourse(item)
                }
                emitter.onComplete()
            }).compose(RxTools.completableTransformer())
            .subscribe(Action {
                // Courses are dropped from the in-memory list only after all the storage deletes
                // have finished, and they are matched by id.
                waitToDeleteItems.forEach { removeCourseItem(it) }
                // Tells other bus subscribers that courses were deleted so they can refresh.
                CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_COURSE_DELETE));
                this.checkList =
                    ArrayList(Collections.nCopies(mCourseItems.size, false))
                mView.refreshAfterDelete(mCourseItems, checkList)
            }, Consumer<Throwable> {
                // On failure the list shown stays unchanged, but courses handled before the error
                // may already be gone from the database.
                mView.loadFinish()
            })
        addDisposableObserver(disposable)

    }


    private fun deletDownloadItmsForCourse(courseItem: CourseItem) {
        val context = CAppProxy.getApplication()
        val items = DownloadDbBiz.getRecords(courseItem.courseId)
        if (EmptyHelper.isNotEmpty(items)) {
            for (item in items) {
                // For each record the downloader is removed first, then the files at its path,
                // then the record row. The course row is deleted last, even when the course has no
                // records.
                DownloaderManager.getInstance().deleteDownloader(item.getId());
                DownloadUtil.deleteDir(item.getPath());
                CommonDatabaseHelper.getInstance(context).recordDao().deleteRecord(item);
            }
        }
        CommonDatabaseHelper.getInstance(context).courseRecordDao().delete(courseItem);
    }

    private fun removeCourseItem(courseItem: CourseItem) {
        val it: MutableIterator<CourseItem> = mCourseItems.iterator()
        while (it.hasNext()){
            // Removes every entry with that id, not just the first. Removing through the iterator
            // avoids a ConcurrentModificationException.
            if (it.next().id == courseItem.id){
                it.remove()
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Disposes all pending subscriptions so their callbacks no longer reach a destroyed view;
        // the container can still take new disposables afterwards.
        mCompositeDisposable.clear()
    }

}
