/*
 * Callbacks the H5 container screen offers: loading state, empty page, editing a discussion thread
 * or comment, and choice dialogs.
 */
package com.ralmeren.mcourse.views.common.h5

import android.webkit.WebView

import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.h5.JSResponse

interface H5ContainerInterface {

    fun showLoading()

    fun hideLoading()

    fun showEmptyPage(prompt: String)

    fun showModifyThread(thread: DiscussionThread?, isSubportal: Boolean, isAudio: Boolean)

    fun showModifyComment(comment: DiscussionComment?, isSubportal: Boolean, isAudio: Boolean)

    /**
     * Action sheets and alerts get the WebView and JSResponse along with their choices.
     */
    fun showActionSheet(actions: MutableList<String>, view: WebView?, jsResponse: JSResponse?)

    fun showAlert(message: String, actions: MutableList<String>, view: WebView?, jsResponse: JSResponse?)
}
