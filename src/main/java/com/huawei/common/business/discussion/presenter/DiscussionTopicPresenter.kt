/*
 * Loads a course's discussion topics for a view. initData reads the course id from the bundle and
 * calls getTopics, which shows loading and then passes the result to the view or shows the error.
 * retry repeats the request, and onDestroy clears the pending subscription.
 */
package com.huawei.common.business.discussion.presenter

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.service.CDiscussionApi
import com.huawei.common.business.discussion.contract.DiscussionTopicContract
import io.reactivex.disposables.CompositeDisposable

class DiscussionTopicPresenter(private val view: DiscussionTopicContract.View) : DiscussionTopicContract.Presenter,
    DefaultLifecycleObserver {
    private val compositeDisposable by lazy { CompositeDisposable() }
    private var courseId: String? = null

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            courseId = it.getString("edxCourseId")
            getTopics()
        }
    }

    override fun getTopics() {
        // Without a course id, nothing is requested and the view's state is left as it was.
        if (courseId.isNullOrEmpty()) {
            return
        }
        view.showLoading()
        compositeDisposable.add(
            CDiscussionApi.getCourseTopics(courseId).subscribe({
                view.updateData(it)
                view.showCompleted()
            }, {
                view.showError(it)
            })
        )
    }

    override fun retry() {
        getTopics()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        compositeDisposable.clear()
    }
}
