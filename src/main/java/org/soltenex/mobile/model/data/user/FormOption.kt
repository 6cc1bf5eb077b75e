package org.soltenex.mobile.model.data.user

/**
 * One choice of a profile select field: key is what the server stores, value what the list shows.
 */
data class FormOption(
    val key: String?,
    val value: String
)
