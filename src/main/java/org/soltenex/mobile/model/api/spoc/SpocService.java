/*
 * Declares Retrofit calls that SpocApi builds with its offline-cache client and wraps to run on io
 * and deliver on the main thread. The paths begin with a slash, so Retrofit resolves them against
 * the host of the base URL rather than its path.
 */
package org.soltenex.mobile.model.api.spoc;

import com.huawei.common.base.model.course.Page;
import com.ralmeren.model.data.course.SurveyStatus;

import org.soltenex.mobile.model.data.course.ClazzMember;
import org.soltenex.mobile.model.data.course.SignRowRecord;
import org.soltenex.mobile.model.data.course.SignSysTime;
import org.soltenex.mobile.model.data.survey.SurveyAnswerDetail;
import org.soltenex.mobile.model.data.survey.SurveyDetail;
import org.soltenex.mobile.model.data.survey.SurveySubmit;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The SPOC class paths: surveys of the class schedules, sign-in records, the server time and the
 * member list. Course info, introduction, enrolment and outline go through the course service.
 */
public interface SpocService {

    /* 班级中已作答的日程问卷 */
    @GET("/api/spoc/v1/classes/{course_id}/surveys")
    Observable<List<SurveyStatus>> getClazzScheduleAllSurvey(@Path("course_id") String courseId);

    /* 日程问卷的题目 */
    @GET("/api/spoc/v1/schedule_survey")
    Observable<SurveyDetail> getClazzScheduleSurveyDetail();

    /* 一份已提交的问卷答案 */
    @GET("/api/spoc/v1/survey_answers/{uuid}")
    Observable<SurveyAnswerDetail> getClazzScheduleSurveyAnswerDetail(@Path("uuid") String answerId);

    /**
     * The survey's uuid goes in the path; SpocApi takes it from the submit's survey_uuid, and the
     * body is written by the Retrofit converter.
     */
    @POST("/api/spoc/v1/surveys/{uuid}/answer")
    Observable<ResponseBody> submitClassScheduleSurvey(@Path("uuid") String surveyId, @Body SurveySubmit submit);

    /* 签到记录，date 为 yyyy-MM-dd 时只取当天 */
    @GET("/api/spoc/v1/classes/{course_id}/sign_records")
    Observable<List<SignRowRecord>> getSpocSignRecords(@Header("Cache-Control") String cacheControl,
                                                       @Path("course_id") String courseId,
                                                       @Query("date") String date);

    /**
     * Same path as the sign-record query, but as a POST; SpocApi fills course_id from the record's
     * event_key.
     */
    @POST("/api/spoc/v1/classes/{course_id}/sign_records")
    Observable<ResponseBody> postSpocSignRecords(@Path("course_id") String courseId, @Body SignRowRecord record);

    /**
     * The caller sets Cache-Control per call; SpocApi sends "no-cache", so a cached time must be
     * checked with the server.
     */
    @GET("/api/spoc/v1/system_time")
    Observable<SignSysTime> getSpocSignSystemTime(@Header("Cache-Control") String cacheControl);

    /**
     * One page of members, chosen by the page query, wrapped in a Page.
     */
    @GET("/api/spoc/v1/classes/{course_id}/members")
    Observable<Page<ClazzMember>> getClazzMembers(@Path("course_id") String courseId, @Query("page") int page);
}
