/*
 * Callback the presenter uses to deliver a newly loaded, changed grade to the screen.
 */
package com.ralmeren.mcourse.views.dashboard.achievement

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mcourse.model.Grade

interface IAchievementView : BaseContract.IView {
    fun loadGradSuccess(grade: Grade)
}
