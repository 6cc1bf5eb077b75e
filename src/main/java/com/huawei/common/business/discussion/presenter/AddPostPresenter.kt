/*
 * Builds a new discussion thread and submits it. initData seeds a single ThreadBody with the
 * course id and the "discussion" type, the setters fill in type, topic, title and text, and
 * createThread sends it. When audio or images are given they are uploaded first, and the upload
 * result is passed to one of two postThread overloads; otherwise postThread is called directly
 * with an empty list. Every request joins one CompositeDisposable that onDestroy clears, so
 * pending work is dropped only when this presenter is registered as a lifecycle observer. Outcomes
 * reach the view only through createPostSuccess and createPostFail.
 */
package com.huawei.common.business.discussion.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.base.service.HttpManager
import com.huawei.common.base.service.IDiscussionApi
import com.huawei.common.business.discussion.contract.AddPostContract
import com.huawei.common.business.discussion.model.Attachment
import com.huawei.common.business.discussion.model.ThreadBody
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.EmptyHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class AddPostPresenter(private val view: AddPostContract.View) : AddPostContract.Presenter,
        DefaultLifecycleObserver {


    var mCourseId: String? = null

    /**
     * Read from the bundle and passed to every createThread request; it stays false when initData
     * gets no bundle.
     */
    private var isSubportal = false

    private val compositeDisposable by lazy { CompositeDisposable() }
    private val discussionApi: IDiscussionApi by lazy { HttpManager.getInstance().discussionApi }
    /**
     * Shared by all setters and both post paths, so createThread sends whatever state the body
     * holds at that moment. Attachments set by the single-argument overload stay on the body for
     * later calls.
     */
    private val mThreadBody: ThreadBody by lazy { ThreadBody() }

    /**
     * With a null bundle nothing is set, so courseId stays unset and the type is not defaulted to
     * "discussion".
     */
    override fun initData(bundle: Bundle?) {
        bundle?.let {
            mCourseId = bundle.getString("edxCourseId")
            isSubportal = bundle.getBoolean("issubportal", false)

            mThreadBody.courseId = mCourseId
            setThreadTypeDiscussion()
        }
    }

    fun setThreadTypeDiscussion() {
        mThreadBody.type = "discussion"
    }

    fun setThreadTypeQuestion() {
        mThreadBody.type = "question"
    }

    fun setTopicId(topicId: String) {
        mThreadBody.topicId = topicId
    }

    fun setThreadTitle(title: String) {
        mThreadBody.title = title
    }

    fun setThreadContent(content: String) {
        mThreadBody.rawBody = content
    }

    fun goToAtUser(activity: Activity) {
        CRouter.goToAtUser(activity, mCourseId, CommonRouter.SELECT_USER_CODE)
    }

    fun goToAtUserByIcon(activity: Activity) {
        CRouter.goToAtUser(activity, mCourseId, CommonRouter.SELECT_USER_CODE_BY_ICON)
    }


    /**
     * Clearing disposes pending uploads and posts so their callbacks no longer reach a destroyed
     * view; the container stays usable afterwards.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        compositeDisposable.clear()
    }

    fun createThread(
        audioFilePath: String?,
        duration: Int,
        selectImagePaths: List<String>?,
        notificationUsers: String?,
        context: Context
    ) {
        // True when either an audio path or an image list is non-empty; for example, no audio but
        // two images still takes the upload path.
        if (!(EmptyHelper.isEmpty(audioFilePath) && EmptyHelper.isEmpty(selectImagePaths))) {
            // The two branches hand their results to different postThread overloads. On the
            // RalmeRen path the result goes into the body's attachments, and notificationUsers
            // is not sent.
            if (CAppProxy.isRalmeRen) {
                compositeDisposable.add(
                    discussionApi.uploadMediaFiles(mCourseId, duration, audioFilePath, selectImagePaths).
                        subscribe(Consumer { postThread(it) }, Consumer {
                            view.createPostFail(it)
                        })
                )
            } else {
                compositeDisposable.add(
                    discussionApi.uploadMediaFiles(context, mCourseId, duration, audioFilePath, selectImagePaths).
                        subscribe(Consumer { postThread(it, notificationUsers) }, Consumer {
                            view.createPostFail(it)
                        })
                )
            }
        } else {
            // Without media the same overload choice is kept, passing an empty list as the upload
            // result.
            if (CAppProxy.isRalmeRen) {
                postThread(arrayListOf())
            } else {
                postThread(arrayListOf(), notificationUsers)
            }

        }
    }

    /**
     * Sends the uploaded attachment strings and the mentioned usernames as separate arguments,
     * leaving mThreadBody.attachments untouched.
     */
    private fun postThread(attachmentList: List<String>, usernames: String?) {
        compositeDisposable.add(
                discussionApi.createThread(mThreadBody, attachmentList, usernames, isSubportal)
                .subscribe(Consumer {
                    view.createPostSuccess(it)
                }, Consumer {
                    view.createPostFail(it)
                })
        )
    }


    private fun postThread(attachments: List<Attachment>) {
        mThreadBody.attachments = attachments
        compositeDisposable.add(
                discussionApi.createThread(mThreadBody, isSubportal)
                .subscribe(Consumer {
                    view.createPostSuccess(it)
                }, Consumer {
                    view.createPostFail(it)
                })
        )
    }
}
