/*
 * Helper extensions over the CourseComponent tree. Block-type sets classify leaves, and recursive
 * walks append matching leaves to a list the caller supplies. A pruning walk removes unwanted
 * nodes in place, and getVideoComponent runs it on the result of CloneUtils.clone. getAudioList
 * gathers video leaves and turns each one into a media session queue item. Walks go depth first in
 * child order, so results keep course order.
 */
package com.huawei.common.base.model.course

import android.net.Uri
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.os.bundleOf
import com.huawei.common.utils.CloneUtils
import com.huawei.common.utils.CommonUtils
import java.io.Serializable
import java.util.ArrayList
import java.util.EnumSet

/**
 * ## Component extension toolbox
 */

val video_block_set = EnumSet.of(
    BlockType.FLOWPLAYER, BlockType.VIDEOJS,
    BlockType.LIVE_PLAYBACK_EDIT
)

/**
 * Read by xDownloadList; unlike video_block_set it includes PDF and leaves out LIVE_PLAYBACK_EDIT.
 */
val x_download_block_set = EnumSet.of(
    BlockType.FLOWPLAYER, BlockType.VIDEOJS,
    BlockType.PDF
)

val micro_block_set = EnumSet.of(
    BlockType.FLOWPLAYER, BlockType.VIDEOJS,
    BlockType.PDF, BlockType.HTML, BlockType.PROBLEM

)

val case_block_set = EnumSet.of(
    BlockType.CASE_VIEW, BlockType.CASE_WRITE
)

/**
 * 复制组件，只保留非音频的视频叶子
 */
fun CourseComponent.getVideoComponent(): CourseComponent? =
    (CloneUtils.clone(this as Serializable) as CourseComponent?)?.apply {
        // A leaf is kept only when its type is in video_block_set, its data is VideoData and its
        // playMode is not "audio". Every other leaf is removed, and so are the containers that
        // removal empties. apply drops the root's own result, so an emptied root is still
        // returned.
        this.filter { courseComponent ->
            //删除非视频类型，以及playMode为audio的视频
            !(video_block_set.contains(courseComponent.type) && courseComponent.data is VideoData && !((courseComponent.data is VideoData) && (courseComponent.data as VideoData).playMode == "audio"))
        }
    }

/**
 * 按条件删除指定元素
 * @return 如果需要删除就返回true
 */
fun CourseComponent.filter(matcher: Filter<CourseComponent>): Boolean {
    if (isContainer) {
        // A container with null or no children asks its parent to remove it, which is how emptied
        // branches disappear.
        if (children.isNullOrEmpty()) return true
        children.forEach {
            if (it.filter(matcher)) {
                // After removing a child the loop stops and the whole check restarts on this node,
                // so iteration never continues over the list it just changed. Example: with two
                // leaves that both match, the steps are remove, restart, remove, restart, then an
                // empty list, so this container returns true.
                children.remove(it)
                return this.filter(matcher)
            }
        }
        return false
    } else {
        return matcher.apply(this)
    }
}

val CourseComponent.downloadList: MutableList<CourseComponent>
    get() {
        val downloadList = mutableListOf<CourseComponent>()
        this.fetchAllMatchedLeafComponents(downloadList) {
            // Same test as isVideo, so audio-mode videos are included here, unlike in
            // getVideoComponent.
            video_block_set.contains(it.type) && it.data is VideoData
        }
        return downloadList
    }

val CourseComponent.xDownloadList: MutableList<CourseComponent>
    get() {
        val downloadList = mutableListOf<CourseComponent>()
        this.fetchAllLeafComponents(downloadList, x_download_block_set)
        return downloadList
    }

/**
 * -1 when there is no parent, the parent's children list is null, or this node is not found in it.
 */
fun CourseComponent.getIndex() = parent?.children?.indexOf(this) ?: -1

val CourseComponent.index: Int
    /**
     * Renamed because this getter would otherwise compile to the same JVM signature as getIndex().
     */
    @JvmName("indexProperty") get() = getIndex()


/**
 * ## 提取所有[BlockType.VERTICAL]定义的CourseComponent节点
 *
 * @param units 存放提取结果的集合
 */
