/*
 * Hosts one discussion-thread fragment for a class, with the screen titled by the discussion
 * string.
 */
package org.soltenex.mobile.view.business.spoc.discuss

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.huawei.common.business.discussion.fragment.DiscussionThreadFragment
import com.ralmeren.base.BaseSingleFragmentActivity

import org.soltenex.mobile.R

class ClazzDiscussionActivity : BaseSingleFragmentActivity() {
    override fun getFirstFragment(): Fragment? {
        // The intent's class_id extra is passed on under the edxCourseId key; with no intent, no
        // fragment is returned.
        return intent?.run {
            DiscussionThreadFragment.newInstance(bundleOf(Pair("edxCourseId", getStringExtra("class_id"))))
        }
    }
    override fun getFragmentTittle(): String {
        return resources.getString(R.string.discussion)
    }
}
