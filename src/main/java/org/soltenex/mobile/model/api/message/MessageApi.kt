/*
 * Wraps a Retrofit-built MessageService for the message-center endpoints and returns RxJava
 * Observables composed with RxTools.ioToMain(). One lazily created instance holds the service.
 * reset() rebuilds that service from RetrofitProvider's offline-cache Retrofit. Calls scoped to a
 * user read the username from UserPrefs each time they run. setMessageProfileToMessageData fills
 * in a message's reply avatar, checking UserProfileCache before it calls the accounts endpoint.
 */
package org.soltenex.mobile.model.api.message

import com.huawei.common.business.user.model.ProfileImage
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.constants.UserPrefs
import com.ralmeren.model.data.user.Account
import com.ralmeren.model.data.user.UserProfile
import com.ralmeren.model.http.provider.RetrofitProvider
import com.ralmeren.utils.cache.UserProfileCache
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.soltenex.mobile.model.data.message.MessageData
import org.soltenex.mobile.model.data.message.MessageDetailList
import org.soltenex.mobile.model.data.message.MessageItem

class MessageApi {
    companion object {
        /**
         * The SYNCHRONIZED lazy builds exactly one instance on first access from any thread, and
         * getInstance exposes it to Java callers as instanceOf.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MessageApi() }
        @JvmName("instanceOf") fun getInstance(): MessageApi = instance

        /**
         * Sent as message_size on every detail-page request, so each page asks for at most 20
         * entries.
         */
        const val PAGE_SIZE = 20
    }

    /**
     * reset() reassigns this field, so only calls made after a reset go through the new service.
     */
    private var messageService: MessageService
    private fun getMessageServices(): MessageService {
        return RetrofitProvider.getInstance().withOfflineCache.create(MessageService::class.java)
    }

    init {
        messageService = getMessageServices()
    }

    fun reset(){
        messageService = getMessageServices()
    }

    fun getMessageList(): Observable<Map<String, MessageItem>> {
        return messageService.getMessageList(getUserName())
            .compose(RxTools.ioToMain())
    }


    fun getMessageDetailList(messageType: String?, page: Int, messageStatus: String?): Observable<MessageDetailList> {
        return messageService.getMessageDetailList(getUserName(), messageType, page, PAGE_SIZE, messageStatus)
            .compose(RxTools.ioToMain())
    }

    fun setMessageRead(messageUuid: String): Observable<ResponseBody> {
        return messageService.setMessageRead(messageUuid)
            .compose(RxTools.ioToMain())
    }



    fun setAllMessageRead(messageType: String): Observable<ResponseBody> {
        // Empty JSON body for the PATCH request
        val body: RequestBody = "".toRequestBody("application/json".toMediaTypeOrNull())
        return messageService.setMessageAllRead(messageType, body)
            .compose(RxTools.ioToMain())
    }

    fun deleteMessage(messageUuid: String): Observable<ResponseBody> {
        return messageService.deleteMessage(messageUuid)
            .compose(RxTools.ioToMain())
    }

    fun deleteTypeMessage(messageType: String): Observable<ResponseBody> {
        return messageService.deleteMessageType(messageType)
            .compose(RxTools.ioToMain())
    }


    /**
     * Mutates the given messageData and emits that same object. replyUserHeaderUrl becomes "" when
     * the resolved profile has no image.
     */
    fun setMessageProfileToMessageData(messageData: MessageData):Observable<MessageData>{
       return getUserProfileByW3Account(messageData.replyUsername)
            .map {
                messageData.replyUserHeaderUrl = it.userImage ?: ""
                messageData
           }
    }

    // Uses the cached profile if present; otherwise loads the account and caches it when nick name and image are set
    private fun getUserProfileByW3Account(w3Account: String?): Observable<UserProfile> {

        // A null or empty username emits an empty UserProfile at once, with no cache lookup and no
        // request.
        return if (w3Account.isNullOrEmpty()) {
            Observable.just(UserProfile())
        } else {
            val memoryProfile: UserProfile? = UserProfileCache.getInstance().get(w3Account)
            // A cached profile is used only when it is not empty. Otherwise the account is fetched
            // again.
            if (null != memoryProfile && !memoryProfile.isUserProfileEmpty) {
                Observable.just<UserProfile>(memoryProfile)
            } else {
                messageService.getUserNameByW3Account(w3Account).map { account: Account ->
                    val nickName: String? = account.nickName
                    val profileImage: ProfileImage = account.profileImage
                    val imageUrlFull: String? = profileImage.imageUrlFull
                    val userProfile: UserProfile
                    // A profile is built and cached only when both the nickname and the full image
                    // URL are non-empty. For example, nickName "Ann" with imageUrlFull "" yields
                    // an empty UserProfile, nothing is cached, and the next lookup hits the
                    // network again.
                    userProfile = if (nickName != null && nickName.isNotEmpty() && imageUrlFull != null && imageUrlFull.isNotEmpty()) {
                        UserProfile(nickName, imageUrlFull).also { UserProfileCache.getInstance().set(w3Account, it) }
                    } else {
                        UserProfile()
                    }
                    userProfile
                }.compose(RxTools.ioToMain())
            }
        }
    }

    /**
     * Null when no profile is stored in UserPrefs.
     */
    private fun getUserName() = UserPrefs.getInstance().profile?.username
}
