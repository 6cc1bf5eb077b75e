/*
 * Declares the Retrofit endpoints that UserAPI calls, with one HTTP request per method. @Path
 * fills the {username} segment, @Header sets values such as Content-Disposition and
 * Accept-Language on each call, and @Query and @Body carry the remaining arguments. Every path
 * starts with "/", so Retrofit resolves it against the host of the base URL and replaces any path
 * the base URL has. Several methods add Cache-Control: no-cache through @Headers.
 */
package org.soltenex.mobile.model.api.user;

import com.ralmeren.model.data.user.Account;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.soltenex.mobile.model.data.user.Privacy;
import org.soltenex.mobile.model.data.user.UserInformation;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The two image-upload methods post to the same path with the same arguments. setProfileImage
 * returns a Call to run by hand, while rxSetProfileImage returns an Observable of a Response with
 * no body, so callers can read the status.
 */
public interface UserService {
    /**
     * 上传用户图片
     *
     * @param username           用户名
     * @param contentDisposition 文件名
     * @param imageFile          上传的图片
     */
    @Headers("Cache-Control: no-cache")
    @POST("/api/user/v1/accounts/{username}/image")
    Call<ResponseBody> setProfileImage(@Path("username") String username,
                                       @Header("Content-Disposition") String contentDisposition,
                                       @Body RequestBody imageFile);

    /**
     * 初始化考试用户
     */
    @POST("/api/indep_exam/common/checkAndInitUser")
    Observable<ResponseBody> initAndCheckExamUser(@Body RequestBody requestBody);

    /**
     * 获取用户信息
     */
    @Headers({"Cache-Control: no-cache", "Forbidden-Control:true"})
    @GET("/api/user/v1/user_information")
    Observable<UserInformation> getUserInformation();

    /**
     * Shares its path with rxUpdateAccount, and only the HTTP method differs: GET here reads the
     * account, while PATCH there changes one field.
     */
    @GET("/api/user/v1/accounts/{username}")
    Observable<Account> rxGetAccount(@Path("username") String username);

    /**
     * 上传用户图片
     *
     * @param username           用户名
     * @param contentDisposition 文件名
     * @param imageFile          上传的图片
     * @return Observable<Response<Void>>
     */
    @Headers("Cache-Control: no-cache")
    @POST("/api/user/v1/accounts/{username}/image")
    Observable<Response<Void>> rxSetProfileImage(@Path("username") String username,
                                                 @Header("Content-Disposition") String contentDisposition,
                                                 @Body RequestBody imageFile);

    /**
     * 更新用户信息
     *
     * @param username           用户名
     * @param requestBody 修改的参数
     * @return Observable<ResponseBody>
     */
    @Headers("Cache-Control: no-cache")
    @PATCH("/api/user/v1/accounts/{username}")
    Observable<ResponseBody> rxUpdateAccount(@Path("username") String username,
                                             @Body Map<String, String> requestBody);

    /**
     * 设置语言
     *
     * @param username    用户名
     * @param requestBody 设置语言请求体
     * @return Observable<ResponseBody>
     */
    @Headers("Cache-Control: no-cache")
    @PATCH("/api/user/v1/preferences/{username}")
    Observable<ResponseBody> postLanguagePreference(@Path("username") String username,
                                                    @Body RequestBody requestBody);

    /**
     * 发送手机验证码
     *
     * @return Observable<ResponseBody>
     */
    @POST("/api/verify/v1/mobile/account/captcha_send")
    Observable<ResponseBody> sendPhoneVerifyCode(@Body RequestBody requestBody);

    /**
     * 发送邮箱验证码
     *
     * @return Observable<ResponseBody>
     */
    @GET("/api/verify/v1/email/send_verify_code")
    Observable<ResponseBody> sendEmailVerifyCode(@Query("verify_email") String email);

    /**
     * 验证手机验证码
     *
     * @param acceptLanguage 语言
     * @param requestBody    验证请求体
     * @return Observable<ResponseBody>
     */
    @POST("/api/verify/v1/mobile/account/captcha_verify")
    Observable<ResponseBody> verifyPhoneCode(@Header("Accept-Language") String acceptLanguage, @Body RequestBody requestBody);

    /**
     * Takes the body that UserAPI.verifyCode builds for the email case, with keys verify_code and
     * verify_email, plus the Accept-Language value it chose.
     */
    @POST("/api/verify/v1/email/verify")
    Observable<ResponseBody> verifyEmailCode(@Header("Accept-Language") String acceptLanguage, @Body RequestBody requestBody);

    /**
     * 获取是否有需要提交的隐私
     *
     * @return Observable<Privacy>
     */
    @GET("/user_api/v1/privacy_policy")
    Observable<Privacy> checkHasPrivacy();

    /**
     * 提交隐私
     *
     * @return Observable<String>
     */
    @POST("/user_api/v1/privacy_policy")
    Observable<String> postPrivacy();


}
