/*
 * Reads, clears and deletes the logged-in user's study-history records in the local database and
 * reports the results to the attached view. Each operation wraps its database call in an Rx source
 * and composes it with an RxTools transformer. Each operation also registers its subscription with
 * the base presenter through addDisposableObserver. The username from login preferences scopes
 * every database call. lastStudyRecords holds the latest list returned by a load or a delete.
 */
package org.soltenex.mobile.view.business.personalcenter.history

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleCompletableObserver
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.module.db.bissiness.LastStudyDBBiz
import com.ralmeren.module.db.entitity.LastStudy

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class ViewHistoryPrsenter : BaseRxPresenter<IViewHistory>() {

    var lastStudyRecords: List<LastStudy>? = null

    /**
     * The username is read again on every call, so a login change between calls changes which
     * user's records are read or removed.
     */
    private fun getUserName(): String = LoginPrefs.getInstance().getUsername()

    override fun initData(bundle: Bundle?) {

    }

    /**
     * The source emits one list of the user's records. The view receives it through
     * getStudyRecordsSuccess, and the same list is stored in lastStudyRecords.
     */
    fun getRecords() {
        Observable.create<List<LastStudy>> {
            val list = LastStudyDBBiz.getLastStudyRecords(getUserName())
            it.onNext(list)
        }.compose(RxTools.ioToMain())
            .subscribe(object : SimpleObserver<List<LastStudy>>() {
                override fun onSubscribe(d: Disposable) {
                    addDisposableObserver(d)
                }

                override fun onNext(list: List<LastStudy>) {
                    super.onNext(list)
                    lastStudyRecords = list
                    mView.getStudyRecordsSuccess(list)
                }

                override fun onError(e: Throwable) {
                    Log.i("tiaoshi","here")
                }
            })
    }

    /**
     * Removes all of the user's records. On completion the view is told to show its empty state;
     * it is not given a list.
     */
    fun clearAll() {
        Completable.create {
            LastStudyDBBiz.clearAllStudyRecord(getUserName())
            it.onComplete()
        }.compose(RxTools.completableTransformer())
            .subscribe(object : SimpleCompletableObserver() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                    // The wait dialog opens on subscribe and closes in onComplete or onError.
                    mView.showWaitDialog()
                }
                override fun onComplete() {
                    super.onComplete()
                    mView.dismissWaitDialog()
                    mView.showEmpty()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView.dismissWaitDialog()
                }

            })
    }

    /**
     * Navigation only: BaseRouter receives the record's course id, name and type and picks the
     * detail screen. This method touches neither the database nor Rx.
     */
    fun goToCourseDetail(lastStudy: LastStudy, mContext: Context) {
        BaseRouter.showClassDetailByType(mContext, lastStudy.courseId,
            lastStudy.courseName,
            lastStudy.type)
    }

    /**
     * The database call returns the records that remain after removing the given ones. That
     * remaining list replaces lastStudyRecords and is passed to refreshAfterDelete, so the view
     * redraws from stored data and not from its own pruned copy.
     */
    fun deleteItems(waitToDeleteItems: List<LastStudy>) {
        Observable.create<List<LastStudy>> {
            val remainRecords = LastStudyDBBiz.clearStudyRecords(getUserName(), waitToDeleteItems)
            it.onNext(remainRecords)
        }.compose(RxTools.ioToMain())
            .subscribe(object : SimpleObserver<List<LastStudy>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                }

                override fun onNext(list: List<LastStudy>) {
                    super.onNext(list)
                    lastStudyRecords = list
                    mView.refreshAfterDelete(list)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView.dismissWaitDialog()
                }
            })
    }

}
