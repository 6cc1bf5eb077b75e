/*
 * Keeps in-memory LRU caches keyed by course id: parsed course trees, their audio queue items and
 * course base info. structureCourseOutline takes a parsed structure model or JSON, normalises it
 * and prunes empty containers. It then stores the tree and derives the audio list from it.
 * Component and media lookups search the cached tree. Null or empty course ids are ignored on
 * writes and give null on reads.
 */
package com.huawei.common.base.proxy

import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import androidx.collection.LruCache
import com.huawei.common.base.model.course.CourseBaseInfo
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.CourseStructureV1Model
import com.huawei.common.base.model.course.Filter
import com.huawei.common.base.model.course.audioList
import com.huawei.common.base.model.course.filter
import com.huawei.common.utils.CommonUtils

/**
 * 课程数据缓存
 */
object CEdxCourseCache {

  private const val NO_OF_COURSES_TO_CACHE = 15
  /**
   * LruCache counts entries by default, so each cache holds 15 courses and evicts the least
   * recently used one when a sixteenth is added.
   */
  private val sCourseComponentCache = LruCache<String, CourseComponent>(NO_OF_COURSES_TO_CACHE)
  private val sCourseAudioListCache = LruCache<String, List<MediaSessionCompat.QueueItem>>(NO_OF_COURSES_TO_CACHE)
  private val sCourseBaseInfoCache = LruCache<String, CourseBaseInfo>(NO_OF_COURSES_TO_CACHE)

  fun clearAllAppLevelCache() {
    sCourseComponentCache.evictAll()
    sCourseAudioListCache.evictAll()
    sCourseBaseInfoCache.evictAll()
  }

  fun getCourseBaseInfo(courseId: String?): CourseBaseInfo? {
    return if (courseId.isNullOrEmpty()) {
      null
    } else {
      sCourseBaseInfoCache.get(courseId!!)
    }
  }

  fun cacheCourseBaseInfo(courseId: String?, info: CourseBaseInfo) {
    if (courseId.isNullOrEmpty()) {
      return
    }
    sCourseBaseInfoCache.put(courseId!!, info)
  }

  fun structureAudioList(courseId: String?, courseComponent: CourseComponent?) {
    if (courseId.isNullOrEmpty()) {
      return
    }
    // A null component stores an empty list, so a later lookup returns an empty list rather than
    // null.
    val audioList = courseComponent?.audioList ?: ArrayList()
    sCourseAudioListCache.put(courseId!!, audioList)
  }

  fun getCourseAudioListByCourseId(courseId: String?): List<MediaSessionCompat.QueueItem>? {
    return if (courseId.isNullOrEmpty()) {
      null
    } else {
      sCourseAudioListCache.get(courseId!!)
    }
  }

  /**
   * Unlike the other writers, this takes a non-null id and does not check for an empty string.
   */
  fun addCourseDataInAppLevelCache(courseId: String, courseComponent: CourseComponent) {
    sCourseComponentCache.put(courseId, courseComponent)
  }

  fun getCourseDataFromAppLevelCache(courseId: String?): CourseComponent? {
    if (courseId.isNullOrEmpty()) {
      return null
    }
    return sCourseComponentCache.get(courseId!!)
  }

  fun getComponentByIdFromAppLevelCache(courseId: String?, componentId: String?): CourseComponent? {
    val course = getCourseDataFromAppLevelCache(courseId) ?: return null
    // Matches on component id. TextUtils.equals treats two nulls as equal, so a null componentId
    // matches a component whose id is null. A course that is not cached gives null.
    return course.find(Filter { component -> component != null && TextUtils.equals(componentId, component.id) })
  }


  fun structureCourseOutline(courseId: String?, model: CourseStructureV1Model?) {
    if (courseId.isNullOrEmpty() || model == null) {
      return
    }
    // If normalisation yields null, nothing is cached and any earlier entry for this course stays.
    val component = CourseComponent.normalizeCourseStructure(model, courseId)
    if (component != null) {
      // 过滤掉empty 结构如下，可能文档型课程如此
      /**
       * "type": "vertical",
       * "id": "0456b8b4e3d041ca835dd52f3c863bdf",
       * "children": [],
       * "display_name": "Toggle Section (Clone)"
       */
      component.filter(Filter { node ->
        node.isContainer && node.children.isNullOrEmpty()
      })

      // The tree is cached after pruning and before the audio list is built, so the audio list
      // comes from the pruned tree.
      addCourseDataInAppLevelCache(courseId, component)
      structureAudioList(courseId, component)
    }
  }

  fun structureCourseOutline(courseId: String?, jsonResult: String?) {
    if (courseId.isNullOrEmpty()) {
      return
    }
    // A null model from parsing makes the other overload return without touching the caches.
    structureCourseOutline(courseId, CourseStructureV1Model.parseJson(jsonResult))
  }

  fun saveCourseAudioList(courseId:String?, audios: List<MediaSessionCompat.QueueItem>?) {
    if (courseId.isNullOrEmpty()) {
      return
    }
    // A null list leaves any existing audio entry unchanged instead of removing it.
    if (audios != null) {
      sCourseAudioListCache.put(courseId, audios)
    }
  }

  fun getMediaBlock(courseId: String?, mediaId: String?): CourseComponent? {
    if (courseId.isNullOrEmpty() || mediaId.isNullOrEmpty()) {
      return null
    }
    val courseData = getCourseDataFromAppLevelCache(courseId)
    // The media id is turned into a block id before the tree search; a course missing from the
    // cache gives null.
    val blockId = CommonUtils.getBlockIdFromMediaId(mediaId)
    return courseData?.findByBlockId(blockId)
  }

}
