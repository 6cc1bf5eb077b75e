/*
 * Hooks the exam API into the reset-service mechanism: reset forwards to the ExamApi singleton,
 * and init does nothing.
 */
package com.ralmeren.mexam.utils

import android.content.Context
import com.ralmeren.constants.service.ResetServices
import com.ralmeren.mexam.api.ExamApi

class ExamUtils: ResetServices {

    override fun reset() {
        ExamApi.getInstance().reset()
    }

    override fun init(context: Context) {

    }

}