fun CourseComponent.fetchAllUnitComponents(units: MutableList<CourseComponent>) {
    // A VERTICAL container is collected whole and its descendants are not walked.
    if (isContainer && type == BlockType.VERTICAL) {
        units.add(this)
    } else {
        children.forEach {
            it.fetchAllUnitComponents(units)
        }
    }
}

fun CourseComponent.fetchAllTypeLeafComponents(leaves: MutableList<CourseComponent>) {
    // Collects every leaf with no type check.
    if (!isContainer) {
        leaves.add(this)
    } else {
        children.forEach {
            it.fetchAllTypeLeafComponents(leaves)
        }
    }
}

fun CourseComponent.fetchAllMatchedLeafComponents(leaves: MutableList<CourseComponent>, matcher: Filter<CourseComponent>) {
    if (!isContainer) {
        // Containers are never passed to the matcher; null child lists are skipped.
        if (matcher.apply(this)) leaves.add(this)
    } else {
        children?.forEach {
            it.fetchAllMatchedLeafComponents(leaves, matcher)
        }
    }
}

/**
 * 课程和章节只沿第一个子节点向下提取叶子组件
 */
fun CourseComponent.fetchMicroComponent(leaves: MutableList<CourseComponent>) {
    // Course and chapter containers follow only their first child, while other containers walk all
    // children. Example: a course yields the leaves under the first child of its first chapter; an
    // empty course or chapter adds nothing.
    if (!isContainer) leaves.add(this)
    else if (this.type == BlockType.COURSE && children != null && children.isNotEmpty()) this.children[0].fetchMicroComponent(leaves)
    else if (isChapter && children != null && children.isNotEmpty()) this.children[0].fetchMicroComponent(leaves)
    else children?.forEach {
        it.fetchMicroComponent(leaves)
    }
}

//----------------------------------------------------------------------------------------------
/* 组件类型判断 */
//----------------------------------------------------------------------------------------------
fun CourseComponent.isPdf() = type == BlockType.PDF
fun CourseComponent.isHtml() = type == BlockType.HTML
fun CourseComponent.isVideo() = video_block_set.contains(type) && data is VideoData
fun CourseComponent.isDiscussion() = type == BlockType.DISCUSSION
fun CourseComponent.isExam() = type == BlockType.EXAM
fun CourseComponent.isTimeExamType() = type == BlockType.TIME_EXAM
fun CourseComponent.isPoll() = type == BlockType.POLL
fun CourseComponent.isSga() = type == BlockType.EDX_SGA
/**
 * Checks only playMode, not the block type.
 */
fun CourseComponent.isAudio() = data is VideoData && (data as VideoData).playMode == "audio"
fun CourseComponent.isProblem() = type == BlockType.PROBLEM
fun CourseComponent.isSatisfactionSurvey() = type == BlockType.SATISFACTION_SURVEY
fun CourseComponent.isOpenAssessment() = type == BlockType.OPENASSESSMENT
fun CourseComponent.isSurvey() = type == BlockType.SURVEY
fun CourseComponent.isStepBuilder() = type == BlockType.STEP_BUILDER
/**
 * True by block type alone or by LiveData data alone.
 */
fun CourseComponent.isLive() = type == BlockType.LIVE || data is LiveData
fun CourseComponent.isLivePlayback() = type == BlockType.LIVE_PLAYBACK_EDIT
fun CourseComponent.isWordCloud() = type == BlockType.WORD_CLOUD
fun CourseComponent.isTEST() = type == BlockType.TEST
fun CourseComponent.isHtmlZip() = type == BlockType.HTMLZIP
fun CourseComponent.isCaseView() = type == BlockType.CASE_VIEW
fun CourseComponent.isCaseWrite() = type == BlockType.CASE_WRITE

fun CourseComponent.toBlockModel() = BlockModel(this)

