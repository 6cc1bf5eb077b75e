/*
 * Defines how an existing thread is edited. The presenter reads an optional Bundle, parses thread
 * JSON and topic data, holds type, title and content through setters, and submits either separate
 * media fields or an attachment list. The view has a show call for each piece of that state,
 * offers a topic picker for subportal or regular origin, and reports success or failure.
 */
package com.huawei.common.business.discussion.contract

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.DiscussionTopicDepth
import com.huawei.common.business.discussion.model.SubportalDiscussionTopic

interface ModifyThreadContract {

    interface Presenter {

        fun initData(bundle: Bundle?)

        fun modifyThread(audio: String?, duration: Int, images: List<String>?, notificationUsers: String?)

        /**
         * This overload of the submit call takes a non-null attachment list instead of separate
         * audio, duration and images.
         */
        fun modifyThread(attachments: List<String>, notificationUsers: String?)

        fun goToUserByIcon(activity: Activity)

        fun goToUser(activity: Activity)

        fun getTopicData(discussionId: String?)

        fun buildTopicSelectBundle()

        fun updateTopic(intent: Intent?)

        fun parseThread(json: String?)

        fun parseTopic(depthList: List<DiscussionTopicDepth>)

        fun parseTopic(topic: SubportalDiscussionTopic)

        fun setThreadType(type: String?)

        fun setTitle(title: String?)

        fun setContent(content: String?)
    }

    interface View {

        fun showNoTopic()

        fun showLoading()

        fun showError()

        fun showImages(urls: List<String>?)

        fun showAudio(duration: Float, path: String?)

        fun initTypeWindow()

        fun initOrigin(isSubportal: Boolean, isAudio: Boolean)

        fun showTopicSelect(isSubportal: Boolean, bundle: Bundle?)

        fun showType(type: String?)

        fun showTitle(title: String?)

        fun showContent(content: String?)

        fun showTopic(name: String?)

        fun showModifySuccess(thread: DiscussionThread)

        fun showModifyFail(e: Throwable)
    }
}
