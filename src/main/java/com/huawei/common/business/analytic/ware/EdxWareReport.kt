/*
 * Builds a courseware navigation analytics event from a CourseComponent and sends it as JSON to
 * EdxAnalyticsService. goToPosition and trackPageClose pass a fixed event type to
 * trackCourseWareEvent. That method works out the page id, item id and position from where the
 * component sits in the course tree. It then fills an EdxCourseContext, sets referer and page to a
 * courseware URL, serialises the event and logs it. The toc_level value comes from tocLevel, which
 * reads CommonRouter.isVerticalLevel at the moment the event is built.
 */
package com.huawei.common.business.analytic.ware

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.index
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.business.analytic.EdxAnalyticsService
import com.huawei.common.business.analytic.model.EdxCourseBaseEvent
import com.huawei.common.business.analytic.model.EdxCourseContext
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.toJsonString

object EdxWareReport {

    @JvmStatic
    fun goToPosition(component: CourseComponent?, lastVerticalId: String?) {
        trackCourseWareEvent(component, lastVerticalId, "goto_position")
    }

    @JvmStatic
    fun trackPageClose(component: CourseComponent?) {
        trackCourseWareEvent(component, null, "page_close")
    }

    @JvmStatic
    fun trackCourseWareEvent(component: CourseComponent?, lastVerticalId: String?, type: String) {
        // A null component sends no event.
        component?.let {
            val edxEvent = EdxCourseBaseEvent(type)
            // 课程 id
            val edxCourseContext = EdxCourseContext(it.courseId)

            var pageId: String? = null
            var itemId: String? = null
            var index = -1
            var parent: CourseComponent? = null

            // A container that is not vertical leaves pageId and itemId null, index -1 and parent
            // null, and the event is still sent with those values.
            if (it.isContainer) {
                if (it.isVertical) {
                    // 顺序，第一个 block
                    parent = it
                    pageId = parent.blockId
                    // If the vertical has no leaf children, or getChildLeafs returns null, itemId
                    // stays null.
                    val itemComponent = parent.getChildLeafs()?.firstOrNull()
                    itemId = itemComponent?.blockId
                    index = parent.index
                }
            } else {
                // 非容器类型的小节 type，默认获取最小的树 id
                parent = it.parent
                itemId = it.blockId
                parent?.let { p ->
                    // 点击的元素在 tree 的直接 父 id
                    pageId = p.blockId
                    index = p.index
                }
            }

            // With lastVerticalId, the source is looked up from the tree root, and a miss leaves
            // both source fields unset. Without it, the source equals the destination page.
            if (lastVerticalId != null) {
                val src = it.root.findByBlockId(lastVerticalId)
                src?.let { s ->
                    edxCourseContext.src_block_id = s.blockId
                    edxCourseContext.src_position = s.index
                }
            } else {
                edxCourseContext.src_block_id = pageId
                edxCourseContext.src_position = index
            }

            edxCourseContext.apply {
                dst_block_id = pageId// item 的 直接 parent_id
                block_id = pageId
                item_id = itemId
                dst_position = index
                // position is one-based, so index 2 gives dst_position 2 and position 3, and the
                // default index -1 gives position 0.
                position = index + 1
                toc_level = tocLevel
            }

            edxEvent.apply {
                event = null
                context = edxCourseContext
                // The URL uses the ids of the parent's parent and grandparent, and any missing
                // level passes null.
                referer = EdxAnalytics.getCoursewareUrl(it.courseId,parent?.parent?.blockId,parent?.parent?.parent?.blockId)
                page = referer
            }

            val json = edxEvent.toJsonString()

            EdxAnalyticsService.log(json)
        }
    }

    /**
     * Recomputed on every read, so each event reflects the router's current setting.
     */
    private val tocLevel: String
        get() = if (CommonRouter.isVerticalLevel) "vertical" else "xblock"
}
