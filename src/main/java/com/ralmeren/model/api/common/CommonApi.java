/*
 * Adds, removes and checks favorites for the signed-in user through one Retrofit service, using
 * the stored profile's username as a path segment. Add and cancel build the same JSON body of id
 * and type, sending an empty id as "" and defaulting an empty type to "course", and both broadcast
 * a refresh event on RxBus. The instance is a lazily created singleton that reset discards.
 */
package com.ralmeren.model.api.common;

import android.text.TextUtils;

import com.huawei.common.utils.rxjava.RxTools;
import com.ralmeren.constants.UserPrefs;
import com.ralmeren.model.data.ProfileModel;
import com.ralmeren.model.data.course.CollectItem;
import com.ralmeren.model.http.provider.RetrofitProvider;
import com.ralmeren.utils.rxjava.ActionType;
import com.ralmeren.utils.rxjava.RxBus;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonApi {
    /**
     * Created with the instance, so a reset followed by getInstance rebuilds it from the current
     * provider.
     */
    private CommonService commonService = RetrofitProvider.getInstance().getWithOfflineCache().create(CommonService.class);

    private static volatile CommonApi sInstance = null;

    public static CommonApi getInstance() {
        if (sInstance == null) {
            synchronized (CommonApi.class) {
                if (sInstance == null) {
                    sInstance = new CommonApi();
                }
            }
        }
        return sInstance;
    }

    private CommonApi() {
    }

    public void reset() {
        sInstance = null;
    }

    /**
     * Returns null when no profile is stored, and that null is passed on as the username path
     * value.
     */
    private String getUserName() {
        ProfileModel profileModel = UserPrefs.getInstance().getProfile();
        if (profileModel == null)
            return null;
        return profileModel.username;
    }

    /**
     * The change event is sent once the request succeeds, so listeners are not notified if the
     * call fails.
     */
    public Observable<CollectItem> addCollect(String id, String type) {
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(id))
                id = "";
            json.put("id", id);
            if (TextUtils.isEmpty(type))
                type = "course";
            json.put("type", type);
        } catch (JSONException e) {
            // A JSON error is reported but not rethrown, so the request still goes out with
            // whatever keys were put before it.
            CustomCrashReport.postCatchedException(e);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // Because doOnNext follows compose, the event fires for each item after it has passed
        // through ioToMain.
        return commonService
                .addFavorite(getUserName(), body)
                .compose(RxTools.ioToMain())
                // notify that the user's favorites changed
                .doOnNext(item -> RxBus.getInstance().send(new RxBus.Event(ActionType.RXBUS_EVENT_REFRESH_COLLECT_STATUS)));
    }

    /**
     * Same defaults and change event as addCollect. The raw response body is returned as a string.
     */
    public Observable<String> cancelCollect(String id, String type) {
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(id))
                id = "";
            json.put("id", id);
            if (TextUtils.isEmpty(type))
                type = "course";
            json.put("type", type);
        } catch (JSONException e) {
            CustomCrashReport.postCatchedException(e);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // The body is read to a string before ioToMain, and the event fires once that string is
        // emitted.
        return commonService
                .cancelCollect(getUserName(), body)
                .map(ResponseBody::string)
                .compose(RxTools.ioToMain())
                // notify that the user's favorites changed
                .doOnNext(result -> RxBus.getInstance().send(new RxBus.Event(ActionType.RXBUS_EVENT_REFRESH_COLLECT_STATUS)));
    }

    /**
     * Sends the same defaults as query parameters instead of a body; no event is sent because
     * nothing changes.
     */
    public Observable<CollectItem> getCollectStates(String courseId, String type) {
        if (TextUtils.isEmpty(courseId))
            courseId = "";
        if (TextUtils.isEmpty(type))
            type = "course";
        return commonService.getFavoriteStatus(getUserName(), courseId, type)
                .compose(RxTools.ioToMain());
    }

}
