package org.soltenex.mobile.view.business.main.myenrolling.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import org.soltenex.mobile.model.data.course.paging.PageBean

data class OnGoingCourse(val pageBean: PageBean?) : MultiItemEntity {
    override fun getItemType(): Int {
        // View type 0. The other item classes in this package use 1 through 4.
        return 0
    }

}
