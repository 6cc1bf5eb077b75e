/*
 * Serializable request parameters naming which paper to fetch: the exam and its result record, how
 * the paper is composed, an answer sequence, a related item, and two integer kinds, examType and
 * testType.
 */
package com.ralmeren.mexam.model

import java.io.Serializable

/*
* 试卷请求对象
* */
data class PapersRequestParam(
    /*
    * 考试id
    * */
    var examinationId: String?,
    /*
    * 考试名称
    * */
    var examinationName: String?,
    /*
    * 组成方式
    * */
    var composeType: String?,
    /*
    * 考试记录
    * */
    var examResultId: String?,

    var answerSequence: String?,
    /*
    * 相关id
    * */
    var relateId: String?,
    /*
    * 相关名称
    * */
    var relateName: String?,
    /*
    * 考试类型
    * */
    var examType: Int,
    /*
    * 卷子类型
    * */
    var testType: Int
) : Serializable {
    /**
     * The paper and test constants share the values 1 and 2, so each one means something only for
     * the field it is compared with.
     */
    companion object {
        /*
        * 卷子为考试类型
        * */
        const val TYPE_PAPER_EXAM = 1

        /*
        * 考试类型为考试
        * */
        const val TYPE_TEST_EXAM = 1

        /*
        * 卷子为测验类型
        * */
        const val TYPE_PAPER_TEST = 2

        /*
        * 考试类型为测验
        * */
        const val TYPE_TEST_COURSE = 2
    }
}
