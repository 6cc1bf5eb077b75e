/*
 * Updates download rows after download events and exposes a course's downloads as an Observable.
 * Marking a file complete runs asynchronously. It sets the size and status, bumps the owning
 * course's completed counter, and then posts a download-success event on CommonRxBus.
 */
package com.huawei.common.library.db.business;

import android.app.Application;
import android.util.Log;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.CourseItem;
import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.db.entity.DownloadStatus;
import com.huawei.common.utils.rxjava.CommonActionType;
import com.huawei.common.utils.rxjava.CommonRxBus;
import com.huawei.common.utils.rxjava.RxTools;
import com.huawei.common.utils.rxjava.SimpleCompletableObserver;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public class DownloadRecordUtil {

    /**
     * 完成下载的文件
     *
     * @param id 文件ID
     */
    public static void updateDownloadItemComplete(int id, long fileSize) {
        // Subscribed immediately, so the work starts at call time and the caller gets no handle to
        // it.
        Completable.create(emitter -> {
            Application context = CAppProxy.INSTANCE.getApplication();
            DownloadItem item = DownloadDbBiz.getRecord(id);
            // When no row has this id nothing is written, but the success event below is still
            // posted, carrying null.
            if (item != null) {
                item.setFileSize(fileSize);
                item.setDownloadStatus(DownloadStatus.STATUS_COMPLETE);
                CommonDatabaseHelper.getInstance(context).recordDao().updateRecord(item);

                // The read-increment-write of the course counter is locked on this class so two
                // completions in the same course cannot both read the old count; from 4, two
                // completions give 6, not 5. The lock covers only code in this class.
                synchronized (DownloadRecordUtil.class) {
                    CourseItem courseItem = DownloadDbBiz.getCourseRecord(item.getCourseId());
                    if (courseItem != null) {
                        courseItem.setCompletCount(courseItem.getCompletCount() + 1);
                        CommonDatabaseHelper.getInstance(context).courseRecordDao()
                                .updateRecord(courseItem);
                    }
                }
            }

            // 2132: 下载完成消息
            CommonRxBus.getInstance().send(new CommonRxBus.Event(CommonActionType.RXBUS_EVENT_DOWNLOAD_FILE_SUCCESS,
                    item));
            emitter.onComplete();
        }).compose(RxTools.completableTransformer())
                .subscribe(new SimpleCompletableObserver() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        Log.i("tiaoshi", "下载成功");
                    }
                });
    }

    /**
     * 更新文件下载路由
     *
     * @param id  文件ID
     * @param url 文件下载路由
     */
    public static void updateDownloadItemUrl(int id, String url) {
        // Runs synchronously on the caller's thread, unlike the completion update; an unknown id
        // changes nothing.
        Application context = CAppProxy.INSTANCE.getApplication();
        DownloadItem item = DownloadDbBiz.getRecord(id);
        if (item != null) {
            item.setUrl(url);
            CommonDatabaseHelper.getInstance(context).recordDao().updateRecord(item);
        }
    }

    /**
     * 根据课程ID查询下载文件
     *
     * @param courseId 课程ID
     * @return 下载的文件
     */
    public static Observable<List<DownloadItem>> getDownloadItems(String courseId) {
        return Observable.create((ObservableEmitter<List<DownloadItem>> emitter) -> {
            List<DownloadItem> items = DownloadDbBiz.getRecords(courseId);
            // A null list yields an empty completion instead of an item.
            if (items != null) {
                emitter.onNext(items);
            }
            emitter.onComplete();
        }).compose(RxTools.ioToMain());
    }
}
