package com.ralmeren.model.api.authentication;

import com.ralmeren.model.data.ProfileModel;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The portal's OAuth and user endpoints that LoginAPI calls.
 */
public interface LoginService {

    /**
     * The token endpoint: password grant and refresh grant.
     */
    String ACCESS_TOKEN_PATH = "/oauth2/access_token/";

    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST(ACCESS_TOKEN_PATH)
    Call<AuthResponse> getAccessToken(@Field("grant_type") String grantType,
                                      @Field("client_id") String clientId,
                                      @Field("username") String username,
                                      @Field("password") String password);

    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST(ACCESS_TOKEN_PATH)
    Call<AuthResponse> refreshAccessToken(@Field("client_id") String clientId,
                                          @Field("refresh_token") String refreshToken,
                                          @Field("grant_type") String grantType);

    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("/oauth2/revoke_token/")
    Call<ResponseBody> revokeAccessToken(@Field("client_id") String clientId,
                                         @Field("token") String token,
                                         @Field("token_type_hint") String tokenTypeHint);

    /**
     * Exchanges the OAuth token (Authorization header) for the portal's session cookies, which
     * come back as Set-Cookie headers; the answer has no body (204).
     */
    @Headers("Cache-Control: no-cache")
    @POST("/oauth2/login/")
    Call<RequestBody> login();

    @Headers("Cache-Control: no-cache")
    @POST("/oauth2/login/")
    Observable<Response<RequestBody>> rxLogin();

    @Headers("Cache-Control: no-cache")
    @GET("/api/mobile/v0.5/my_user_info")
    Call<ProfileModel> getProfile();

    @Headers("Cache-Control: no-cache")
    @GET("/api/mobile/v0.5/my_user_info")
    Observable<ProfileModel> rxGetProfile();

    @Headers("Cache-Control: no-cache")
    @GET
    Observable<Integer> verifyMobile(@Url String url);

    @Headers("Cache-Control: no-cache")
    @GET
    Observable<ResponseBody> sendSMSCode(@Url String url);

    /**
     * The fields go as a JSON object; null values are left out.
     */
    @Headers("Cache-Control: no-cache")
    @POST("/user_api/v1/account/registration/")
    Observable<Response<ResponseBody>> register(@Body Map<String, String> fields);

    @Headers("Cache-Control: no-cache")
    @POST("/api/verify/v1/email/register/send_verify_code")
    Observable<ResponseBody> registerEmailSendVerify(@Header("Accept-Language") String language,
                                                     @Header("Cookie") String cookie,
                                                     @Header("X-CSRFToken") String csrfToken,
                                                     @Header("Referer") String referer,
                                                     @Header("Origin") String origin,
                                                     @Body RequestBody body);

    @Headers("Cache-Control: no-cache")
    @POST("/api/verify/v1/mobile/register/captcha_send")
    Observable<ResponseBody> registerPhoneSendVerify(@Header("Accept-Language") String language,
                                                     @Header("Cookie") String cookie,
                                                     @Header("X-CSRFToken") String csrfToken,
                                                     @Header("Referer") String referer,
                                                     @Header("Origin") String origin,
                                                     @Body RequestBody body);
}
