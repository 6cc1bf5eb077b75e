/*
 * Keeps a per-user history of studied courses in the Room database. Inserting removes any older
 * record of the same course, trims the history and adds a new record; the other methods clear or
 * read the history. Only insertStudyRecord goes through an Rx Completable, and the others run
 * synchronously on the caller's thread.
 */
package com.ralmeren.module.db.bissiness;

import android.text.TextUtils;

import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.rxjava.RxTools;
import com.huawei.common.utils.rxjava.SimpleCompletableObserver;
import com.ralmeren.base.BaseApplication;
import com.ralmeren.module.db.AppDatabaseHelper;
import com.ralmeren.module.db.entitity.LastStudy;

import io.reactivex.Completable;

import java.util.List;

public class LastStudyDBBiz {

    public static void insertStudyRecord(final String courseID, final String courseName, final String courseImage, final String username, final String type) {
        // Building and saving happen inside the Completable, so nothing touches the database until
        // the subscribe call at the end of this chain.
        Completable.create(e -> {
            LastStudy laststudy = new LastStudy();
            laststudy.setCourseId(courseID);
            laststudy.setCourseName(courseName);
            laststudy.setCourseCover(courseImage);
            laststudy.setUserName(username);
            laststudy.setType(type);
            saveLastStudyRecord(laststudy, username);
        }).compose(RxTools.completableTransformer()).subscribe(new SimpleCompletableObserver());
    }

    private static void saveLastStudyRecord(LastStudy laststudy, String userName) {
        // Records arrive in descending id order, so index 0 has the highest id.
        List<LastStudy> studyRecordList = getLastStudyRecords(userName);
        if (EmptyHelper.isNotEmpty(studyRecordList)) {
            for (int i = 0; i < studyRecordList.size(); i++) {
                // Entries at index 50 and beyond are dropped, and an earlier entry for the same
                // course is removed so that the course appears only once. Example: 52 records with
                // a match at index 3 deletes indices 3, 50 and 51, leaving 49, and the insert
                // brings the count to 50.
                if (i >= 50) {
                    AppDatabaseHelper.getInstance(BaseApplication.getApplication()).lastStudyDao().deletStudyRecord(studyRecordList.get(i));
                } else if (TextUtils.equals(studyRecordList.get(i).getCourseId(), laststudy.getCourseId())) {
                    AppDatabaseHelper.getInstance(BaseApplication.getApplication()).lastStudyDao().deletStudyRecord(studyRecordList.get(i));
                }
            }
        }
        AppDatabaseHelper.getInstance(BaseApplication.getApplication()).lastStudyDao().insertStudyRecord(laststudy);
    }

    public static void clearAllStudyRecord(String userName) {
        List<LastStudy> studyRecordList = getLastStudyRecords(userName);
        if (EmptyHelper.isNotEmpty(studyRecordList)) {
            AppDatabaseHelper.getInstance(BaseApplication.getApplication()).lastStudyDao().deleteList(studyRecordList);
        }
    }

    public static List<LastStudy> clearStudyRecords(String userName, List<LastStudy> deleteList) {
        // Returns the list re-read after deletion so the caller can refresh its view.
        AppDatabaseHelper.getInstance(BaseApplication.getApplication()).lastStudyDao().deleteList(deleteList);
        return getLastStudyRecords(userName);
    }

    public static List<LastStudy> getLastStudyRecords(String userName) {
        return AppDatabaseHelper.getInstance(BaseApplication.getApplication()).lastStudyDao().getStudyRecords(userName);
    }
}
