/*
 * Wraps nullable program detail info as a list row whose item type tells LearningListAdapter to
 * use its program layout.
 */
package org.soltenex.mobile.view.business.main.myenrolling.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import com.ralmeren.mprogram.model.ProgramDetailInfo
import org.soltenex.mobile.view.business.main.myenrolling.adapter.LearningListAdapter

data class LearningProgram(val programInfo: ProgramDetailInfo?) : MultiItemEntity {
    override fun getItemType(): Int {
        return LearningListAdapter.TYPE_LEARNING_PROGRAM
    }

}
