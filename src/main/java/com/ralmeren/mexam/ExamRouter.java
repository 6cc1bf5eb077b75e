/*
 * Starts the exam screens with explicit intents, packing the model objects each screen needs under
 * the EXTRA_* keys declared here. The start and result screens both receive the paper status and
 * request parameters under the same two keys. The result screen also gets the PaperResult, while
 * the detail screen gets only a course ID.
 */
package com.ralmeren.mexam;

import android.content.Context;
import android.content.Intent;

import com.ralmeren.mexam.detail.ExamDetailActivity;
import com.ralmeren.mexam.model.PaperResult;
import com.ralmeren.mexam.model.PaperStatus;
import com.ralmeren.mexam.model.PapersRequestParam;
import com.ralmeren.mexam.paper.PaperResultActivity;
import com.ralmeren.mexam.paper.StartExamActivity;

/**
 * Exam路由
 */

public class ExamRouter {
    //科目数据
    public static final String EXTRA_EXAM_SUBJECT = "examSubject";
    //考试试卷
    public static final String EXTRA_EXAM_PAPER = "examPaper";
    //考试页面请求参数
    public static final String EXTRA_EXAM_PAPER_PARAMS = "examPaperParams";
    //考试状态数据
    public static final String EXTRA_EXAM_PAPER_STATUS = "examPaperStatus";
    //考试结果
    public static final String EXTRA_EXAM_RESULT = "examPaperResult";
    //考试切换科目
    public static final String EXTRA_EXAM_SUBJECT_POSITION = "examPosition";
    //考试防作弊
    public static final String EXTRA_EXAM_ANTI_CHEATING = "examAntiCheating";
    //防作弊配置项
    public static final String EXTRA_CHEATING_CONFIG = "examCheatingConfig";
    //防作弊考试ID
    public static final String EXTRA_CHEATING_ID = "examCheatingId";
    //是否重新进入拍照界面
    public static final String EXTRA_RE_PICKER_ID_CARD = "rePickerIdCard";
    //重新拍照类型
    public static final String EXTRA_PICKER_TYPE = "examPickerType";
    //考试的ExamId传参字段
    public static final String EXTRA_EXAMINATION_ID = "examinationId";

    /**
     * These models can go through putExtra only because they are Serializable or Parcelable. No
     * FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity.
     */
    public static void showExamStart(Context context, PaperStatus paperStatus, PapersRequestParam paperParams) {
        Intent intent = new Intent(context, StartExamActivity.class);
        intent.putExtra(EXTRA_EXAM_PAPER_STATUS, paperStatus);
        intent.putExtra(EXTRA_EXAM_PAPER_PARAMS, paperParams);
        context.startActivity(intent);
    }

    /**
     * The course ID goes under the literal key examCourseId, which is not one of the constants
     * above, so ExamDetailActivity has to read that exact string.
     */
    public static void showExamDetail(Context context, String courseId) {
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra("examCourseId", courseId);
        context.startActivity(intent);
    }

    /**
     * Carries the same status and parameter extras as showExamStart, plus the PaperResult under
     * EXTRA_EXAM_RESULT. A null argument is simply stored as a null extra.
     */
    public static void showPaperResult(Context context, PaperStatus paperStatus, PapersRequestParam paperParams, PaperResult paperResult) {
        Intent intent = new Intent(context, PaperResultActivity.class);
        intent.putExtra(EXTRA_EXAM_PAPER_STATUS, paperStatus);
        intent.putExtra(EXTRA_EXAM_PAPER_PARAMS, paperParams);
        intent.putExtra(EXTRA_EXAM_RESULT, paperResult);
        context.startActivity(intent);
    }

}
