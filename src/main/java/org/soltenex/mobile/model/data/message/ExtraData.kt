/*
 * Groups optional, nullable string fields carried alongside a message as extra data.
 */
package org.soltenex.mobile.model.data.message

data class ExtraData(
    var courseId: String?,
    var evaluationUuid: String?,
    var threadId: String?,
    var parentId: String?,
    var levelType: String?,
    var orderNumber: String?
)
