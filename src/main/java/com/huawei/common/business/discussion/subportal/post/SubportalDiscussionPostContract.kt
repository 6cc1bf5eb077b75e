/*
 * Extends the topic contract for a post screen: the view gains a show and hide pair for a waiting
 * state, and the presenter gains thread deletion.
 */
package com.huawei.common.business.discussion.subportal.post

import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.subportal.topic.SubportalDiscussionTopicContract

interface SubportalDiscussionPostContract {
    interface View : SubportalDiscussionTopicContract.View {
        fun showWaiting()

        fun hideWaiting()
    }

    interface Presenter : SubportalDiscussionTopicContract.Presenter {
        fun delete(thread: DiscussionThread?)
    }
}
