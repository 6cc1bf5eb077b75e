/*
 * Carries one page of video preview URL entries together with its paging details.
 */
package com.huawei.common.base.model.course

import com.huawei.common.base.model.other.CommonPage
import java.io.Serializable

class VideoPreUrlResponse : Serializable {
  var pageVO: CommonPage? = null
  var result: List<V2VideoPreViewUrlEntity>? = null
}
