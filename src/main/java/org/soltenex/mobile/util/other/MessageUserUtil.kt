/*
 * Shows the replying user's avatar for a message in an image view, loading it through GlideUtils.
 * If the message has no avatar URL, it first asks MessageApi to fill in the profile and draws the
 * result only if the view still shows that same message. The activity and view are held weakly so
 * a pending request keeps neither alive.
 */
package org.soltenex.mobile.util.other

import android.app.Activity
import android.widget.ImageView
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.UrlUtil
import java.lang.ref.WeakReference
import org.soltenex.mobile.R
import org.soltenex.mobile.model.api.message.MessageApi
import org.soltenex.mobile.model.data.message.MessageData

object MessageUserUtil {
    fun setMessageDataProfile(
        activityWeakReference: WeakReference<out Activity?>,
        messageData: MessageData?,
        imageView: ImageView?
    ) {
        if (messageData != null) {
            // No URL yet, so the profile is fetched asynchronously and nothing is drawn until it
            // arrives.
            if (messageData.replyUserHeaderUrl.isNullOrEmpty()) {
                if (imageView == null) {
                    return
                }
                // The tag marks which message this view shows now, so the callback can tell
                // whether a recycled view has moved on.
                imageView.setTag(R.id.tag_first, messageData)
                val weakReference = WeakReference(imageView)
                MessageApi.getInstance().setMessageProfileToMessageData(messageData)
                    .subscribe({ messageWithProfile ->
                        val boundView = weakReference.get()
                        // Skip if the view has been rebound to another message meanwhile
                        if (boundView != null && messageData == boundView.getTag(R.id.tag_first)) {
                            showAvatar(
                                activityWeakReference.get(),
                                UrlUtil.appendImageUrlHost(messageWithProfile.replyUserHeaderUrl),
                                boundView
                            )
                        }
                    }, { })
            } else {
                // The URL is already known, so the avatar is drawn at once if the activity is
                // still reachable.
                val activity = activityWeakReference.get()
                if (activity != null) {
                    showAvatar(
                        activity,
                        UrlUtil.appendImageUrlHost(messageData.replyUserHeaderUrl),
                        imageView
                    )
                }
            }
        }
    }
}

/**
 * Loads nothing for an empty URL, a missing view or activity, or a finishing activity, so late
 * async results after the screen closes are dropped.
 */
internal fun showAvatar(activity: Activity?, imageUrl: String?, imageView: ImageView?) {
    if (!imageUrl.isNullOrEmpty() && imageView != null && activity != null && !activity.isFinishing) {
        GlideUtils.loadUserHeader(activity, imageUrl, imageView)
    }
}
