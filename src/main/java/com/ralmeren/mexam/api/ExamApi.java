/*
 * Wraps the Retrofit ExamService in a lazily created singleton and turns each screen's inputs into
 * exam request bodies. Most methods build a typed body or an org.json object, pass it to the
 * matching ExamService method, and return the resulting RxJava Observable composed with
 * RxTools.ioToMain(); getObsUploadUrl instead returns a raw Retrofit Call. The anti-cheating and
 * switch-window calls share one pattern: a CommonExamRequestBuilder, named with a service and an
 * operation, wraps a JSONObject of fields, and getUserId supplies the examinee ID. Nothing is sent
 * until the caller subscribes to the Observable or runs the Call.
 */
package com.ralmeren.mexam.api;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.service.HttpResultFunc;
import com.huawei.common.utils.other.Language;
import com.huawei.common.utils.other.LogTools;
import com.huawei.common.utils.rxjava.RxTools;
import com.ralmeren.constants.LoginPrefs;
import com.ralmeren.mexam.model.CheatingConfig;
import com.ralmeren.mexam.model.CommonExamRequestBuilder;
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
import com.ralmeren.model.http.provider.RetrofitProvider;
import com.ralmeren.utils.rxjava.Transformer;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ExamApi {
    //Android端请求码
    public static final int CLIENT_TYPE_ANDROID = 3;

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads. reset clears it.
     */
    private static volatile ExamApi sInstance;
    /**
     * Created once per instance in the constructor. It is replaced only when reset leads
     * getInstance to build a new ExamApi.
     */
    private ExamService examService;
    /**
     * These are the values for uploadedImageType in getObsUploadUrl. The caller picks one to tell
     * the server which kind of image the signed upload URL is for.
     */
    public static final String UPLOAD_IMAGE_SCREEN = "screen";
    public static final String UPLOAD_IMAGE_ID_CARD = "idcard";
    public static final String UPLOAD_IMAGE_CAMERA = "camera";
    public static final String UPLOAD_IMAGE_AVATAR = "avatar";
    //未登录用户
    private static final int EXAMINEE_TYPE_NO_LOGIN = 1;
    //登录用户
    private static final int EXAMINEE_TYPE_LOGIN = 2;

    /**
     * Tests sInstance once without the lock as a fast path and again inside it, so two threads
     * racing on the first call still create only one ExamApi.
     */
    public static ExamApi getInstance() {
        if (sInstance == null) {
            synchronized (ExamApi.class) {
                if (sInstance == null) {
                    sInstance = new ExamApi();
                }
            }
        }
        return sInstance;
    }

    private ExamApi() {
        // The service is created here from RetrofitProvider's getWithOfflineCache() client, and
        // every request of this instance goes through that client.
        examService = RetrofitProvider.getInstance().getWithOfflineCache().create(ExamService.class);
    }

    /**
     * Clears only the static reference. The next getInstance builds a new ExamApi with a fresh
     * ExamService, while callers still holding the old instance keep using it.
     */
    public void reset() {
        sInstance = null;
    }

    /**
     * Bundles the exam ID with Language.getLanguageLocale() into an ExamDetailBody. The path is
     * fixed on the ExamService method.
     */
    public Observable<CommonResponse<ExamDetail>> getExamInfoByPost(String examId) {
        ExamDetailBody body = new ExamDetailBody(examId, Language.getLanguageLocale());
        return examService.getExamInfoByPost(body)
                .compose(RxTools.ioToMain());
    }


    public Observable<CommonResponse<PaperSubjectResponse>> getPaperSubjects(String examinationId) {
        ExamPaperBody body = new ExamPaperBody(examinationId, Language.getLanguageLocale());
        return examService.getPaperSubjects("/api/indep_exam/common/examinFindAllDataCacheV4", body)
                .compose(RxTools.ioToMain());
    }

    public Observable<CommonResponse<PaperSubjectResponse>> getPaperSubjectsResult(String examinationId, String examResultId) {
        ExamPaperResultBody body = new ExamPaperResultBody(examinationId, examResultId, Language.getLanguageLocale());
        return examService.getPaperSubjectsResult("/api/indep_exam/common/examinFindAllDataCacheV4", body)
                .compose(RxTools.ioToMain());
    }

    /**
     * submitSingleSubject and submitAllSubject send the same request to the same commit path.
     * Which answers go out depends only on the SubjectRequestParam the caller fills in.
     */
    public Observable<CommonResponse<String>> submitSingleSubject(SubjectRequestParam requestParam) {
        return examService.commitAnswer("/api/indep_exam/common/commitExaminationReturnKnowV4", requestParam)
                .compose(RxTools.ioToMain());
    }

    public Observable<CommonResponse<String>> submitAllSubject(SubjectRequestParam requestParam) {
        return examService.commitAnswer("/api/indep_exam/common/commitExaminationReturnKnowV4", requestParam)
                .compose(RxTools.ioToMain());
    }

    /**
     * Posts to the same commit path, but through commitNoSaveSubjectAnswer with a
     * SubjectFailedList body instead of a SubjectRequestParam.
     */
    public Observable<CommonResponse<String>> submitAllWithHistorySubject(SubjectFailedList failedList) {
        return examService.commitNoSaveSubjectAnswer("/api/indep_exam/common/commitExaminationReturnKnowV4", failedList)
                .compose(RxTools.ioToMain());
    }

    public Observable<PageResponse<List<ExamRecord>>> getExamRecords(String examId, int pageIndex) {
        // The page size is fixed at 20. pageIndex goes through unchanged, so the caller owns the
        // page numbering.
        ExamRecordsBody body = new ExamRecordsBody(examId, pageIndex, 20);
        return examService.getExamRecords(body)
                .compose(RxTools.ioToMain());
    }

    /**
     * This is the only call here that builds no body: the course code goes out as the query
     * parameter c of a GET.
     */
    public Observable<ExamResponse> queryExamPrice(String courseCode) {
        return examService.queryExamPrice(courseCode)
                .compose(RxTools.ioToMain());
    }

    /**
     * Only examResultId goes into the JSON data. The builder names the examAnswerService
     * operation, and the request is posted to the shared againstCheat path through commonService.
     */
    public Observable<CommonResponse<String>> updateSwitchWindowTimes(String examinationId, String examResultId) {
        CommonExamRequestBuilder builder = new CommonExamRequestBuilder("examAnswerService", "updateSwitchWindowTimes");
        JSONObject data = new JSONObject();
        try {
            data.put("examResultId", examResultId);
        } catch (JSONException e) {
            // A JSONException is only logged. The request is still built and sent with whatever
            // fields were put before the failure, and every JSON-building method below except
            // verifyCode handles it the same way.
            LogTools.e("exception", e.getMessage());
        }
        RequestBody body = builder.build(data);

        return examService.commonService(body)
                .compose(RxTools.ioToMain());
    }

    public Observable<CommonResponse<ExamAntiCheating>> checkExamEnableAntiCheating(String examinationId) {
        // Uses the createAgainstCheat operation. examineeSource is EXAMINEE_TYPE_LOGIN (2) here,
        // as in every method of this class that sends examineeSource.
        CommonExamRequestBuilder builder = new CommonExamRequestBuilder("againstCheatService", "createAgainstCheat");
        JSONObject data = new JSONObject();
        try {
            //examineeSource 考试渠道 1-未登入用户；2-登入用户
            data.put("examineeSource", EXAMINEE_TYPE_LOGIN);
            //userIdentifyId 考生唯一标识
            data.put("userIdentifyId", getUserId());
            //examinationId 考试id
            data.put("examinationId", examinationId);
        } catch (JSONException e) {
            LogTools.e("exception", e.getMessage());
        }
        RequestBody body = builder.build(data);
        // Unlike the other againstCheat calls, this reply is typed as ExamAntiCheating rather than
        // a String or a Boolean.
        return examService.checkExamEnableAntiCheating(body)
                .compose(RxTools.ioToMain());
    }

    /**
     * Returns a Retrofit Call without ioToMain, so nothing is sent until the caller runs execute()
     * off the main thread or calls enqueue(). uploadedImageType is meant to be one of the
     * UPLOAD_IMAGE_* constants.
     */
    public Call<CommonResponse<String>> getObsUploadUrl(String examinationId, String againstCheatId, String uploadedImageType) {
        CommonExamRequestBuilder builder = new CommonExamRequestBuilder("againstCheatService", "getFileUploadSignedURL");
        JSONObject data = new JSONObject();
        try {
            //examineeSource 考试渠道 1-未登入用户；2-登入用户
            data.put("examineeSource", EXAMINEE_TYPE_LOGIN);
            //userIdentifyId 考生唯一标识
            data.put("userIdentifyId", getUserId());
            //examinationId 考试id
            data.put("examinationId", examinationId);
            //againstCheatId 考试面板ID
            data.put("againstCheatId", againstCheatId);
            //uploadedImageType  截屏-screen,身份证-idcard,摄像头-camera,头像-avatar
            data.put("uploadedImageType", uploadedImageType);
        } catch (JSONException e) {
            LogTools.e("exception", e.getMessage());
        }
        RequestBody body = builder.build(data);
        return examService.getFileUploadSignedURL(body);
    }

    /**
     * idCardCheck, isHeadValid and identityVerify send the same examinee fields plus
     * againstCheatId. The last two also add examinationId, and each yields a Boolean.
     */
    public Observable<CommonResponse<Boolean>> idCardCheck(String againstCheatId) {
        CommonExamRequestBuilder builder = new CommonExamRequestBuilder("againstCheatService", "idCardCheck");
        JSONObject data = new JSONObject();
        try {
            //examineeSource 考试渠道 1-未登入用户；2-登入用户
            data.put("examineeSource", EXAMINEE_TYPE_LOGIN);
            //userIdentifyId 考生唯一标识
            data.put("userIdentifyId", getUserId());
            //againstCheatId 考试面板ID
            data.put("againstCheatId", againstCheatId);
        } catch (JSONException e) {
            LogTools.e("exception", e.getMessage());
        }
        RequestBody body = builder.build(data);
        return examService.idCardCheck(body)
                .compose(RxTools.ioToMain());
    }

    public Observable<CommonResponse<Boolean>> isHeadValid(String againstCheatId, String examinationId) {
        CommonExamRequestBuilder builder = new CommonExamRequestBuilder("againstCheatService", "isHeadValid");
        JSONObject data = new JSONObject();
        try {
            //examineeSource 考试渠道 1-未登入用户；2-登入用户
            data.put("examineeSource", EXAMINEE_TYPE_LOGIN);
            //userIdentifyId 考生唯一标识
            data.put("userIdentifyId", getUserId());
            //againstCheatId 考试面板ID
            data.put("againstCheatId", againstCheatId);
            //examinationId 考试id
            data.put("examinationId", examinationId);
        } catch (JSONException e) {
            LogTools.e("exception", e.getMessage());
        }
        RequestBody body = builder.build(data);
        return examService.isHeadValid(body)
                .compose(RxTools.ioToMain());
    }

    public Observable<CommonResponse<Boolean>> identityVerify(String against_cheat_id, String examinationId) {
        CommonExamRequestBuilder builder = new CommonExamRequestBuilder("againstCheatService", "identityVerify");
        JSONObject data = new JSONObject();
        try {
            //examineeSource 考试渠道 1-未登入用户；2-登入用户
            data.put("examineeSource", EXAMINEE_TYPE_LOGIN);
            //userIdentifyId 考生唯一标识
            data.put("userIdentifyId", getUserId());
            //againstCheatId 考试面板ID
            data.put("againstCheatId", against_cheat_id);
            //examinationId 考试id
            data.put("examinationId", examinationId);
        } catch (JSONException e) {
            LogTools.e("exception", e.getMessage());
        }
        RequestBody body = builder.build(data);
        return examService.identityVerify(body)
                .compose(RxTools.ioToMain());
    }

    /**
     * Sends only the user ID. The request carries no exam ID and no anti-cheating ID.
     */
    public Observable<CommonResponse<Boolean>> isIdCardUnexpired() {
        CommonExamRequestBuilder builder = new CommonExamRequestBuilder("againstCheatService", "isIdCardUnexpired");
        JSONObject data = new JSONObject();
        try {
            //userIdentifyId 考生唯一标识
            data.put("userIdentifyId", getUserId());
        } catch (JSONException e) {
            LogTools.e("exception", e.getMessage());
        }
        RequestBody body = builder.build(data);
        return examService.isIdCardUnexpired(body)
                .compose(RxTools.ioToMain());
    }

    /**
     * Copies the five switches and the againstCheatId from cheatingConfig. A null cheatingConfig
     * throws a NullPointerException out of this method, because the catch handles only
     * JSONException.
     */
    public Observable<CommonResponse<String>> saveSettingsBeforeExam(CheatingConfig cheatingConfig) {
        CommonExamRequestBuilder builder = new CommonExamRequestBuilder("againstCheatService", "saveSettingsBeforeExam");
        JSONObject data = new JSONObject();
        try {
            //againstCheatId 考试面板ID
            data.put("againstCheatId", cheatingConfig.getAgainstCheatId());
            data.put("isExistCamera", cheatingConfig.isExistCamera());
            data.put("isOpenCamera", cheatingConfig.isOpenCamera());
            data.put("isUploadIdCard", cheatingConfig.isUploadIdCard());
            data.put("isIdentifyCheck", cheatingConfig.isIdentifyCheck());
            data.put("isOpenScreenCapture", cheatingConfig.isOpenScreenCapture());
        } catch (JSONException e) {
            LogTools.e("exception", e.getMessage());
        }
        RequestBody body = builder.build(data);
        return examService.saveSettingsBeforeExam(body)
                .compose(RxTools.ioToMain());
    }

    /**
     * updateCameraClosedTimes and updateScreenCaptureClosedTimes both send only againstCheatId to
     * the same path. The operation name given to the builder is all that tells them apart.
     */
    public Observable<CommonResponse<String>> updateCameraClosedTimes(String againstCheatId) {
        CommonExamRequestBuilder builder = new CommonExamRequestBuilder("againstCheatService", "updateCameraClosedTimes");
        JSONObject data = new JSONObject();
        try {
            //againstCheatId 考试面板ID
            data.put("againstCheatId", againstCheatId);
        } catch (JSONException e) {
            LogTools.e("exception", e.getMessage());
        }
        RequestBody body = builder.build(data);
        return examService.updateCameraClosedTimes(body)
                .compose(RxTools.ioToMain());
    }

    public Observable<CommonResponse<String>> updateScreenCaptureClosedTimes(String againstCheatId) {
        CommonExamRequestBuilder builder = new CommonExamRequestBuilder("againstCheatService", "updateScreenCaptureClosedTimes");
        JSONObject data = new JSONObject();
        try {
            //againstCheatId 考试面板ID
            data.put("againstCheatId", againstCheatId);
        } catch (JSONException e) {
            LogTools.e("exception", e.getMessage());
        }
        RequestBody body = builder.build(data);
        return examService.updateScreenCaptureClosedTimes(body)
                .compose(RxTools.ioToMain());
    }


    /**
     * Takes no arguments, and the reply is typed directly as a list of Account objects.
     */
    public Observable<List<Account>> getAccount() {
        return examService.getAccount()
                .compose(RxTools.ioToMain());
    }
    /**
     * 更新用户信息
     */
    public Observable<Account> rxUpdateAccount(String key, String value) {
        // The username is read from LoginPrefs at call time and fills the {username} segment of
        // the PATCH path.
        String username = LoginPrefs.getInstance().getUsername();
        // singletonMap makes each call update exactly one field, with key and value placed in the
        // body as given.
        Map<String, String> body = Collections.singletonMap(key, value);
        // The order matters. compose(Transformer.trans(Account.class)) first changes the stream
        // from ResponseBody to Account. onErrorResumeNext with HttpResultFunc then sees errors
        // from both the request and that step, and ioToMain is applied last.
        return examService.rxUpdateAccount(username, body)
                .compose(Transformer.trans(Account.class))
                .onErrorResumeNext(new HttpResultFunc<>())
                .compose(RxTools.ioToMain());
    }

    /**
     * The address goes out as the verify_email query parameter of a GET. The reply comes back as a
     * raw ResponseBody for the caller to read.
     */
    public Observable<ResponseBody> sendVerifyCode(String verifyEmail) {
        return examService.sendEmailVerifyCode(verifyEmail)
                .compose(RxTools.ioToMain());
    }

    public Observable<ResponseBody> verifyCode(String verifyEmail, String verifyCode) {
        JSONObject bodyJson = new JSONObject();
        String acceptLanguage = "";
        // Only a Chinese UI sends Accept-Language as zh-CN with a zh fallback. Any other language
        // passes the empty string set above as the header value.
        if (Language.isZHLanguage()) {
            acceptLanguage = "zh-CN,zh;q=0.9";
        }
        try {
            bodyJson.put("verify_code", verifyCode);
            bodyJson.put("verify_email", verifyEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is serialized by hand as application/json through org.json, unlike the typed
        // request bodies used above.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyJson.toString());
        return examService.verifyEmailCode(acceptLanguage, body)
                .compose(RxTools.ioToMain());
    }

    /**
     * Supplies userIdentifyId for the anti-cheating requests. It is read from the app environment
     * on every call rather than cached in a field.
     */
    private String getUserId() {
        return CAppProxy.INSTANCE.getEnvironment().getUserId();
    }

}
