/*
 * Turns discussion topic data into a tree of CommonTopic entries. Each node's queryId is a
 * comma-joined list of its own id and all its descendants' ids, so one query covers a whole
 * branch. Titles follow the UI language and fall back to the Chinese name. Each node's children
 * begin with an extra "all" entry that reuses the branch's ids, and the top-level list begins with
 * an ALL_TOPICS entry that joins every branch.
 */
package com.huawei.common.business.discussion.model

import com.huawei.common.utils.other.Language

/**
 * 获取 Topic 名称
 * */
val SubportalDiscussionTopic.DiscussionTopic.topicName: String?
    get() {
        // The elvis applies to whichever branch ran, so an English UI with no English name still
        // shows the Chinese one.
        return if (Language.isZHLanguage()) {
            value?.topicNameZh
        } else {
            value?.topicNameEn
        } ?: value?.topicNameZh
    }

/**
 * 获取 Topic Id
 */
val SubportalDiscussionTopic.DiscussionTopic.topicId: String?
    get() {
        return value?.topicId
    }

/**
 * 转成 CommonTopic
 * */
fun SubportalDiscussionTopic.DiscussionTopic.toCommon(all: String): CommonTopic {

    val result = StringBuilder()

    result.append(value?.topicId)
    result.append(",")

    val list = ArrayList<CommonTopic>()
    // This recursion flattens the ids. For example, subtopic "b" with child "c" returns queryId
    // "b,c", so parent "a" with subtopics b and d ends up with "a,b,c,d".
    value?.subTopics?.forEach {
        val sub = it.toCommon(all)
        result.append(sub.queryId)
        result.append(",")

        list.add(sub)
    }
    // The own-id append and its comma always run, so the builder is never empty when the trailing
    // comma is removed.
    result.deleteCharAt(result.lastIndex)
    val ids = result.toString()


    val allTopic = CommonTopic()
    allTopic.id = ids
    allTopic.queryId = ids
    allTopic.title = all
    list.add(0, allTopic)

    return CommonTopic().apply {
        id = value?.topicId
        queryId = ids
        title = if (Language.isZHLanguage()) {
            value?.topicNameZh
        } else {
            value?.topicNameEn
        } ?: value?.topicNameZh
        children = list
    }
}


/**
 * 转成 CommonTopic 列表
 * */
fun SubportalDiscussionTopic.toCommonList(all: String) : List<CommonTopic> {
    val list = ArrayList<CommonTopic>()
    discussionTopics?.forEach {
        list.add(it.toCommon(all))
    }
    val result = StringBuilder()
    list.forEach {
        result.append(it.queryId)
        result.append(",")
    }
    // This guard is needed because discussionTopics may be null or empty, which leaves ids as an
    // empty string.
    if (result.isNotEmpty()) {
        result.deleteCharAt(result.lastIndex)
    }
    val ids = result.toString()

    val allTopic = CommonTopic()
    allTopic.id = "ALL_TOPICS"
    allTopic.queryId = ids
    allTopic.title = all
    allTopic.children = arrayListOf(CommonTopic().apply {
        id = ids
        queryId = ids
        title = all
    })
    list.add(0, allTopic)
    return list
}
