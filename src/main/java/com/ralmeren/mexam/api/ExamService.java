/*
 * Declares the Retrofit endpoints behind ExamApi; each returns an RxJava Observable except
 * getFileUploadSignedURL, which returns a Call. Each path is either fixed in its annotation or,
 * for the bare @POST methods, supplied whole by the caller. Ten methods post an okhttp RequestBody
 * to the same againstCheat path, so those requests differ only in the service and operation names
 * ExamApi writes into each body. The Java method chosen for them only fixes the reply type.
 */
package com.ralmeren.mexam.api;

import com.ralmeren.mexam.model.CommonResponse;
import com.ralmeren.mexam.model.ExamAntiCheating;
import com.ralmeren.mexam.model.ExamDetail;
import com.ralmeren.mexam.model.ExamDetailBody;
import com.ralmeren.mexam.model.ExamPaperBody;
import com.ralmeren.mexam.model.ExamPaperResultBody;
import com.ralmeren.mexam.model.ExamRecordsBody;
import com.ralmeren.mexam.model.ExamResponse;
import com.ralmeren.mexam.model.PageResponse;
import com.ralmeren.mexam.model.PaperSubjectResponse;
import com.ralmeren.mexam.model.SubjectFailedList;
import com.ralmeren.mexam.model.SubjectRequestParam;
import com.ralmeren.mexam.model.records.ExamRecord;
import com.ralmeren.model.data.user.Account;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ExamService {
    /**
     * Only this endpoint carries the Forbidden-Control: true header.
     */
    @Headers("Forbidden-Control:true")
    @POST("/api/indep_exam/service/exam/examMService/getExaminationInfo/1.0.0")
    Observable<CommonResponse<ExamDetail>> getExamInfoByPost(@Body ExamDetailBody body);

    @POST
    Observable<CommonResponse<PaperSubjectResponse>> getPaperSubjects(@Url String url, @Body ExamPaperBody body);

    @POST
    Observable<CommonResponse<PaperSubjectResponse>> getPaperSubjectsResult(@Url String url, @Body ExamPaperResultBody body);

    /**
     * commitAnswer and commitNoSaveSubjectAnswer post to a caller-given path and differ only in
     * body type.
     */
    @POST
    Observable<CommonResponse<String>> commitAnswer(@Url String url, @Body SubjectRequestParam paperRequestBody);

    @POST
    Observable<CommonResponse<String>> commitNoSaveSubjectAnswer(@Url String url, @Body SubjectFailedList subjectFailedList);

    /**
     * A GET outside the /api tree. courseCode becomes the c query parameter, and the reply is an
     * ExamResponse rather than a CommonResponse wrapper.
     */
    @GET("/view_exam/")
    Observable<ExamResponse> queryExamPrice(@Query("c") String courseCode);

    /**
     * The RequestBody arguments on this shared path arrive already serialized as JSON, so Retrofit
     * sends them as built. Only the declared return type changes how each reply is read.
     */
    @POST("/api/indep_exam/common/services/exam/commonService/againstCheat")
    Observable<CommonResponse<String>> commonService(@Body RequestBody body);

    @GET("/api/user/v1/accounts")
    Observable<List<Account>> getAccount();

    @POST("/api/indep_exam/common/services/exam/commonService/againstCheat")
    Observable<CommonResponse<ExamAntiCheating>> checkExamEnableAntiCheating(@Body RequestBody body);

    /**
     * Declared as a Call so that ExamApi.getObsUploadUrl can hand the request to its caller
     * unscheduled.
     */
    @POST("/api/indep_exam/common/services/exam/commonService/againstCheat")
    Call<CommonResponse<String>> getFileUploadSignedURL(@Body RequestBody body);

    @POST("/api/indep_exam/common/services/exam/commonService/againstCheat")
    Observable<CommonResponse<String>> saveSettingsBeforeExam(@Body RequestBody body);

    @POST("/api/indep_exam/common/services/exam/commonService/againstCheat")
    Observable<CommonResponse<String>> updateCameraClosedTimes(@Body RequestBody body);

    @POST("/api/indep_exam/common/services/exam/commonService/againstCheat")
    Observable<CommonResponse<String>> updateScreenCaptureClosedTimes(@Body RequestBody body);

    @POST("/api/indep_exam/common/services/exam/commonService/againstCheat")
    Observable<CommonResponse<Boolean>> idCardCheck(@Body RequestBody body);

    @POST("/api/indep_exam/common/services/exam/commonService/againstCheat")
    Observable<CommonResponse<Boolean>> isHeadValid(@Body RequestBody body);

    @POST("/api/indep_exam/common/services/exam/commonService/againstCheat")
    Observable<CommonResponse<Boolean>> identityVerify(@Body RequestBody body);

    @POST("/api/indep_exam/common/services/exam/commonService/againstCheat")
    Observable<CommonResponse<Boolean>> isIdCardUnexpired(@Body RequestBody body);

    /**
     * The reply uses a PageResponse wrapper around the record list instead of CommonResponse.
     */
    @POST("/api/indep_exam/service/exam/examMService/getUserExamInfoDetailsFront/1.0.0")
    Observable<PageResponse<List<ExamRecord>>> getExamRecords(@Body ExamRecordsBody body);

    /**
     * Takes only a caller-given URL and no body, and returns the raw ResponseBody.
     */
    @POST
    Observable<ResponseBody> getExamList(@Url String url);

    /**
     * 更新用户信息
     */
    @Headers("Cache-Control: no-cache")
    @PATCH("/api/user/v1/accounts/{username}")
    Observable<ResponseBody> rxUpdateAccount(@Path("username") String username, @Body Map<String, String> body);

    /**
     * 发送验证邮箱验证码
     */
    @GET("/api/verify/v1/email/send_verify_code")
    Observable<ResponseBody> sendEmailVerifyCode(@Query("verify_email") String verify_email);

    /**
     * 验证邮箱验证码
     */
    @POST("/api/verify/v1/email/verify")
    Observable<ResponseBody> verifyEmailCode(@Header("Accept-Language") String acceptLanguage, @Body RequestBody body);
}
