/*
 * Pairs a presenter that reads an optional Bundle, fetches topics and retries, with a view that
 * shows loading, completion, errors and the topic depth list.
 */
package com.huawei.common.business.discussion.contract

import android.os.Bundle
import com.huawei.common.business.discussion.model.DiscussionTopicDepth

interface DiscussionTopicContract {

    interface Presenter {

        fun initData(bundle: Bundle?)

        fun getTopics()

        fun retry()
    }

    interface View {

        fun showLoading()

        fun showCompleted()

        fun showError(e: Throwable)

        fun updateData(topics: List<DiscussionTopicDepth>?)
    }
}