fun CourseComponent.toQueueItem(index: Int): MediaSessionCompat.QueueItem? {
    (this.data as? VideoData)?.let { videoData ->
        videoData.audioUrl.takeUnless {
            // A null or empty audioUrl skips the block, so the function returns null; data that is
            // not VideoData also gives null.
            it.isNullOrEmpty()
        }?.apply {
            // Inside apply, this is the URL string, so the component's fields are reached through
            // this@toQueueItem.
            val bundle = bundleOf(
                MediaMetadataCompat.METADATA_KEY_DURATION to videoData.audioDuration,
                MediaMetadataCompat.METADATA_KEY_DATE to this@toQueueItem.start
            )
            val description = MediaDescriptionCompat.Builder()
                .setMediaUri(Uri.parse(videoData.audioUrl))
                .setTitle(this@toQueueItem.displayName)
                .setMediaId(CommonUtils.getAudioSectionId(this@toQueueItem.blockId))
                .setExtras(bundle)
                .build()
            // Non-local return from the inline apply lambda, ending the function with the item.
            return MediaSessionCompat.QueueItem(description, index.toLong())
        }
    }
    return null
}

val CourseComponent.audioList: MutableList<MediaSessionCompat.QueueItem>
    /**
     * Named apart from getAudioList() for the same JVM signature clash as index.
     */
    @JvmName("audioListProperty") get() = getAudioList()

fun CourseComponent.getAudioList(): MutableList<MediaSessionCompat.QueueItem> {
    val list = ArrayList<MediaSessionCompat.QueueItem>()
    val videos = ArrayList<CourseComponent>()
    this.fetchAllMatchedLeafComponents(videos, CourseComponent::isVideo)

    if (videos.isNotEmpty()) {
        var index = 0
        // transform
        for (video in videos) {
            val item = video.toQueueItem(index)
            item?.let {
                list.add(it)
                // index only advances for built items, so queue ids stay contiguous: videos A with
                // audio, B without and C with audio give ids 0 and 1.
                index++
            }
        }
    }
    return list
}

/**
 * 获取非空的Sequential列表
 */
fun CourseComponent.getNotEmptySequentialList(filterVideo : Boolean = true): List<CourseComponent> {
    // Rows are the containers two levels below this node, gathered in order.
    return mutableListOf<CourseComponent>().let { rows ->
        this.childContainers?.let { childContainers ->
            //一层
            if (childContainers.isNotEmpty()) {
                childContainers.forEach { columns ->
                    //二层
                    rows.addAll(columns.childContainers)
                }
            }
        }

        if(!filterVideo){
            // Without filtering, every row is returned, empty ones included.
            return rows
        }

        // Narrower than video_block_set, since LIVE_PLAYBACK_EDIT does not count here.
        val videoTypeSet = EnumSet.of(BlockType.VIDEOJS, BlockType.FLOWPLAYER)
        rows.filter {
            //三层
            it.children?.let { children ->
                if (children.isNotEmpty()) {
                    //四层
                    val subChildren = it.children[0].children
                    // Only the row's first child is inspected; the row is kept when any of that
                    // child's children is a VIDEOJS or FLOWPLAYER block.
                    if (subChildren != null && subChildren.isNotEmpty() && subChildren.any { videoTypeSet.contains(it.type) }) {
                        true
                    } else {
                        false
                    }
                } else false
            } ?: false
        }
    }
}

//----------------------------------------------------------------------------------------------
/* Plain-call forms of the walks above, with the component as the first argument */
//----------------------------------------------------------------------------------------------
@JvmName("fetchAllMatchedLeafComponentsOf")
fun fetchAllMatchedLeafComponents(component: CourseComponent, leaves: MutableList<CourseComponent>, matcher: Filter<CourseComponent>) =
    component.fetchAllMatchedLeafComponents(leaves, matcher)

/**
 * Needed because each extension compiles to a static method taking the component first, the same
 * signature as its plain form here.
 */
@JvmName("fetchAllTypeLeafComponentsOf")
fun fetchAllTypeLeafComponents(component: CourseComponent, leaves: MutableList<CourseComponent>) =
    component.fetchAllTypeLeafComponents(leaves)

/**
 * Exposed to Java as indexOf for the same reason.
 */
@JvmName("indexOf")
fun getIndex(component: CourseComponent) = component.getIndex()
