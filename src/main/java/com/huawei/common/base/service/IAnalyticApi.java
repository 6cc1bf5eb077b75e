package com.huawei.common.base.service;

import android.content.Context;

import com.huawei.common.business.analytic.model.EdxCourseBaseEvent;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * Analytics contract; only postTrackEvent returns a stream, so callers of the other methods get no
 * result or error back.
 */
public interface IAnalyticApi {

    /**
     * post TrackEventRequestBody to server as json format.
     */
    Observable<String> postTrackEvent(JSONObject body);

    /**
     * post video action track.
     */
    void trackVideoAction(EdxCourseBaseEvent baseEvent, String vid, String componentVideoJson);

    /**
     * post audio action track.
     */
    void trackAudioAction(EdxCourseBaseEvent baseEvent, String vid, String componentVideoJson);

    /**
     * track audio play time.
     */
    void postAudioPlayTime(Context context, int totalTime, Object... args);

    /**
     * track audio completion.
     *
     * @param audioId audioId
     * @param unit unit
     */
    void postAudioCompletion(String audioId, String unit);
}
