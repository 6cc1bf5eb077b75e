/*
 * Builds discussion requests for threads, comments and topics, sends them through a Retrofit
 * CDiscussionService, and returns the results as RxJava Observables. Each public call picks a URL
 * or service method from CAppProxy.isRalmeRen or an isSubportal flag. It runs the request, then
 * composes RxTools.ioToMain. The five read calls also route errors through HttpResultFunc, while
 * the edit calls let errors reach the subscriber unchanged. Edit calls build their JSON body by
 * hand, and after each successful response they publish the result on CommonRxBus, plus a named
 * notification when the returned item has an identifier.
 */
package com.huawei.common.base.service

import com.huawei.common.base.model.course.Page
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.CEnvConst
import com.huawei.common.business.discussion.model.Attachment
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.DiscussionTopic
import com.huawei.common.business.discussion.model.DiscussionTopicDepth
import com.huawei.common.business.discussion.model.SubportalDiscussionTopic
import com.huawei.common.business.discussion.model.ThreadBody
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.toJsonString
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every call below either picks between an ralmeRen path and a proxy or catalog path, or sends a
 * different body for subportal and course discussions.
 */
object CDiscussionApi {
    /**
     * Sent as the context query value of subportal thread lists, not as part of the URL path.
     */
    private const val PATH_SUBPORTAL_CONTEXT = "subportal"
    /**
     * Prefix joined with the subportal id to form the course_id query value, for example id 42
     * gives subportal-v1:42.
     */
    private const val PATH_SUBPORTAL_V1 = "subportal-v1:"
    private const val QUERY_COMMENT_ID = "comment_id"

    /**
     * Keys of the fastjson object that notify sends on the bus.
     */
    private const val QUERY_DATA = "data"
    private const val QUERY_NAME = "name"

    /**
     * Created once from the Retrofit instance held by CAppProxy when this object is first used;
     * every request goes through this cached instance.
     */
    private var cDiscussionService: CDiscussionService =
        CAppProxy.mNetWorkProvider.retrofit.create(CDiscussionService::class.java)

    private fun getCDiscussionServices(): CDiscussionService {
        return CAppProxy.mNetWorkProvider.retrofit.create(CDiscussionService::class.java)
    }

    /**
     * Call this after CAppProxy's Retrofit is replaced, otherwise requests keep using the service
     * built from the old instance.
     */
    fun reset() {
        cDiscussionService = getCDiscussionServices()
    }

    /**
     * Fetches one page of course threads, always 20 per page. Each id in topicIds becomes its own
     * topic_id query value, and Retrofit omits query parameters whose value is null.
     */
    fun getThreadList(
        courseId: String?, topicIds: List<String>?, view: String?, orderBy: String?,
        page: Int
    ): Observable<Page<DiscussionThread>> {
        // The proxy path has no leading slash, so it resolves against the path of the Retrofit
        // base URL. The isRalmeRen path starts at the host root.
        val url =
            if (CAppProxy.isRalmeRen) "/api/discussion/v1/threads/" else "ProxyForText/edx/api/discussion/v1/threads/"
        return cDiscussionService.getThreadList(
            url, courseId, topicIds, view, orderBy, page,
            20
        )
            .onErrorResumeNext(HttpResultFunc())
            .compose(RxTools.ioToMain())
    }

    /**
     * Uses the same thread endpoint as getThreadList but filters by text_search, with no topic,
     * view or order parameters.
     */
    fun searchThreadList(
        courseId: String?, text: String?,
        page: Int
    ): Observable<Page<DiscussionThread>> {
        val url =
            if (CAppProxy.isRalmeRen) "/api/discussion/v1/threads/" else "ProxyForText/edx/api/discussion/v1/threads/"
        return cDiscussionService.searchThreadList(
            url, courseId, text, page,
            20
        )
            .onErrorResumeNext(HttpResultFunc())
            .compose(RxTools.ioToMain())
    }

    /**
     * Lists threads of a subportal, 20 per page, with topicId sent as a single topic_id value.
     */
    fun getSubportalDiscussionThreadList(
        subportalId: String?, page: Int, topicId: String?
    ): Observable<Page<DiscussionThread>> {
        val catalogUrl = CEnvConst.URL_CATALOG_STRING
        // String concatenation turns a null subportalId into subportal-v1:null rather than
        // failing.
        val context = PATH_SUBPORTAL_V1 + subportalId
        val urlSubportal = "$catalogUrl/api/v1/discussion/threads/"
        // Argument order matters: context fills the course_id slot and PATH_SUBPORTAL_CONTEXT
        // fills the context slot of getSubportalThreadList.
        return cDiscussionService.getSubportalThreadList(
            if (CAppProxy.isRalmeRen) "/api/subportal_discussion/threads/" else urlSubportal,
            context,
            PATH_SUBPORTAL_CONTEXT,
            topicId,
            page,
            20
        )
            .onErrorResumeNext(HttpResultFunc())
            .compose(RxTools.ioToMain())
    }

