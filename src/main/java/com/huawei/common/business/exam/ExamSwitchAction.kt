package com.huawei.common.business.exam

import androidx.annotation.IntDef

/**
 * 切屏超限后的动作：0 未设置，[ExamSwitchScreenMonitor.ACTION_SWITCH_FORCE_SUBMIT] 强制交卷，
 * [ExamSwitchScreenMonitor.ACTION_SWITCH_CONTINUE_DO] 继续作答
 */
@IntDef(0, ExamSwitchScreenMonitor.ACTION_SWITCH_FORCE_SUBMIT, ExamSwitchScreenMonitor.ACTION_SWITCH_CONTINUE_DO)
@Retention(AnnotationRetention.SOURCE)
annotation class ExamSwitchAction
