/*
 * Wraps a nullable ExamBean as a list row whose item type tells LearningListAdapter to render it
 * as an exam entry.
 */
package org.soltenex.mobile.view.business.main.myenrolling.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import org.soltenex.mobile.model.data.exam.ExamBean
import org.soltenex.mobile.view.business.main.myenrolling.adapter.LearningListAdapter

data class LearningExam(val examBean: ExamBean?) : MultiItemEntity {
    override fun getItemType(): Int {
        return LearningListAdapter.TYPE_LEARNING_EXAM
    }
}
