/*
 * Contract for a view that receives the mixed list of schedule items to display.
 */
package org.soltenex.mobile.view.business.spoc.introduce.contractor

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.mvp.BaseContract

interface ISpocScheduleView:BaseContract.IView{
     fun showSchedule(schedules:List<MultiItemEntity>)
}
