package com.huawei.common.business.discussion.model

/**
 * A topic as the drop-down filters show it. queryId holds the topic ids a choice asks for, comma
 * separated (the topic and all topics below it).
 */
class CommonTopic {
    var id: String? = null
    var queryId: String? = null
    var title: String? = null
    var children: List<CommonTopic>? = null
}
