package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Wrapper of the exam service replies: a status code and the payload. The paper and submit replies
 * carry a second CommonResponse as JSON text in data, parsed again by the caller.
 */
class CommonResponse<T> : Serializable {

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: T? = null

    override fun toString(): String {
        return "CommonResponse(status=$status, msg=$msg, data=$data)"
    }
}