    /**
     * Loads the course's two topic groups and flattens them into one list before building the
     * depth structure.
     */
    fun getCourseTopics(courseId: String?): Observable<MutableList<DiscussionTopicDepth>> {
        val encodeCourseId = CommonUtils.encodeUtf8(courseId)
        return cDiscussionService.getCourseTopics(
            if (CAppProxy.isRalmeRen) "/api/discussion/v1/course_topics/" + encodeCourseId else "ProxyForText/edx/api/discussion/v1/course_topics/" + encodeCourseId
        )
            .map { courseTopics ->
                val listTopic = ArrayList<DiscussionTopic>()
                // Non-courseware topics go first, so they come before courseware topics in the
                // list passed to createFromDiscussionTopics.
                listTopic.addAll(courseTopics.nonCoursewareTopics)
                listTopic.addAll(courseTopics.coursewareTopics)
                return@map DiscussionTopicDepth.createFromDiscussionTopics(listTopic)
            }
            .onErrorResumeNext(HttpResultFunc())
            .compose(RxTools.ioToMain())
    }

    /**
     * The catalog path and the isRalmeRen path differ, but both end with the discussion id
     * followed by a slash.
     */
    fun getSubportalDiscussionTopic(discussionId: String?): Observable<SubportalDiscussionTopic> {
        val url = CEnvConst.URL_CATALOG_STRING + "/api/v1/wagtail/pages/" + discussionId + "/"
        return cDiscussionService.getSubportalDiscussionTopic(
            if (CAppProxy.isRalmeRen) "/subportal/api/v2/pages/" + discussionId + "/" else url
        )
            .onErrorResumeNext(HttpResultFunc())
            .compose(RxTools.ioToMain())
    }

