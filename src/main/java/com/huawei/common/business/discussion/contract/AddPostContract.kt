/*
 * Pairs a presenter seeded from an optional Bundle with a view that offers setup steps and success
 * or failure callbacks for creating a post.
 */
package com.huawei.common.business.discussion.contract

import android.os.Bundle
import com.huawei.common.business.discussion.model.DiscussionThread

interface AddPostContract {
    interface Presenter{
        fun initData(bundle: Bundle?)
    }
    interface View{
        fun initData()
        fun initView()
        fun initListener()
        fun createPostSuccess(discussionThread: DiscussionThread?)
        fun createPostFail(e: Throwable)
    }

}
