/*
 * Reads and saves where a user last was in a course, as one row per user and course holding a unit
 * id and a block id. Reads emit a default record when none exists, so a successful read gives
 * exactly one item. The two save overloads take the block id either directly or from the first
 * child of a sequence component. Both return a lazy Completable that does nothing until
 * subscribed.
 */
package com.huawei.common.library.db.business;

import android.app.Application;

import com.huawei.common.base.model.course.CourseComponent;
import com.huawei.common.base.model.course.IBlock;
import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.LearningRecord;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.rxjava.RxTools;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

/**
 * 学习记录数据库操作管理类
 *
 */
public class LearningRecordBiz {

    /**
     * 获取用户学习记录
     *
     * @param courseId 课程id
     * @return 学习记录
     */
    public static Observable<LearningRecord> getLearningRecord(String courseId) {
        return Observable.create((ObservableEmitter<LearningRecord> emitter) -> {
            // The user id is the environment's user name, read through the static
            // CAppProxy.environment rather than INSTANCE.getEnvironment() used by the other
            // classes.
            String userId = CAppProxy.environment.getUserName();
            LearningRecord record = CommonDatabaseHelper
                    .getInstance(CAppProxy.INSTANCE.getApplication())
                    .learningRecordDao()
                    .getRecord(userId, courseId);
            // Never emits null: a missing row becomes a new LearningRecord holding whatever
            // defaults that class gives.
            emitter.onNext(record == null ? new LearningRecord() : record);
            emitter.onComplete();
        }).compose(RxTools.ioToMain());
    }


    /**
     * 保存用户学习记录
     *
     * @param courseId 课程id
     * @param unitId   章节id
     * @param sequence 小节
     * @return 结果
     */
    public static io.reactivex.Completable saveLearningBlock(String courseId,
                                                             String unitId, CourseComponent sequence) {
        // Both schedulers are io, so the database work and the completion signal happen off the
        // calling thread; callers switch threads themselves for UI work.
        return Completable.create((CompletableEmitter emitter) -> {
            Application application = CAppProxy.INSTANCE.getApplication();
            String userId = CAppProxy.environment.getUserName();
            // 首先通过user id + course id查询用户学习记录
            LearningRecord record = CommonDatabaseHelper.getInstance(application)
                    .learningRecordDao().getRecord(userId, courseId);

            // A matching unit id skips the write entirely, so a block change inside the same unit
            // is not saved by this overload.
            if (record != null) {
                // 如果存在,则更新学习数据
                if (!record.unitId.equals(unitId)) {
                    // When the unit differs, the record moves to the new unit and takes the first
                    // child's id, cast to IBlock, as its block id. With no children the fields
                    // stay as they were, yet the row is still written back.
                    if (EmptyHelper.isNotEmpty(sequence.getChildren())) {
                        record.unitId = unitId;
                        record.blockId = ((IBlock) sequence.getChildren().get(0)).getId();
                    }
                    CommonDatabaseHelper.getInstance(application).learningRecordDao()
                            .updateRecord(record);
                }
            } else {
                // 如果不存在,则增加学习数据
                if (EmptyHelper.isNotEmpty(sequence.getChildren())) {
                    // A new row is created only when the sequence has at least one child; with
                    // none, nothing is stored.
                    LearningRecord recordNew = new LearningRecord();
                    recordNew.userId = userId;
                    recordNew.courseId = courseId;
                    recordNew.unitId = unitId;
                    recordNew.blockId = ((IBlock) sequence.getChildren().get(0)).getId();
                    CommonDatabaseHelper.getInstance(application).learningRecordDao()
                            .insertRecord(recordNew);
                }

            }

            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    /**
     * 保存用户学习记录
     *
     * @param courseId 课程id
     * @param unitId   章节id
     * @param blockId  小节id
     * @return 结果
     */
    public static io.reactivex.Completable saveLearningBlock(String courseId,
                                                             String unitId, String blockId) {
        return Completable.create((CompletableEmitter emitter) -> {
            Application application = CAppProxy.INSTANCE.getApplication();
            String userId = CAppProxy.environment.getUserName();
            // 首先通过user id + course id查询用户学习记录
            LearningRecord record = CommonDatabaseHelper.getInstance(application)
                    .learningRecordDao().getRecord(userId, courseId);

            // Writes only when the unit or block differs: stored u1/b1 with input u1/b2 updates,
            // while input u1/b1 writes nothing.
            if (record != null) {
                // 如果存在,则更新学习数据
                if (!record.unitId.equals(unitId) || !record.blockId.equals(blockId)) {
                    record.unitId = unitId;
                    record.blockId = blockId;
                    CommonDatabaseHelper.getInstance(application).learningRecordDao()
                            .updateRecord(record);
                }
            } else {
                // 如果不存在,则增加学习数据
                LearningRecord recordNew = new LearningRecord();
                // Unlike the component overload, a missing row is always inserted, whatever the
                // ids are.
                recordNew.userId = userId;
                recordNew.courseId = courseId;
                recordNew.unitId = unitId;
                recordNew.blockId = blockId;
                CommonDatabaseHelper.getInstance(application).learningRecordDao()
                        .insertRecord(recordNew);
            }
            emitter.onComplete();
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io());
    }
}
