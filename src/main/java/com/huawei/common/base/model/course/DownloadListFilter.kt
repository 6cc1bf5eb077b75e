package com.huawei.common.base.model.course

/**
 * Matches the leaves that [downloadList] collects: blocks of [video_block_set] that carry
 * [VideoData].
 */
object DownloadListFilter : Filter<CourseComponent> {
    override fun apply(t: CourseComponent?): Boolean {
        return t != null && video_block_set.contains(t.type) && t.data is VideoData
    }
}
