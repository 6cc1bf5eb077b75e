/*
 * Updates and reads download records using RxJava. Marking a download complete writes both the
 * item and its course counter inside a Completable. The URL update runs directly on the calling
 * thread, and item lists are emitted through an Observable. All lookups go through DownloadDbBiz,
 * so they are limited to the current user.
 */
package com.ralmeren.module.db.bissiness;

import android.app.Application;
import android.util.Log;

import com.huawei.common.utils.rxjava.RxTools;
import com.huawei.common.utils.rxjava.SimpleCompletableObserver;
import com.ralmeren.base.BaseApplication;
import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.CourseItem;
import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.db.entity.DownloadStatus;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

public class DownloadRecordUtil {
    /**
     * 下载完成，更新下载条目的状态和文件大小
     */
    public static void updateDownloadItemComplete(int id, long fileSize) {
        // The Completable is subscribed here and nothing is returned, so callers cannot tell when
        // the write has finished.
        Completable.create(emitter -> {
            Application context = BaseApplication.getApplication();
            DownloadItem downloadItem = DownloadDbBiz.getRecord(id);
            if (downloadItem != null) {
                // 更新下载条目的下载状态
                downloadItem.setFileSize(fileSize);
                downloadItem.setDownloadStatus(DownloadStatus.STATUS_COMPLETE);
                CommonDatabaseHelper.getInstance(context).recordDao()
                        .updateRecord(downloadItem);
                // The course counter is raised only after the item has been marked complete.
                // Calling this twice for the same id raises it twice; for example, a completCount
                // of 3 becomes 5.
                CourseItem recordItem = DownloadDbBiz.getCourseRecord(downloadItem.getCourseId());
                if (recordItem != null) {
                    recordItem.setCompletCount(recordItem.getCompletCount() + 1);
                    CommonDatabaseHelper.getInstance(context)
                            .courseRecordDao().updateRecord(recordItem);
                }
            }
            // The stream completes even when no record was found, so the success log below is
            // written in that case too.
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
     * 下载开始，更新下载的网址
     */
    public static void updateDownloadItemUrl(int id, String url) {
        // Runs synchronously, so the database lookup and update happen on whichever thread calls
        // this method.
        Application context = BaseApplication.getApplication();
        // 更新下载条目的下载url
        DownloadItem downloadItem = DownloadDbBiz.getRecord(id);
        if (downloadItem != null) {
            downloadItem.setUrl(url);
            CommonDatabaseHelper.getInstance(context).recordDao()
                    .updateRecord(downloadItem);
        }
    }

    /**
     * 获取下载条目数据库数据
     *
     * @param courseId courseId
     * @return Observable
     */
    public static Observable<List<DownloadItem>> getDownloadItems(String courseId) {
        return Observable.<List<DownloadItem>>create(emitter -> {
            List<DownloadItem> downloadItems = DownloadDbBiz.getRecords(courseId);
            // A null list ends the stream with onComplete and no onNext, so subscribers receive no
            // value at all rather than an empty list.
            if (downloadItems != null) {
                emitter.onNext(downloadItems);
            }
            emitter.onComplete();
        }).compose(RxTools.ioToMain());
    }
}
