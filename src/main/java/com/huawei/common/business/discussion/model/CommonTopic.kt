package com.huawei.common.business.discussion.model

import java.io.Serializable

/**
 * 话题筛选列表的一项：id 为话题 id，queryId 为查询时用的 id 串（含其子话题）
 */
class CommonTopic : Serializable {
    var id: String? = null
    var queryId: String? = null
    var title: String? = null
    var children: List<CommonTopic>? = null
}
