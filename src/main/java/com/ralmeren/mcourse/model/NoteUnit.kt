/*
 * Holds a nullable display name for the unit a note belongs to.
 */
package com.ralmeren.mcourse.model

data class NoteUnit(
        val displayName: String?
)
