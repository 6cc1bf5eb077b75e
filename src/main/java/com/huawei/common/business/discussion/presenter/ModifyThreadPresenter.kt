/*
 * Backs a screen that edits an existing discussion thread. initData reads the screen arguments and
 * hands the thread JSON to parseThread. parseThread fills threadBody, shows the thread in the view
 * and then loads the topic list, which a parseTopic overload matches to the thread's topic.
 * Setters and updateTopic change threadBody afterwards, and the second modifyThread overload
 * uploads any local media before sending the edit through modifyThread or modifyXThread. Every
 * subscription goes into compositeDisposable, which onDestroy clears only if this object is
 * registered as a lifecycle observer.
 */
package com.huawei.common.business.discussion.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.base.proxy.CUtils
import com.huawei.common.base.service.CDiscussionApi
import com.huawei.common.base.service.HttpManager
import com.huawei.common.base.service.IDiscussionApi
import com.huawei.common.business.discussion.contract.ModifyThreadContract
import com.huawei.common.business.discussion.model.Attachment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.DiscussionTopicDepth
import com.huawei.common.business.discussion.model.SubportalDiscussionTopic
import com.huawei.common.business.discussion.model.ThreadBody
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.other.Language
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.toJsonString
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.io.Serializable

/**
 * Holds the editing state for one thread: thread is the loaded original and threadBody is the
 * payload that the modify calls send.
 */
