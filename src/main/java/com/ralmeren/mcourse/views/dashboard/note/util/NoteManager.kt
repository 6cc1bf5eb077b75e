/*
 * Process-wide singleton holding three small LRU caches, each capped at 15 entries: note lists per
 * block, a PDF note page per block and a note-enabled flag per course. Every put method ignores
 * null or empty IDs.
 */
package com.ralmeren.mcourse.views.dashboard.note.util

import android.util.LruCache
import com.huawei.common.base.model.other.NoteItem

class NoteManager {

    companion object {
        private const val NO_OF_NOTES_CACHE = 15
        val instance: NoteManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NoteManager() }
    }

    private val cachedBlockNotes = LruCache<String, List<NoteItem>>(NO_OF_NOTES_CACHE)

    private val cachedPdfNotePages = LruCache<String, Int>(NO_OF_NOTES_CACHE)

    private val cachedCourseNoteVisibility = LruCache<String, Boolean>(NO_OF_NOTES_CACHE)

    fun cacheBlockNotes(blockId: String?,blockNotes : List<NoteItem>?) {
        if (blockId.isNullOrEmpty()){
            return
        }
        // Null notes evict the block's entry instead of storing null, which LruCache rejects.
        if (blockNotes == null) {
            cachedBlockNotes.remove(blockId)
        } else {
            cachedBlockNotes.put(blockId, blockNotes)
        }
    }

    fun getBlockNotesById(blockId: String) : List<NoteItem>? {
        return cachedBlockNotes.get(blockId)
    }

    fun cachePdfNotePages(blockId : String?,page : Int){
        if (blockId.isNullOrEmpty()){
            return
        }
        cachedPdfNotePages.put(blockId, page)
    }

    fun getPdfNotePage(blockId : String) : Int{
        // Unknown blocks, including ones evicted after 15 newer entries, fall back to page 0.
        cachedPdfNotePages[blockId]?.let {
            return it
        }
        return 0
    }

    fun cacheCourseNoteVisibility(courseId : String?,isEnable : Boolean){
        if (courseId.isNullOrEmpty()){
            return
        }
        cachedCourseNoteVisibility.put(courseId, isEnable)
    }

    fun isCourseNoteEnable(courseId: String) : Boolean{
        // A course that was never cached, or has been evicted, reads as disabled.
        cachedCourseNoteVisibility[courseId]?.let {
            return it
        }
        return false
    }
}
