/*
 * Fills a username TextView and an avatar ImageView for discussion threads and comments. When the
 * item already carries both a name and an image, they are shown at once. Otherwise the matching
 * DiscussionApi call fetches the profile, and the result is applied when it arrives. Before the
 * request, the text view's tag is set to the item and compared again on arrival. A recycled view
 * that has since been bound to another item therefore ignores the late result. The activity and
 * text view are held weakly, and showAvatar skips loading once the activity is gone or finishing.
 */
package com.ralmeren.utils.other

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.ralmeren.model.api.discussion.DiscussionApi
import com.ralmeren.utils.common.GlideUtils
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

/**
 * @function 获取用户信息，展示头像和昵称
 */
object DiscussionUserUtils {

    fun setThreadProfile(
        activityWeakReference: WeakReference<Activity>,
        discussionThread: DiscussionThread?,
        textView: TextView?,
        imageView: ImageView?
    ) {
        if (discussionThread == null) {
            return
        }
        if (!discussionThread.userName.isNullOrEmpty() && !discussionThread.userImage.isNullOrEmpty()) {
            textView?.text = discussionThread.userName
            // Showing the avatar needs a live activity; the name is set even when the activity has
            // been collected.
            activityWeakReference.get()?.let { showAvatar(it, discussionThread.userImage, imageView) }
            return
        }
        // The fetch path needs both views; if either is missing, no request is made.
        if (textView == null || imageView == null) {
            return
        }
        textView.tag = discussionThread
        val reference = WeakReference(textView)
        DiscussionApi.getInstance().setUserProfileToDiscussionThread(discussionThread).subscribe(
            Consumer { vo ->
                val r = reference.get()
                // Results are applied only if the view still exists and its tag equals the
                // returned item, so an item rebound elsewhere does not receive stale data.
                if (r != null && vo == r.tag) {
                    // An empty fetched name leaves the view's current text in place instead of
                    // blanking it.
                    if (!vo.userName.isNullOrEmpty()) {
                        r.text = vo.userName
                    }
                    showAvatar(activityWeakReference.get(), vo.userImage, imageView)
                }
            },
            Consumer<Throwable> { }
        )
    }

    /**
     * Same flow as setThreadProfile, using the comment profile request and a DiscussionComment as
     * the tag.
     */
    fun setCommentProfile(
        activityWeakReference: WeakReference<Activity>,
        discussionComment: DiscussionComment?,
        textView: TextView?,
        imageView: ImageView?
    ) {
        if (discussionComment == null) {
            return
        }

        if (!discussionComment.userName.isNullOrEmpty() && !discussionComment.userImage.isNullOrEmpty()) {
            textView?.text = discussionComment.userName
            activityWeakReference.get()?.let { showAvatar(it, discussionComment.userImage, imageView) }
            return
        }
        if (textView == null || imageView == null) {
            return
        }
        textView.tag = discussionComment
        val reference = WeakReference(textView)
        DiscussionApi.getInstance().setUserProfileToDiscussionComment(discussionComment).subscribe(
            Consumer { vo ->
                val r = reference.get()
                if (r != null && vo == r.tag) {
                    if (!vo.userName.isNullOrEmpty()) {
                        r.text = vo.userName
                    }
                    showAvatar(activityWeakReference.get(), vo.userImage, imageView)
                }
            },
            Consumer<Throwable> { }
        )
    }

    /**
     * Glide loads only when there is a non-empty path, a target view and an activity that is not
     * finishing.
     */
    fun showAvatar(activity: Activity?, imagePath: String?, imageView: ImageView?) {
        if (!imagePath.isNullOrEmpty() && imageView != null && activity != null && !activity.isFinishing) {
            GlideUtils.loadUserHeader(activity, imagePath, imageView)
        }
    }
}
