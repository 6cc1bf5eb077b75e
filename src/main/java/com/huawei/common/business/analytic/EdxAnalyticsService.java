/*
 * Sends analytics events, each a JSON string, to the tracking API together in one object under the
 * "event" key, and only when a user name is set. When the post fails, each event is parsed for its
 * time and user name and inserted into the local log database through LogRecordBiz.
 */
package com.huawei.common.business.analytic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.service.CAnalyticsApi;
import com.huawei.common.business.analytic.model.EdxCourseBaseEvent;
import com.huawei.common.library.db.business.LogRecordBiz;
import com.huawei.common.library.db.entity.EdxAnalyticsLogInfo;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.rxjava.SimpleObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EdxAnalyticsService {
	private static final String TAG = "EdxAnalyticsService";

	/**
	 * Wraps the single event in a one-item list for the batch overload; it still reaches logcat
	 * when no user is set and nothing is posted.
	 */
	public static void log(String jsonLog) {
		List<String> jsonLogList = new ArrayList<>();
		jsonLogList.add(jsonLog);
		log(jsonLogList);
		Log.v(TAG, jsonLog);

	}

	public static void log(final List<String> jsonLogList) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("event", jsonLogList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This check comes after the JSON is built, so events logged with no user name are
		// dropped, neither posted nor stored.
		if (EmptyHelper.isEmpty(CAppProxy.environment.getUserName())) {
			return;
		}

		CAnalyticsApi.INSTANCE.postTrackEvent(jsonObject).subscribe(new SimpleObserver<String>(){
			@Override
			public void onNext(String s) {
				super.onNext(s);
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				// keep failed events locally so they are not lost
				for (String jsonLog : jsonLogList) {
					saveLogInfoIntoDb(CAppProxy.INSTANCE.getApplication(), jsonLog);
				}
			}
		});
	}

	private static void saveLogInfoIntoDb(Context mContext, String jsonLog) {
		Gson gson = new Gson();
		try {
			EdxCourseBaseEvent eventEntity = gson.fromJson(jsonLog, EdxCourseBaseEvent.class);
			EdxAnalyticsLogInfo logInfo = new EdxAnalyticsLogInfo();
			// The event time must carry milliseconds and a numeric zone offset such as +0800; a
			// null time or any other format throws and skips this event.
			long time = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US))
					.parse(eventEntity.getTime()).getTime();
			logInfo.setCreateTime(time);
			logInfo.setW3Count(eventEntity.getUsername());
			logInfo.setLogInfo(jsonLog);
			LogRecordBiz.insertLog(mContext, logInfo);
		} catch (Exception e) {
			Log.i("tiaoshi", "insert log db error");
		}
	}
}
