/*
 * Wraps one JSON argument in a service-call envelope that names the target service and method, and
 * returns it as an OkHttp application/json request body.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Common Exam Request Builder
 *
 *         {
 *             "serviceName": serviceName,
 *             "methodName": methodName,
 *             "args": [ json ]
 *         }
 */

class CommonExamRequestBuilder(
    @SerializedName("serviceName") val serviceName: String,
    @SerializedName("methodName") val methodName: String
) {

    fun build(json: JSONObject): RequestBody {
        val request = JSONObject()
        request.put("serviceName", serviceName)
        request.put("methodName", methodName)
        val args = JSONArray()
        // The payload becomes the only element of args.
        args.put(json)
        request.put("args", args)

        // The envelope is turned into a string here, so later edits to the passed JSONObject do
        // not change the returned body.
        return RequestBody.create("application/json".toMediaTypeOrNull(), request.toString())
    }
}
