/*
 * Moves analytics log entries to and from the log table. Reading emits every stored entry as a
 * single list, or completes empty when there are none. Inserting and deleting start background
 * writes at call time and return nothing to the caller.
 */
package com.huawei.common.library.db.business;

import android.content.Context;

import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.EdxAnalyticsLogInfo;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.rxjava.RxTools;
import com.huawei.common.utils.rxjava.SimpleCompletableObserver;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * 日志记录数据库操作管理类
 */
public class LogRecordBiz {
    /**
     * 查询数据库所有日志数据
     *
     * @param context          上下文
     * @return 日志数据
     */
    public static Observable<List<EdxAnalyticsLogInfo>> getAllLogInfo(Context context) {
        return Observable.create(new ObservableOnSubscribe<List<EdxAnalyticsLogInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EdxAnalyticsLogInfo>> emitter) {
                // All logs are loaded into memory in one query, however many rows exist.
                List<EdxAnalyticsLogInfo> logs =
                        CommonDatabaseHelper.getInstance(context).logRecordDao().getAllLogs();
                // An empty or null list is not emitted; subscribers see only completion.
                if (EmptyHelper.isNotEmpty(logs)) {
                    emitter.onNext(logs);
                    emitter.onComplete();
                } else {
                    emitter.onComplete();
                }
            }
        }).compose(RxTools.ioToMain());
    }

    /**
     * 插入日志信息
     *
     * @param context          上下文
     * @param logInfo          日志信息
     */
    public static void insertLog(Context context, EdxAnalyticsLogInfo logInfo) {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) {
                // The Completable is subscribed inside insertLog, so the insert is queued as soon
                // as the method is called, and the caller receives no result.
                CommonDatabaseHelper.getInstance(context).logRecordDao().insertRecord(logInfo);
            }
        }).compose(RxTools.completableTransformer()).subscribe(new SimpleCompletableObserver());
    }

    /**
     * 删除日志记录
     *
     * @param context          上下文
     * @param logs          日志信息
     */
    public static void deleteLogs(Context context, List<EdxAnalyticsLogInfo> logs) {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) {
                // Removes the given entries in one DAO call, on the same background path as
                // insertLog.
                CommonDatabaseHelper.getInstance(context).logRecordDao().deleteRecords(logs);
            }
        }).compose(RxTools.completableTransformer()).subscribe(new SimpleCompletableObserver());
    }
}
