package com.ralmeren.mcourse.model

/**
 * One page of notes; next and results may each be null.
 */
data class NotePage(
        val count: Int,
        var next: String?,
        var results: List<NoteItem>?
)
