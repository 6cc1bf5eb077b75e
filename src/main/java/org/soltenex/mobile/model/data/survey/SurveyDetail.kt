package org.soltenex.mobile.model.data.survey

import java.io.Serializable

/**
 * A survey with its questions, as the schedule survey and inside an answer record.
 */
class SurveyDetail : Serializable {
    var uuid: String? = null
    var name: String? = null
    var questions: List<SurveySubject>? = null
}
