/*
 * Describes one serializable survey question, with its choices, type and an optional attached
 * answer. titleWithLanguage returns the Chinese or English title. When either title is empty, it
 * first fills both from text split on the separator.
 */
package org.soltenex.mobile.model.data.survey

import com.huawei.common.utils.other.Language
import java.io.Serializable

class SurveySubject : Serializable {
    // 问题的可选项
    var choices: List<String>? = null
    var created: String? = null
    var modified: String? = null
    // 问题
    var uuid: String? = null
    var text: String? = null
    var required = false
    var type: String? = null
    var order: Int? = null
    var with_comment = false
    var surveyAnswer: SurveyAnswer? = null
    // 英文问题,分隔符###
    var title_en: String = ""
    // 中文问题,分隔符###
    var title_zh: String = ""

    /**
     * Example: text "A###B" sets title_zh to A and title_en to B. Parts after a second separator
     * are ignored. Without a separator the titles stay as they were, so an empty one may be
     * returned.
     */
    fun titleWithLanguage(): String {
        return if (title_en.isNotEmpty() && title_zh.isNotEmpty()) {
            if (Language.isZHLanguage()) title_zh else title_en
        } else {
            val split = surveySplit(text)
            if (split != null) {
                title_en = split[1]
                title_zh = split[0]
            }
            if (Language.isZHLanguage()) title_zh else title_en
        }
    }

    companion object {
        // 分隔符
        private const val KEYWORD = "###"


        /**
         * Returns null for null, empty or separator-free input; otherwise the list has at least
         * two parts, so index 1 exists.
         */
        fun surveySplit(target: String?): List<String>? {
            return when {
                target.isNullOrEmpty() -> null
                target.contains(KEYWORD) -> target.split(KEYWORD)
                else -> null
            }
        }


        // 问题类型
        const val TEXT = "text"

        //单选
        const val RADIO = "radio"

        //多选
        const val MULTIPLE = "select-multiple"
    }
}
