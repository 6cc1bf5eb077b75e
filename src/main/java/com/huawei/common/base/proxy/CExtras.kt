/*
 * Intent extra keys; CRouter puts the dashboard tab index under EDX_COURSE_DETAIL_TAB.
 */
package com.huawei.common.base.proxy

object CExtras {
    const val EDX_COURSE_DETAIL_TAB = "EDX_COURSE_DETAIL_TAB"
    const val EXTRA_BLOCK_ID: String = "block_id"
    const val NOTE_TYPE_VIDEO = "note_type_video"
}
