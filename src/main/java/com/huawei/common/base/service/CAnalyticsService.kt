package com.huawei.common.base.service

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * 数据统计服务
 */
interface CAnalyticsService {

    /**
     * 提交统计信息
     */
    @Headers("Cache-Control: no-cache")
    @POST
    fun postTrackEvent(@Url url: String, @Body log: RequestBody): Observable<ResponseBody>

    /**
     * 提交听说课播放时长
     */
    @POST("ProxyForText/ilearning/imobile/appService/saveEdxCourseVoiceRecord")
    fun postAudioPlayTime(@Body log: RequestBody): Observable<ResponseBody>

    /**
     * 心跳
     *
     * @param requestBody heartbeat data
     */
    @POST("ProxyForText/edxgateway//heartbeat")
    fun postRecord(@Body requestBody: RequestBody): Observable<ResponseBody>

}
