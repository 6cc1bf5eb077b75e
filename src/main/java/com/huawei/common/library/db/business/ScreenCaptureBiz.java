/*
 * Keeps a screen-capture enable flag per course id. Saving runs in the background and updates an
 * existing row or inserts a new one. Reading emits the stored row only when one exists.
 */
package com.huawei.common.library.db.business;

import android.content.Context;

import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.ScreenCapture;
import com.huawei.common.utils.rxjava.RxTools;
import com.huawei.common.utils.rxjava.SimpleCompletableObserver;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 课程的截屏设置数据库操作管理类
 */
public class ScreenCaptureBiz {

    /**
     * Starts at call time and gives the caller nothing back; the lookup and the write both run
     * inside the subscription.
     */
    public static void insertScreenCapture(Context context, String courseId, boolean enable) {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) {
                // This new object is used only when no row exists yet; otherwise the stored row is
                // updated in place, keeping whatever else it holds.
                ScreenCapture screenCapture = new ScreenCapture();
                screenCapture.setCourseId(courseId);
                screenCapture.setEnable(enable);

                ScreenCapture db = getScreenCapture(context, courseId);
                if (db != null) {
                    db.setEnable(enable);
                    CommonDatabaseHelper.getInstance(context).screenCaptureDao()
                            .updateScreenCapture(db);
                } else {
                    CommonDatabaseHelper.getInstance(context).screenCaptureDao()
                            .insertScreenCapture(screenCapture);
                }
            }
        }).compose(RxTools.completableTransformer()).subscribe(new SimpleCompletableObserver());
    }

    private static ScreenCapture getScreenCapture(Context context, String courseId) {
        return CommonDatabaseHelper.getInstance(context).screenCaptureDao()
                .getScreenCapture(courseId);
    }

    /**
     * Emits the stored row when the course has one; a missing row produces no item.
     */
    public static Observable<ScreenCapture> rxGetScreenCapture(Context context, String courseId) {
        return Observable.create(new ObservableOnSubscribe<ScreenCapture>() {
            @Override
            public void subscribe(ObservableEmitter<ScreenCapture> emitter)
                    throws Exception {
                ScreenCapture screenCapture = getScreenCapture(context, courseId);
                if (screenCapture != null) {
                    emitter.onNext(screenCapture);
                }

            }
        }).compose(RxTools.ioToMain());
    }
}
