/*
 * A WorkManager worker that reports one learning resource as completed to the server. It reads the
 * resource id and user name from its input data and marks the component complete in the local
 * cache first, so the UI shows completion whatever the network result. It then looks up the stored
 * record for that resource and user and posts its block key with completion "1". The post is made
 * synchronously on the worker thread.
 */
package com.ralmeren.utils.cache

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ralmeren.base.BaseApplication
import com.ralmeren.model.api.common.CommonApi
import com.ralmeren.module.db.AppDatabaseHelper
import com.tencent.bugly.crashreport.CrashReport
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class PostCompleteWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters){

    companion object {
        const val QUERY_COMPLETION = "completion"
        const val QUERY_BLOCK_KEY = "block_key"
    }

    override fun doWork(): Result {
        val name = inputData.getString("resource_id")
        val userName = inputData.getString("extra_user_name")
        Log.i("tiaoshi", "workk start")
        //when request Complete api,component should show complete state
        CompleteComponentCache.getInstance().setComplete(name)
        val record = AppDatabaseHelper.getInstance(BaseApplication.getApplication()).recordDao().getRecordByResourceId(name, userName)

        if (record != null) {
            Log.i("tiaoshi", "work name:" + record.itemName)
            val courseId = record.courseId
            val blockKey = record.blockKey
            val chapterId = record.parentId
            val obj = JSONObject()
            try {
                obj.put(QUERY_BLOCK_KEY, blockKey)
                obj.put(QUERY_COMPLETION, "1")
                val body = RequestBody.create(MediaType.parse("application/json"), obj.toString())
                // The course id and the record's parent id go in the request path, and the JSON
                // object is the body.
                val response = CommonApi.getInstance().postCompletionSync(courseId, chapterId, body).execute()
                if (!response.isSuccessful) {
                    // A non-2xx response asks WorkManager to run the work again later, keeping the
                    // same input data.
                    return Result.retry()
                }
                Log.i("tiaoshi", "workk success")
                return Result.success()
            } catch (e: JSONException) {
                CrashReport.postCatchedException(e)
                // A JSON build error is reported to Bugly and ends the work without retry.
                return Result.failure()
            }

        }
        // With no stored record nothing is posted and the work fails without retry, although the
        // cache was already marked complete.
        return Result.failure()
    }
}
