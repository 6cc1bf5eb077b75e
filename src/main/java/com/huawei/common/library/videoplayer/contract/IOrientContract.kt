/*
 * Lets an implementer hand out its CommonOrientationManager, or null when it has none.
 */
package com.huawei.common.library.videoplayer.contract

import com.huawei.common.library.listener.CommonOrientationManager

interface IOrientContract {

  fun getOrientationManager(): CommonOrientationManager?
}
