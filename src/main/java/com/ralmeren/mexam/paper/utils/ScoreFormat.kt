/*
 * Formats scores for display. Null or empty becomes 0, a trailing .0 is dropped, and any other
 * fraction is cut to one decimal, not rounded.
 */
package com.ralmeren.mexam.paper.utils

import com.huawei.common.utils.EmptyHelper

object  ScoreFormat {

    fun formatString(score: String?): String {
        if (score == null) return "0"
        if (EmptyHelper.isEmptyOrNull(score)) {
            return "0"
        }
        // For example, "85.0" gives "85", "85.56" gives "85.5", and "85" stays as it is.
        if (score.endsWith(".0")) {
            return score.substring(0, score.lastIndexOf(".0"))
        }
        return if (score.contains(".")) {
            score.substring(0, score.indexOf(".") + 2)
        } else score
    }

    fun formatNumber(score: Int?): String {
        return formatString(score?.toString())
    }
    fun formatNumber(score: Number?): String {
        return formatString(score?.toString())
    }
}
