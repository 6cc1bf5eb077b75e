/*
 * Declares the Retrofit endpoints for the message center and for account lookup, each returning an
 * RxJava Observable. Path arguments fill the braces in the URL template, and query arguments are
 * appended to it. MessageApi creates this interface and supplies the username, page size and
 * request body.
 */
package org.soltenex.mobile.model.api.message

import com.ralmeren.model.data.user.Account
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.soltenex.mobile.model.data.message.MessageDetailList
import org.soltenex.mobile.model.data.message.MessageItem
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageService {

    @GET("/api/message_center/v1/message_about/{username}")
    fun getMessageList(@Path("username") userName: String?): Observable<Map<String,MessageItem>>


    /**
     * Retrofit drops null query arguments, so a null message_type or whether_read is simply absent
     * from the request.
     */
    @GET("/api/message_center/v1/message_detail/{username}")
    fun getMessageDetailList(@Path("username") userName: String?, @Query("message_type") messageType: String?,
                             @Query("message_page") messagePage: Int, @Query(
                                 "message_size"
                             ) messageSize: Int,@Query("whether_read")whetherRead:String?
    ): Observable<MessageDetailList>


    @PUT("/api/message_center/v1/change_message_status/{message_uuid}")
    fun setMessageRead(@Path("message_uuid") messageUuid: String): Observable<ResponseBody>


    /**
     * The client is built with an offline cache. Cache-Control no-cache makes this request
     * revalidate with the server instead of being answered from a stored response.
     */
    @Headers("Cache-Control: no-cache")
    @PATCH("/api/message_center/v1/change_read_status/{message_type}")
    fun setMessageAllRead(@Path("message_type") messageType: String, @Body body: RequestBody): Observable<ResponseBody>

    @DELETE("/api/message_center/v1/delete_message/{message_uuid}")
    fun deleteMessage(@Path("message_uuid") messageUuid: String): Observable<ResponseBody>

    @DELETE("/api/message_center/v1/batch_delete_message/{message_type}")
    fun deleteMessageType(@Path("message_type") messageType: String): Observable<ResponseBody>


    /**
     * The returned Account supplies the nickname and profile image that MessageApi caches.
     */
    @GET("/api/user/v1/accounts/{username}")
    fun getUserNameByW3Account(@Path("username") w3Account: String): Observable<Account>


}
