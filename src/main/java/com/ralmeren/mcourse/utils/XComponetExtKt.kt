/*
 * Derives three presentation values for a course component: a list icon, a non-empty display name
 * and a type label resource. Each getter checks for a video-type block carrying VideoData first,
 * then PDF or HTML, then falls through to a when on the block type, but the three differ in which
 * types they handle and in their fallbacks. getText resolves string ids through the
 * BaseApplication instance.
 */
@file:JvmName("XComponetExtKt")

package com.ralmeren.mcourse.utils

import androidx.annotation.StringRes
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.video_block_set
import com.ralmeren.base.BaseApplication
import com.ralmeren.mcourse.R

/**
 * Containers get the directory icon before any type is checked; POLL gets the generic file icon
 * here, though the label getters give it its own string.
 */
val CourseComponent.typeIconId: Int
    get() {

    return if(isContainer){
        R.drawable.icon_type_dir
    }else if(video_block_set.contains(type) && data is VideoData){
        R.drawable.s_icon_movie
    }else if (type == BlockType.POLL ||
        type == BlockType.PDF ||
        type == BlockType.HTML){
        R.drawable.s_icon_file
    }else when(type){
        BlockType.PROBLEM-> R.drawable.s_icon_html
        BlockType.DISCUSSION-> R.drawable.s_icon_discussion
        BlockType.EDX_SGA -> R.drawable.s_icon_sga
        BlockType.SATISFACTION_SURVEY-> R.drawable.s_icon_satisfaction_survey
        BlockType.OPENASSESSMENT -> R.drawable.s_icon_peer_response
        BlockType.EXAM,BlockType.TIME_EXAM ->R.drawable.s_icon_exam
        else -> R.drawable.s_icon_file
    }
}

val CourseComponent.noEmptyName: String
    get() {
    return displayName.run {
        // The display name is kept unless it is null, empty or only whitespace; e.g. "  " on a PDF
        // block gives the document string, and an unlisted type such as EXAM gives "".
        if (this.isNullOrEmpty() || this.trim() == "" )
            if(video_block_set.contains(type) && data is VideoData){
                getText(R.string.video)
            }else if (type == BlockType.PDF ||
                    type == BlockType.HTML){
                    getText(R.string.document)
                }else when(type){
                BlockType.DISCUSSION-> getText(R.string.discussion)
                BlockType.PROBLEM-> getText(R.string.test)
                BlockType.EDX_SGA -> getText(R.string.sga)
                BlockType.POLL  -> getText(R.string.poll)
                BlockType.OPENASSESSMENT ->getText(R.string.openassessment)
                BlockType.SATISFACTION_SURVEY ->getText(R.string.satification_survey)
                else ->""
            }
        else this
    } as String
}


fun getText(@StringRes resourceId:Int):String{
    return BaseApplication.getApplication().getString(resourceId)
}


@get:StringRes
val CourseComponent.typeResId: Int
    get() {
    // Unlike noEmptyName, EXAM and TIME_EXAM map to the exam label, and every unlisted type,
    // including a video block without VideoData, falls back to the video label.
    return if(video_block_set.contains(type) && data is VideoData){
        R.string.video
    }else if (type == BlockType.PDF ||
            type == BlockType.HTML){
            R.string.document
        }else when(type){
        BlockType.DISCUSSION-> R.string.discussion
        BlockType.PROBLEM-> R.string.test
        BlockType.EDX_SGA -> R.string.sga
        BlockType.POLL  -> R.string.poll
        BlockType.OPENASSESSMENT ->R.string.openassessment
        BlockType.SATISFACTION_SURVEY ->R.string.satification_survey
        BlockType.EXAM -> R.string.exam
        BlockType.TIME_EXAM -> R.string.exam
        else ->R.string.video//hack
    }
}
