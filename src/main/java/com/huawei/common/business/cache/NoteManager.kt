/*
 * Holds course notes data in memory behind a lazily created shared instance. Three LruCaches of 15
 * entries each store notes per block, the PDF note page per block, and note visibility per course.
 * Null or empty keys are ignored on writes. Reads fall back to 0 or false when an entry is missing
 * or has been evicted.
 */
package com.huawei.common.business.cache

import android.util.LruCache
import com.huawei.common.base.model.other.NoteItem
import kotlin.LazyThreadSafetyMode

class NoteManager {
    private var cachedBlockNotes: LruCache<String, List<NoteItem>>? =
        LruCache(NO_OF_NOTES_CACHE)

    private var cachedPdfNotePages: LruCache<String, Int>? =
        LruCache(NO_OF_NOTES_CACHE)

    private var cachedCourseNoteVisibility: LruCache<String, Boolean>? =
        LruCache(NO_OF_NOTES_CACHE)


    fun cacheBlockNotes(blockId: String?, blockNotes: List<NoteItem>?) {
        if (blockId.isNullOrEmpty()) return
        // A null list removes the block's entry rather than storing null, because LruCache rejects
        // null values.
        if (blockNotes == null) cachedBlockNotes?.remove(blockId) else cachedBlockNotes?.put(blockId, blockNotes)
    }

    fun getBlockNotesById(blockId: String): List<NoteItem>? {
        return cachedBlockNotes?.get(blockId)
    }

    fun cachePdfNotePages(blockId: String?, page: Int) {
        if (blockId.isNullOrEmpty()) return
        cachedPdfNotePages?.put(blockId, page)
    }

    fun getPdfNotePage(blockId: String): Int {
        // An unknown or evicted block reads as page 0.
        return cachedPdfNotePages?.get(blockId) ?: 0
    }

    fun cacheCourseNoteVisibility(courseId: String?, isEnable: Boolean) {
        if (courseId.isNullOrEmpty()) return
        cachedCourseNoteVisibility?.put(courseId, isEnable)
    }

    fun isCourseNoteEnable(courseId: String): Boolean {
        // An unknown course, or one evicted after 15 newer courses, reads as disabled.
        return cachedCourseNoteVisibility?.get(courseId) ?: false
    }

    companion object {
        private const val NO_OF_NOTES_CACHE = 15
        /**
         * SYNCHRONIZED lazy creates one instance even under concurrent first calls, and
         * getInstance exposes it to Java callers.
         */
        private val sharedInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NoteManager()
        }

        @JvmStatic
        fun getInstance(): NoteManager = sharedInstance
    }
}
