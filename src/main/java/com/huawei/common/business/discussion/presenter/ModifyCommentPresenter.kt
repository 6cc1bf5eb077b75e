/*
 * Edits an existing discussion comment: initData loads the comment and its entry flags from a
 * Bundle and fills the view, and modifyComment sends the new body and attachments to the server.
 * Attachments are split into local files, which are uploaded first, and remote ones that the
 * comment already holds. CAppProxy.isRalmeRen picks one of two paths: Attachment objects matched
 * by objectKey, or JSON strings matched by file name. initData must run before modifyComment,
 * because the comment identifier comes from it. Every subscription goes into compositeDisposable,
 * which onDestroy clears.
 */
package com.huawei.common.business.discussion.presenter

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.base.proxy.CUtils
import com.huawei.common.base.service.CDiscussionApi
import com.huawei.common.base.service.HttpManager
import com.huawei.common.base.service.IDiscussionApi
import com.huawei.common.business.discussion.contract.ModifyCommentContract
import com.huawei.common.business.discussion.model.Attachment
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.toJsonString
import com.huawei.common.utils.UrlUtil
import io.reactivex.disposables.CompositeDisposable

class ModifyCommentPresenter(private val view: ModifyCommentContract.View) :
        ModifyCommentContract.Presenter,
        DefaultLifecycleObserver {
    /**
     * Holds every upload and modify subscription so that onDestroy can cancel all of them that are
     * still pending.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    private val discussionApi: IDiscussionApi by lazy {
        HttpManager.getInstance().getDiscussionApi()
    }

    private var courseId: String? = null
    private var isSubportal: Boolean = false
    private var isAudio: Boolean = false
    /**
     * Set only by initData. Its identifier picks the comment to modify and its attachments are
     * searched to rebuild the kept remote files. If it stays null, any modify attempt ends in
     * showModifyFail.
     */
    private var comment: DiscussionComment? = null

    override fun initData(data: Bundle?) {
        data?.let {
            isSubportal = it.getBoolean("issubportal", false)
            isAudio = it.getBoolean("id_from_audio", false)
            courseId = it.getString("edxCourseId")
            comment = it.getSerializable("discussion_comment") as? DiscussionComment
        }
        // Media tools appear only for a top-level comment opened outside subportal and audio
        // entry. For example, a reply with parentId "p1" gives false and skips all attachment
        // loading.
        val isShowMediaTools = !isSubportal && !isAudio && comment?.parentId.isNullOrEmpty()
        if (isShowMediaTools) {
            // Each audio attachment overwrites this, so if a comment has several, only the last
            // one is shown.
            var audio: Attachment? = null
            val images: MutableList<String> = mutableListOf()
            if (CAppProxy.isRalmeRen) {
                comment?.attachments.orEmpty().forEach {
                    // Attachments with a null fileType are skipped, and types other than audio and
                    // image are ignored.
                    when (it.fileType ?: return@forEach) {
                        "audio" -> audio = it
                        "image" -> images.add(it.objectKey)
                    }
                }
            } else {
                comment?.attachments.orEmpty().forEach {
                    when (it.fileType ?: return@forEach) {
                        "audio" -> audio = it
                        "image" -> images.add(CUtils.getDiscussionAttachUrl(it.fileUrl))
                    }
                }
            }
            audio?.let {
                // RalmeRen identifies files by objectKey, while the other platform needs a
                // resolved URL. A null value becomes an empty string.
                view.showAudio(
                        it.duration,
                        (if (CAppProxy.isRalmeRen) it.objectKey else CUtils.getDiscussionAttachUrl(it.fileUrl))
                                .orEmpty()
                )
            }
            view.showImages(images)
        }
        // Called even when false, so the view can hide the tools for replies and for subportal or
        // audio entry.
        view.showMediaTools(isShowMediaTools)
        // The second argument is true for a top-level comment and false for a reply.
        view.showType(isSubportal, comment?.parentId.isNullOrEmpty())
        view.showContent(comment?.rawBody)
    }

    override fun goToUserByIcon(activity: Activity) {
        // SELECT_USER_CODE_BY_ICON and SELECT_USER_CODE let the result handler tell the icon entry
        // apart from the text entry.
        CRouter.goToAtUser(
                activity = activity,
                edxCourseId = courseId,
                code = CommonRouter.SELECT_USER_CODE_BY_ICON
        )
    }

    override fun goToUser(activity: Activity) {
        CRouter.goToAtUser(
                activity = activity,
                edxCourseId = courseId,
                code = CommonRouter.SELECT_USER_CODE
        )
    }

    /**
     * Attachments are passed in as paths or URLs. Local ones are uploaded first, then the edit is
     * sent with both the kept remote attachments and the newly uploaded ones.
     */
    override fun modifyComment(
            body: String,
            audio: String?,
            duration: Int,
            images: List<String>?,
            notificationUsers: String?
    ) {
        // Audio counts as local only when CUtils.isLocalResourceUrl accepts it. Otherwise it
        // passes through as remote audio, which may still be null.
        val localAudio: String? = if (CUtils.isLocalResourceUrl(audio)) audio else null
        val remoteAudio = if (localAudio.isNullOrEmpty()) audio else null
        val localImages: MutableList<String> = mutableListOf()
        val remoteImages: MutableList<String> = mutableListOf()
        // Sorts each image into local or remote. A null list leaves both lists empty.
        images?.forEach {
            if (CUtils.isLocalResourceUrl(it)) {
                localImages.add(it)
            } else {
                remoteImages.add(it)
            }
        }
        // With nothing local to upload, the edit is sent at once with only the matched remote
        // attachments.
        if (localAudio.isNullOrEmpty() && localImages.isEmpty()) {
            if (CAppProxy.isRalmeRen) {
                modifyXComment(body, getXRemoteAttachments(remoteAudio, remoteImages))
            } else {
                modifyComment(body, getRemoteAttachments(remoteAudio, remoteImages), notificationUsers)
            }
        } else {
            if (CAppProxy.isRalmeRen) {
                // The RalmeRen upload takes a decoded courseId, while the other path passes the
                // application and the raw courseId. In both, upload results come after the kept
                // attachments: old audio, then old images, then new files.
                compositeDisposable.add(
                        discussionApi.uploadMediaFiles(
                                UrlUtil.decode(courseId),
                                duration,
                                localAudio,
                                localImages
                        ).subscribe({ pairs ->
                            modifyXComment(body, mutableListOf<Attachment>().apply {
                                addAll(getXRemoteAttachments(remoteAudio, remoteImages))
                                addAll(pairs)
                            })
                        }, {
                            // If the upload fails, the failure goes to the view and the comment is
                            // not modified.
                            view.showModifyFail(it)
                        })
                )
            } else {
                compositeDisposable.add(
                        discussionApi.uploadMediaFiles(
                                CAppProxy.application,
                                courseId,
                                duration,
                                localAudio,
                                localImages
                        ).subscribe({ pairs ->
                            modifyComment(body, mutableListOf<String>().apply {
                                addAll(getRemoteAttachments(remoteAudio, remoteImages))
                                addAll(pairs)
                            }, notificationUsers)
                        }, {
                            view.showModifyFail(it)
                        })
                )
            }
        }
    }

    /**
     * A missing comment identifier is reported as a NullPointerException without making a network
     * call.
     */
    private fun modifyXComment(body: String, attachments: List<Attachment>) {
        val id = comment?.identifier
        if (id.isNullOrEmpty()) {
            view.showModifyFail(NullPointerException())
        } else {
            compositeDisposable.add(
                    CDiscussionApi.modifyXComment(
                            commentId = id,
                            rawBody = body,
                            attachments = attachments,
                            isSubportal = isSubportal
                    ).subscribe({
                        view.showModifySuccess(it)
                    }, {
                        view.showModifyFail(it)
                    })
            )
        }
    }

    /**
     * The at parameter is forwarded as notificationUsers. This is the only edit path that sends
     * mentions.
     */
    private fun modifyComment(body: String, attachments: List<String>, at: String?) {
        val id = comment?.identifier
        if (id.isNullOrEmpty()) {
            view.showModifyFail(NullPointerException())
        } else {
            compositeDisposable.add(
                    CDiscussionApi.modifyComment(
                            commentId = id,
                            rawBody = body,
                            attachments = attachments,
                            notificationUsers = at,
                            isSubportal = isSubportal
                    ).subscribe({
                        view.showModifySuccess(it)
                    }, {
                        view.showModifyFail(it)
                    })
            )
        }
    }

    /**
     * 额外保存 保存云端的文件
     */
    private fun getXRemoteAttachments(audio: String?, images: List<String>): List<Attachment> {
        // Rebuilds kept attachments by exact objectKey match against the comment's current
        // attachments. Values with no match are dropped, and a repeated image key adds the same
        // Attachment twice.
        return mutableListOf<Attachment>().apply {
            if (!audio.isNullOrEmpty()) {
                comment?.attachments?.find {
                    it.objectKey == audio
                }?.let {
                    add(it)
                }
            }
            images.forEach {
                comment?.attachments?.find { attachment ->
                    attachment.objectKey == it
                }?.let {
                    add(it)
                }
            }
        }
    }

    /**
     * 额外保存 保存云端的文件
     */
    private fun getRemoteAttachments(audio: String?, images: List<String>): List<String> {
        return mutableListOf<Attachment>().apply {
            if (!audio.isNullOrEmpty()) {
                comment?.attachments?.find {
                    it.fileUrl.contains(audio.split("/").last())
                }?.let {
                    add(it)
                }
            }
            images.forEach {
                comment?.attachments?.find { attachment ->
                    attachment.fileUrl.contains(it.split("/").last())
                }?.let {
                    add(it)
                }
            }
        }.map {
            // Each matched Attachment is serialized to JSON, because modifyComment takes
            // attachments as strings.
            it.toJsonString()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Clearing cancels pending requests, so their success or failure callbacks never reach the
        // destroyed view.
        compositeDisposable.clear()
    }
}
