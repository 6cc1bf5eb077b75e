/*
 * Sets the contract between the discussion page and its presenter. The presenter holds the ids
 * read from the bundle, loads topics on retry, and builds add-post extras; the view shows each
 * load state and handles tab and menu changes.
 */
package com.huawei.common.business.discussion.subportal

import android.content.Context
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.huawei.common.business.discussion.model.CommonTopic

interface SubportalDiscussionPageContract {
    interface Presenter {
        val subportalId: String?
        val discussionId: String?
        val courseId: String?
        fun init(bundle: Bundle?)
        fun release()
        fun retry()
        /**
         * A null result makes the page skip opening the add-post screen.
         */
        fun getAddPostBundle(parent: CommonTopic?, child: CommonTopic?): Bundle?
    }

    interface View {
        fun getContext(): Context
        fun showLoading()
        fun showEmpty()
        fun showError(e: Throwable)
        fun showData(topics: List<CommonTopic>?)
        fun onTabSelectChanged(tab: TabLayout.Tab?)
        fun onMenuOpened()
        fun onMenuClosed()
    }
}
