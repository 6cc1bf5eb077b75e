/*
 * Nullable message type, status and count, grouped as one immutable value.
 */
package org.soltenex.mobile.view.business.personalcenter.message.model

data class MsgNumberBean(
    val type: String?,
    val status: String?,
    val number: Int?
)
