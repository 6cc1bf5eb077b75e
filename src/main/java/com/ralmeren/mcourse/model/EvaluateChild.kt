/*
 * One reply under an evaluation response, naming receiver and replier by nickname and uuid.
 */
package com.ralmeren.mcourse.model

import com.ralmeren.utils.common.UrlUtil

data class EvaluateChild(
    val receiveNickName: String?,
    val replyNickName: String?,
    val receiveUuid: String?,
    val replyUuid: String?,
    val created: String?,
    val replyEvaluationContent: String?,
    val replyIsStaff: Boolean
) {
    /**
     * Each read passes the stored value through UrlUtil.appendImageUrlHost.
     */
    val replyProfileImage= ""
        get() = UrlUtil.appendImageUrlHost(field)
}