class ModifyThreadPresenter(private val view: ModifyThreadContract.View) : ModifyThreadContract.Presenter,
    DefaultLifecycleObserver {
    /**
     * Cleared rather than disposed in onDestroy, so the same container can still accept later
     * subscriptions.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    private val discussionApi: IDiscussionApi by lazy {
        HttpManager.getInstance().discussionApi
    }

    /**
     * Null until the subportal topic load returns. updateTopic reads it to resolve a selection,
     * and buildTopicSelectBundle passes it to the selection screen.
     */
    private var subportalTopics: List<SubportalDiscussionTopic.DiscussionTopic>? = null

    /**
     * Position of the current topic inside subportalTopics. A match on a parent topic updates only
     * the parent index, so the child index keeps its earlier value, which is 0 at first.
     */
    private var subportalTopicParentIndex: Int = 0
    private var subportalTopicChildIndex: Int = 0

    /**
     * Seeded from the thread in parseThread, then overwritten by the setters and by topic matching
     * or selection, so a modify sends the last values set.
     */
    private val threadBody by lazy {
        ThreadBody()
    }

    /**
     * Stays null until parseThread succeeds, and both modify paths do nothing while it is null.
     */
    private var thread: DiscussionThread? = null

    private var discussionId: String? = null

    private var isSubportal: Boolean = false

    private var isAudio: Boolean = false

    /**
     * With null arguments every flag stays false and parseThread is never called, so the view
     * still gets initOrigin but no thread is ever loaded.
     */
    override fun initData(arguments: Bundle?) {
        arguments?.let {
            isSubportal = it.getBoolean("issubportal", false)
            isAudio = it.getBoolean("id_from_audio", false)
            discussionId = it.getString("discussion_id")
            parseThread(it.getString("discussion_thread"))
        }
        view.initOrigin(isSubportal, isAudio)
    }

    override fun parseThread(json: String?) {
        compositeDisposable.add(
            Observable.create<DiscussionThread> {
                it.onNext(Gson().fromJson(json, DiscussionThread::class.java))
            }.compose(RxTools.ioToMain()).subscribe({
                thread = it
                threadBody.topicId = it.topicId
                threadBody.type = it.type
                threadBody.title = it.title
                threadBody.rawBody = it.rawBody
                view.showTitle(it.title)
                view.showType(it.type)
                view.showContent(it.rawBody)
                // Only the non-subportal case falls back to the course id and shows attachments. A
                // subportal thread shows its title, type and body only.
                if (!isSubportal) {
                    // A discussion_id argument takes precedence over the thread's own courseId.
                    if (discussionId.isNullOrEmpty()) {
                        discussionId = thread?.courseId
                    }
                    val images = mutableListOf<String>()
                    var audio: Attachment? = null
                    // RalmeRen keeps attachments as objectKey values. The other variant turns
                    // fileUrl into a display URL. Only the last audio attachment in the list is
                    // kept.
                    if (CAppProxy.isRalmeRen) {
                        it.attachments?.forEach { attachment ->
                            attachment.fileType?.let { type ->
                                when (type) {
                                    "image" -> {
                                        images.add(attachment.objectKey)
                                    }
                                    "audio" -> {
                                        audio = attachment
                                    }
                                }
                            }
                        }
                    } else {
                        it.attachments?.forEach { attachment ->
                            attachment.fileType?.let { type ->
                                when (type) {
                                    "image" -> {
                                        images.add(
                                            CUtils.getDiscussionAttachUrl(
                                                attachment.fileUrl
                                            )
                                        )
                                    }
                                    "audio" -> {
                                        audio = attachment
                                    }
                                }
                            }
                        }
                    }
                    // A missing duration becomes 0, and a null location becomes an empty string
                    // before it reaches the view.
                    audio?.let { attachment ->
                        val duration = attachment.duration ?: 0f
                        view.showAudio(duration, (if (CAppProxy.isRalmeRen) attachment.objectKey else CUtils.getDiscussionAttachUrl(
                            attachment.fileUrl
                        )) ?: "")
                    }
                    // Called even when no image attachment exists, so the view receives an empty
                    // list.
                    view.showImages(images)
                }
                // A thread opened from audio never loads topics. Otherwise getTopicData shows no
                // topic by itself when discussionId is null or empty.
                if (isAudio) {
                    view.showNoTopic()
                } else {
                    getTopicData(discussionId)
                }
            }, {
                view.showError()
            })
        )
    }

    /**
     * Finds the entry whose identifier equals the thread's topicId and shows its name.
     * threadBody.topicId keeps the value seeded from the thread.
     */
    override fun parseTopic(depthList: List<DiscussionTopicDepth>) {
        if (thread?.topicId.isNullOrEmpty()) {
            view.showNoTopic()
            return
        }

        val currentTopic = depthList.find {
            it.discussionTopic?.identifier == thread?.topicId
        }
        if (currentTopic == null) {
            view.showNoTopic()
        } else {
            view.showTopic(currentTopic.discussionTopic?.name)
        }
    }

    /**
     * Walks the subportal tree for the thread's topicId. It records where the match sits for the
     * selection screen and copies the matched topicId into threadBody.
     */
    override fun parseTopic(topic: SubportalDiscussionTopic) {
        // Also covers a null or empty subportal topic list. subportalTopics is null or empty then,
        // so topic selection later has nothing to index.
        if (thread?.topicId.isNullOrEmpty()) {
            subportalTopics = topic.discussionTopics
            view.showNoTopic()
            return
        }

        // subportalTopics is not updated here, so it keeps its earlier value, which is null on the
        // first load.
        if (topic.discussionTopics.isNullOrEmpty()) {
            view.showNoTopic()
            return
        }
        subportalTopics = topic.discussionTopics

        var currentTopic: SubportalDiscussionTopic.DiscussionTopic? = null

        // Search parent topics first, then their children, stopping at the first match
        run breaking@{
            topic.discussionTopics?.forEachIndexed { index, discussionTopic ->
                if (discussionTopic.value?.topicId == thread?.topicId) {
                    subportalTopicParentIndex = index
                    currentTopic = discussionTopic
                    return@breaking
                }
                // Example: with topics [A{A1, A2}, B] and the thread on A2, the search stops with
                // parent index 0 and child index 1.
                if (!discussionTopic.value.subTopics.isNullOrEmpty()) {
                    discussionTopic.value!!.subTopics!!.forEachIndexed { indexChild, childTopic ->
                        if (childTopic.value?.topicId == thread?.topicId) {
                            subportalTopicParentIndex = index
                            subportalTopicChildIndex = indexChild
                            currentTopic = childTopic
                            return@breaking
                        }
                    }
                    // Without a child match currentTopic is still null here, so the search moves
                    // on to the next parent.
                    currentTopic ?: return@forEachIndexed
                    return@breaking
                }
            }
        }

        if (currentTopic != null) {
            threadBody.topicId = currentTopic!!.value?.topicId
            // The elvis binds only to the else branch. In Chinese the Chinese name is shown even
            // when it is null, and in other languages the English name falls back to the Chinese
            // one.
            view.showTopic(
                if (Language.isZHLanguage()) currentTopic!!.value?.topicNameZh else currentTopic!!.value?.topicNameEn
                    ?: currentTopic!!.value?.topicNameZh
            )
        } else {
            view.showNoTopic()
        }
    }

    /**
     * An empty id skips the request entirely. Otherwise loading is shown and either the subportal
     * or the course topic API is called, and a failure of either shows no topic.
     */
    override fun getTopicData(discussionId: String?) {
        if (discussionId.isNullOrEmpty()) {
            view.showNoTopic()
        } else {
            view.showLoading()
            if (isSubportal) {
                compositeDisposable.add(CDiscussionApi.getSubportalDiscussionTopic(discussionId).subscribe({ topic ->
                    parseTopic(topic)
                }, {
                    view.showNoTopic()
                }))
            } else {
                compositeDisposable.add(CDiscussionApi.getCourseTopics(discussionId).subscribe({ depthList ->
                    parseTopic(depthList)
                }, {
                    view.showNoTopic()
                }))
            }
        }
    }

    /**
     * Attachments here are JSON strings of existing or uploaded files. Without a loaded thread
     * identifier nothing is sent and the view gets no callback.
     */
    override fun modifyThread(attachments: List<String>, notificationUsers: String?) {
        thread?.identifier?.let {
            compositeDisposable.add(
                CDiscussionApi.modifyThread(
                    it,
                    threadBody,
                    attachments,
                    notificationUsers,
                    isSubportal
                ).subscribe({
                    view.showModifySuccess(it)
                }, {
                    view.showModifyFail(it)
                })
            )
        }
    }

    /**
     * Variant used when CAppProxy.isRalmeRen is set. It sends Attachment objects and passes no
     * notification users.
     */
    private fun modifyXThread(attachments: List<Attachment>) {
        thread?.identifier?.let {
            compositeDisposable.add(
                CDiscussionApi.modifyXThread(
                    it,
                    threadBody,
                    attachments,
                    isSubportal
                ).subscribe({
                    view.showModifySuccess(it)
                }, {
                    view.showModifyFail(it)
                })
            )
        }
    }

    /**
     * Sorts the given media into local files that CUtils.isLocalResourceUrl accepts and files
     * already on the server. Local files are uploaded first, and their results are merged with the
     * matched existing attachments. Example: images [local1, remote1] and no audio give one upload
     * of local1, and the edit is sent with remote1's attachment followed by the upload result.
     */
    override fun modifyThread(
        audio: String?,
        duration: Int,
        images: List<String>?,
        notificationUsers: String?
    ) {
        // With no media at all the edit is sent with an empty attachment list.
        if (audio.isNullOrEmpty() && images.isNullOrEmpty()) {
            if (CAppProxy.isRalmeRen) {
                modifyXThread(mutableListOf())
            } else {
                modifyThread(mutableListOf(), notificationUsers)
            }
            return
        }
        val audioToUpload = if (CUtils.isLocalResourceUrl(audio)) audio else null
        // Audio counts as remote only when it was not recognised as local, so at most one of these
        // two values is set.
        val remoteAudio = if (audioToUpload.isNullOrEmpty()) audio else null
        val imagesToUpload = mutableListOf<String>()
        val remoteImages = mutableListOf<String>()
        images?.forEach {
            if (CUtils.isLocalResourceUrl(it)) {
                imagesToUpload.add(it)
            } else {
                remoteImages.add(it)
            }
        }
        // Nothing needs uploading, so the existing attachments are matched back from the thread
        // and duration goes unused.
        if (audioToUpload.isNullOrEmpty() && imagesToUpload.isEmpty()) {
            if (CAppProxy.isRalmeRen) {
                modifyXThread(getXRemoteAttachments(remoteAudio, remoteImages))
            } else {
                modifyThread(
                    getRemoteAttachments(remoteAudio, remoteImages),
                    notificationUsers
                )
            }
        } else {
            if (CAppProxy.isRalmeRen) {
                compositeDisposable.add(
                    discussionApi.uploadMediaFiles(
                        thread?.courseId,
                        duration,
                        audioToUpload,
                        imagesToUpload
                    )
                        .subscribe({
                            // Matched existing attachments come first and the uploaded results are
                            // appended after them.
                            val attachments = mutableListOf<Attachment>()
                            attachments.addAll(
                                getXRemoteAttachments(remoteAudio, remoteImages)
                            )
                            attachments.addAll(it)
                            modifyXThread(attachments)
                        }, {
                            // When the upload fails the edit is never sent, and the failure goes
                            // to the same callback as a failed modify.
                            view.showModifyFail(it)
                        })
                )

            } else {
                compositeDisposable.add(
                    discussionApi.uploadMediaFiles(
                        CAppProxy.application,
                        thread?.courseId,
                        duration,
                        audioToUpload,
                        imagesToUpload
                    ).subscribe({
                        val attachments = mutableListOf<String>()
                        attachments.addAll(
                            getRemoteAttachments(remoteAudio, remoteImages)
                        )
                        attachments.addAll(it)
                        modifyThread(attachments, notificationUsers)
                    }, {
                        view.showModifyFail(it)
                    })
                )
            }
        }
    }

    /**
     * Matches by exact objectKey, the same value the RalmeRen display path shows. Values that
     * match no attachment of the thread are dropped.
     */
    private fun getXRemoteAttachments(audio :String?, images : List<String>) : List<Attachment>{
        val attachments = mutableListOf<Attachment>()
        if (!audio.isNullOrEmpty()) {
            thread?.attachments?.find {
                audio == it.objectKey
            }?.let {
                attachments.add(it)
            }
        }
        images.forEach { image ->
            thread?.attachments?.find {
                image == it.objectKey
            }?.let {
                attachments.add(it)
            }
        }
        return attachments
    }

    // Existing attachments are matched by the last path segment of the given url
    private fun getRemoteAttachments(
        audioPath: String?,
        pictures: List<String>,
    ): List<String> {
        // Example: for a path ending in img.png, the first thread attachment whose fileUrl
        // contains img.png as a substring is kept. Paths with no match are dropped, and each kept
        // attachment is serialized with toJsonString.
        val attachmentsObject = mutableListOf<Attachment>()
        if (!audioPath.isNullOrEmpty()) {
            thread?.attachments?.find {
                it.fileUrl.contains(audioPath.split("/").last())
            }?.let {
                attachmentsObject.add(it)
            }
        }
        pictures.forEach {
            thread?.attachments?.find { attachment ->
                attachment.fileUrl.contains(it.split("/").last())
            }?.let { attachment ->
                attachmentsObject.add(
                    attachment
                )
            }
        }
        val attachments = mutableListOf<String>()
        attachmentsObject.forEach {
            attachments.add(it.toJsonString())
        }
        return attachments
    }

    /**
     * These setters write straight into threadBody, replacing the values seeded in parseThread.
     */
    override fun setThreadType(type: String?) {
        threadBody.type = type

    }

    override fun setTitle(title: String?) {
        threadBody.title = title
    }

    override fun setContent(content: String?) {
        threadBody.rawBody = content
    }

    /**
     * Subportal results arrive as a parent and child index into subportalTopics, and a missing
     * index defaults to 0. Course results arrive as a serialized DiscussionTopicDepth.
     */
    override fun updateTopic(data: Intent?) {
        if (isSubportal) {
            val extras = data?.extras ?: return
            val parentIndex = extras.getInt("topic_parent_index", 0)
            val childIndex = extras.getInt("topic_child_index", 0)
            // Example: indices 1 and 0 pick the first sub-topic of the second parent. A parent
            // without sub-topics, an index out of range, or a null list resolves to null and the
            // selection is ignored.
            val selectedTopic = subportalTopics?.getOrNull(parentIndex)
                ?.value?.subTopics?.getOrNull(childIndex)
            if (selectedTopic == null) {
                return
            }
            subportalTopicParentIndex = parentIndex
            subportalTopicChildIndex = childIndex
            threadBody.topicId = selectedTopic.value?.topicId
            // Unlike parseTopic, the parentheses apply the Chinese-name fallback whichever
            // language is active.
            view.showTopic(
                (if (Language.isZHLanguage()) selectedTopic.value?.topicNameZh else selectedTopic.value?.topicNameEn)
                    ?: selectedTopic.value?.topicNameZh
            )
        } else {
            val topic = data?.getSerializableExtra("discussion_topic")
            // Any other extra, including a missing one, leaves the topic unchanged.
            if (topic is DiscussionTopicDepth) {
                threadBody.topicId = topic.discussionTopic.identifier
                view.showTopic(
                    topic.discussionTopic.name
                )
            }
        }
    }

    override fun buildTopicSelectBundle() {
        val bundle = Bundle()
        if (isSubportal) {
            // The list is passed only if its runtime type is Serializable; otherwise null is
            // stored under the key.
            bundle.putSerializable(
                "subportal_topic_list",
                subportalTopics as? Serializable
            )
            bundle.putInt("topic_parent_index", subportalTopicParentIndex)
            bundle.putInt("topic_child_index", subportalTopicChildIndex)
        } else {
            // The course case passes the current threadBody topic, so a topic picked earlier stays
            // preselected.
            bundle.putString("edxCourseId", thread?.courseId)
            bundle.putString("selected_topic_id",
                threadBody.topicId)
        }
        view.showTopicSelect(isSubportal, bundle)
    }

    /**
     * Both navigation methods pass the thread's course id, which is null before parseThread
     * succeeds. They differ only in request code.
     */
    override fun goToUserByIcon(activity: Activity) {
        CRouter.goToAtUser(activity, thread?.courseId, CommonRouter.SELECT_USER_CODE_BY_ICON)
    }

    override fun goToUser(activity: Activity) {
        CRouter.goToAtUser(activity, thread?.courseId, CommonRouter.SELECT_USER_CODE)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Clearing disposes pending requests, so their results no longer reach the view after the
        // owner is destroyed.
        compositeDisposable.clear()
    }
}
