/*
 * Wraps the Retrofit UserService calls for account, profile image, language preference,
 * verification code, exam user and privacy requests. One shared instance, created lazily by
 * getInstance() and dropped by reset(), owns a single UserService proxy that is built in the
 * constructor. Each Observable method builds a body or header from its arguments, calls the
 * matching UserService method and composes the result with RxTools.ioToMain(). setProfileImage
 * instead returns a bare Call that the caller must run.
 */
package org.soltenex.mobile.model.api.user;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.huawei.common.base.service.HttpResultFunc;
import com.huawei.common.utils.other.Language;
import com.huawei.common.utils.rxjava.RxTools;
import com.ralmeren.constants.LoginPrefs;
import com.ralmeren.model.data.user.Account;
import com.ralmeren.model.http.provider.RetrofitProvider;
import com.ralmeren.utils.rxjava.Transformer;

import io.reactivex.Observable;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.soltenex.mobile.model.data.user.Privacy;
import org.soltenex.mobile.model.data.user.UserInformation;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserAPI {
    /**
     * volatile makes the double-checked locking in getInstance() valid, because a thread that
     * reads a non-null value also sees the fully built object.
     */
    private static volatile UserAPI sInstance;

    private UserService userService;

    public static UserAPI getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed it from creating two instances.
        if (sInstance == null) {
            synchronized (UserAPI.class) {
                if (sInstance == null) {
                    sInstance = new UserAPI();
                }
            }
        }
        return sInstance;
    }

    private UserAPI() {
        // The proxy comes from the client returned by getWithOfflineCache(), so every call made
        // through this class shares that client's setup.
        userService = RetrofitProvider.getInstance().getWithOfflineCache().create(UserService.class);
    }

    /**
     * 清除实例
     */
    public void reset() {
        // Only the static reference is cleared. Callers still holding the old instance keep using
        // its proxy, and the next getInstance() builds a new UserAPI with a fresh UserService.
        sInstance = null;
    }

    /**
     * 上传用户图片
     */
    public Call<ResponseBody> setProfileImage(
            String username,
            File imageFile) {
        // The part is always labelled image/jpeg, whatever the file holds. The file name is
        // "filename." plus the extension that MimeTypeMap gives for that type, and it is sent in
        // the Content-Disposition header.
        final String imageMimeType = "image/jpeg";
        final String fileName = "filename." + MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(imageMimeType);
        // The returned Call is not started here, so the caller must execute or enqueue it.
        return userService.setProfileImage(username, "attachment;filename=" + fileName,
                RequestBody.create(MediaType.parse(imageMimeType), imageFile));
    }

    /**
     * 获取账户信息
     *
     * @param username 用户名
     * @return Observable<Account>
     */
    public Observable<Account> getAccount(String username) {
        return userService.rxGetAccount(username)
                .compose(RxTools.ioToMain());
    }

    /**
     * 初始化考试用户
     */
    public Observable<ResponseBody> initAndCheckExamUser(String w3Account) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("w3Account", w3Account);
        // A one-key map with w3Account "abc" becomes the JSON body {"w3Account":"abc"}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(paramMap).toString());
        return userService.initAndCheckExamUser(body)
                .compose(RxTools.ioToMain());
    }

    /**
     * 获取用户信息
     */
    public Observable<UserInformation> getUserInformation() {
        return userService.getUserInformation()
                .compose(RxTools.ioToMain());
    }

    /**
     * 用户上传图片
     *
     * @param username  用户名
     * @param imageFile 图片文件
     * @return Observable<Response < Void>>
     */
    public Observable<Response<Void>> rxSetProfileImage(
            String username,
            File imageFile) {
        // Uses the same header and body as setProfileImage; only the return type differs.
        final String imageMimeType = "image/jpeg";
        final String fileName = "filename." + MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(imageMimeType);
        return userService.rxSetProfileImage(username, "attachment;filename=" + fileName,
                RequestBody.create(MediaType.parse(imageMimeType), imageFile)).compose(RxTools.ioToMain());
    }

    /**
     * 更新用户信息
     *
     * @param key   用户信息key
     * @param value 用户信息value
     * @return Observable<Account>
     */
    public Observable<Account> rxUpdateAccount(String key, String value) {
        // The account comes from LoginPrefs rather than a parameter, so a username must already be
        // stored there.
        String username = LoginPrefs.getInstance().getUsername();
        // Exactly one field is patched per call. Key "bio" with value "hi" sends a one-entry body
        // for that field only.
        final Map<String, String> patchAccountFields = Collections.singletonMap(key, value);
        // Transformer.trans turns the ResponseBody into an Account. onErrorResumeNext comes after
        // it, so failures from both the request and that conversion reach HttpResultFunc before
        // ioToMain is applied.
        return userService.rxUpdateAccount(username, patchAccountFields)
                .compose(Transformer.trans(Account.class))
                .onErrorResumeNext(new HttpResultFunc<Account>())
                .compose(RxTools.ioToMain());
    }

    /**
     * 设置语言
     *
     * @param username 用户名
     * @param value    设置的语言
     * @return Observable<ResponseBody>
     */
    public Observable<ResponseBody> postLanguagePreference(String username, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pref-lang", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return userService.postLanguagePreference(username, body)
                .compose(RxTools.ioToMain());
    }

    /**
     * 发送验证码
     *
     * @param account 手机号或邮箱
     * @param type    账号类型，"phone_number" 表示手机号，否则为邮箱
     * @return Observable<ResponseBody>
     */
    public Observable<ResponseBody> sendVerifyCode(String account, String type) {
        // The match is exact and case-sensitive. Any other type, including null, takes the email
        // branch, which sends the address as the verify_email query parameter with no body.
        if (TextUtils.equals(type, "phone_number")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile", account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            return userService.sendPhoneVerifyCode(body)
                    .compose(RxTools.ioToMain());
        } else {
            return userService.sendEmailVerifyCode(account)
                    .compose(RxTools.ioToMain());
        }

    }

    /**
     * 检查验证码
     *
     * @param account 手机号或邮箱
     * @param code    验证码
     * @param type    账号类型，"phone_number" 表示手机号，否则为邮箱
     * @return Observable<ResponseBody>
     */
    public Observable<ResponseBody> verifyCode(final String account, final String code, String type) {
        JSONObject jsonObject = new JSONObject();
        // Computed once and used twice, so the body keys and the chosen endpoint always agree.
        boolean phoneType = TextUtils.equals(type, "phone_number");
        String acceptLanguage = "";
        // Accept-Language is filled in only when Language.isZHLanguage() is true; otherwise the
        // header value stays empty.
        if (Language.isZHLanguage()) {
            acceptLanguage = "zh-CN,zh;q=0.9";
        }
        try {
            // Phone yields {"mobile":account,"captcha":code}; email yields
            // {"verify_code":code,"verify_email":account}.
            if (phoneType) {
                jsonObject.put("mobile", account);
                jsonObject.put("captcha", code);
            } else {
                jsonObject.put("verify_code", code);
                jsonObject.put("verify_email", account);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (phoneType) {
            return userService.verifyPhoneCode(acceptLanguage, body)
                    .compose(RxTools.ioToMain());
        }
        return userService.verifyEmailCode(acceptLanguage, body)
                .compose(RxTools.ioToMain());
    }

    /**
     * 查询是否有隐私
     *
     * @return Observable<Privacy>
     */
    public Observable<Privacy> checkHasPrivacy() {
        return userService.checkHasPrivacy()
                .compose(RxTools.ioToMain());
    }

    /**
     * 提交隐私
     *
     * @return Observable<String>
     */
    public Observable<String> postPrivacy() {
        return userService.postPrivacy()
                .compose(RxTools.ioToMain());
    }


}
