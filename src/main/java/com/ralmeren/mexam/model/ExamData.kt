package com.ralmeren.mexam.model

/**
 * The exam part of the price reply (ExamResponse.examData).
 */
class ExamData {

    var price: Price? = null
}
