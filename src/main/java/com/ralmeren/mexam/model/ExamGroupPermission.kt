/*
 * Holds optional details text and a code, either of which may be null.
 */
package com.ralmeren.mexam.model

data class ExamGroupPermission constructor(

    var details: String?,

    var code: String?
)