    /**
     * POSTs an edited thread. Subportal edits send only thread_id, title, raw_body and topic_id to
     * the catalog URL, while course edits also send type, notification_users and attachment keys.
     */
    fun modifyThread(
        threadId: String, threadBody: ThreadBody,
        attachmentList: List<String>?, notificationUsers: String?, isSubportal: Boolean
    ): Observable<DiscussionThread> {
        val jsonObject = JSONObject()
        jsonObject.put("thread_id", threadId)
        jsonObject.put("title", threadBody.title)
        jsonObject.put("raw_body", threadBody.rawBody)
        jsonObject.put("topic_id", threadBody.topicId)
        if (!isSubportal) {
            jsonObject.put("type", threadBody.type)
            jsonObject.put("notification_users", notificationUsers)
            // org.json drops a key whose value is null, so a null attachment list or null
            // notificationUsers leaves that key out of the body.
            jsonObject.put("attachments", attachmentList?.let { JSONArray(it) })
        }
        // The course branch ignores isRalmeRen here and always uses the proxy path.
        val url =
            if (isSubportal) CEnvConst.URL_CATALOG_STRING + "/api/v1/discussion/threads/" else "ProxyForText/edx/api/discussion/v1/threads/"
        val requestBody =
            jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        return cDiscussionService.modifyThread(url, requestBody)
            .map {
                // Every successful response is broadcast as RXBUS_EVENT_MODIFY_THREAD. The extra
                // kNotificationEditThread event only goes out when the server returned an
                // identifier.
                if (it.identifier != null) {
                    notify("kNotificationEditThread", it.toJsonString())
                }
                CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_MODIFY_THREAD, it))
                return@map it
            }
            .compose(RxTools.ioToMain())
    }

    /**
     * Edits a thread through the service's fixed paths. Course threads are PATCHed with the id in
     * the path, subportal threads are POSTed with thread_id in the body, and attachments are sent
     * as full objects instead of keys.
     */
    fun modifyXThread(
        threadId: String, threadBody: ThreadBody,
        attachmentList: List<Attachment>?,
        isSubportal: Boolean
    ): Observable<DiscussionThread> {
        val jsonObject = JSONObject()
        jsonObject.put("title", threadBody.title)
        jsonObject.put("raw_body", threadBody.rawBody)
        jsonObject.put("topic_id", threadBody.topicId)

        if (!isSubportal) {
            jsonObject.put("type", threadBody.type)
            // getJsonArray turns a null list into an empty array, so course edits always carry an
            // attachments key.
            jsonObject.put("attachments", getJsonArray(attachmentList))
        } else {
            jsonObject.put("thread_id", threadId)
        }
        val requestBody =
            jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())


        // The parentheses make the map and compose below apply to whichever service call is
        // chosen.
        return (if (isSubportal) {
            cDiscussionService.modifyXSubportalThread(requestBody)
        } else {
            cDiscussionService.modifyXThread(threadId, requestBody)
        })
            .map {
                if (it.identifier != null) {
                    notify("kNotificationEditThread", it.toJsonString())
                }
                CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_MODIFY_THREAD, it))
                return@map it
            }
            .compose(RxTools.ioToMain())
    }

    /**
     * Each attachment becomes one object with eight fields, and fields whose value is null are
     * left out by org.json. A null or empty list gives an empty array.
     */
    private fun getJsonArray(attachments: List<Attachment>?): JSONArray {
        val jsonArray = JSONArray()
        attachments?.forEach {
            val jsonObject = JSONObject()
            jsonObject.put("course_id", it.courseId)
            jsonObject.put("duration", it.duration)
            jsonObject.put("file_name", it.fileName)
            jsonObject.put("file_size", it.fileSize)
            jsonObject.put("file_type", it.fileType)
            jsonObject.put("height", it.height)
            jsonObject.put("object_key", it.objectKey)
            jsonObject.put("width", it.width)
            jsonArray.put(jsonObject)
        }
        return jsonArray
    }

    /**
     * POSTs an edited comment. comment_id and raw_body are always sent, and attachment keys and
     * notification users are added only for course comments.
     */
    fun modifyComment(
        commentId: String, rawBody: String?,
        attachments: List<String>?, notificationUsers: String?,
        isSubportal: Boolean
    ): Observable<DiscussionComment> {
        val jsonObject = JSONObject()
        jsonObject.put(QUERY_COMMENT_ID, commentId)
        jsonObject.put("raw_body", rawBody)
        if (!isSubportal) {
            // As in modifyThread, a null list or null notificationUsers simply drops that key from
            // the body.
            jsonObject.put("attachments", attachments?.let { JSONArray(it) })
            jsonObject.put("notification_users", notificationUsers)
        }
        val url =
            if (isSubportal) CEnvConst.URL_CATALOG_STRING + "/api/v1/discussion/comments/" else "ProxyForText/edx/api/discussion/v1/comments/"
        val requestBody =
            jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        return cDiscussionService.modifyComment(url, requestBody)
            .map {
                if (it.identifier != null) {
                    // kNotificationEditComment is only sent for responses with an identifier, but
                    // RXBUS_EVENT_MODIFY_COMMENT goes out for every successful response.
                    notify("kNotificationEditComment", it.toJsonString())
                }
                CommonRxBus.getInstance()
                    .send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_MODIFY_COMMENT, it))
                return@map it
            }
            .compose(RxTools.ioToMain())
    }

    /**
     * Comment counterpart of modifyXThread: course comments are PATCHed by id, and subportal
     * comments are POSTed with comment_id in the body.
     */
    fun modifyXComment(
        commentId: String, rawBody: String?,
        attachments: List<Attachment>?,
        isSubportal: Boolean
    ): Observable<DiscussionComment> {
        val jsonObject = JSONObject()
        jsonObject.put("raw_body", rawBody)

        // Course comments carry their id in the PATCH path, so comment_id is added only to the
        // subportal body.
        if (!isSubportal) {
            jsonObject.put("attachments", getJsonArray(attachments))
        } else {
            jsonObject.put(QUERY_COMMENT_ID, commentId)
        }

        val requestBody =
            jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        return (if (isSubportal) {
            cDiscussionService.modifyXSubportalComment(requestBody)
        } else {
            cDiscussionService.modifyXComment(commentId, requestBody)
        })
            .map {
                if (it.identifier != null) {
                    notify("kNotificationEditComment", it.toJsonString())
                }
                CommonRxBus.getInstance()
                    .send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_MODIFY_COMMENT, it))
                return@map it
            }
            .compose(RxTools.ioToMain())
    }

    /**
     * Sends the event name and the item's JSON text as RXBUS_EVENT_HT_NOTIFICATION. The data value
     * is a string, not a nested object.
     */
    private fun notify(name: String, data: String) {
        val jsonObject = com.alibaba.fastjson.JSONObject()
        jsonObject[QUERY_NAME] = name
        jsonObject[QUERY_DATA] = data
        CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_HT_NOTIFICATION, jsonObject))
    }
}
