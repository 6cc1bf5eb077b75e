/*
 * Wraps a nullable PageBean as a list row whose item type tells LearningListAdapter to render it
 * as a SPOC course.
 */
package org.soltenex.mobile.view.business.main.myenrolling.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import org.soltenex.mobile.model.data.course.paging.PageBean
import org.soltenex.mobile.view.business.main.myenrolling.adapter.LearningListAdapter

data class LearningSpoc(val pageBean: PageBean?) : MultiItemEntity {
    override fun getItemType(): Int {
        return LearningListAdapter.TYPE_LEARNING_SPOC
    }
}
