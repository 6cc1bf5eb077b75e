/*
 * Defines how an existing comment is edited. The presenter reads an optional Bundle, submits the
 * new body, audio, duration, images and notified users, and opens user pages from an Activity. The
 * view shows the current content and the result.
 */
package com.huawei.common.business.discussion.contract

import android.app.Activity
import android.os.Bundle
import com.huawei.common.business.discussion.model.DiscussionComment

interface ModifyCommentContract {

    interface Presenter {

        fun initData(data: Bundle?)

        fun modifyComment(body: String, audio: String?, duration: Int, images: List<String>?, notificationUsers: String?)

        fun goToUserByIcon(activity: Activity)

        fun goToUser(activity: Activity)
    }

    interface View {

        fun showImages(urls: List<String>?)

        fun showAudio(duration: Float, path: String?)

        fun showType(isSubportal: Boolean, isResponse: Boolean)

        fun showContent(content: String?)

        fun showMediaTools(isVisible: Boolean)

        fun showModifySuccess(comment: DiscussionComment)

        fun showModifyFail(e: Throwable)

    }
}
