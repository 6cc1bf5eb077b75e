/*
 * Registers the course module with the shared reset service: reset forwards to the CourseAPI
 * singleton, while init ignores its context.
 */
package com.ralmeren.mcourse.utils

import android.content.Context
import com.ralmeren.constants.service.ResetServices
import com.ralmeren.mcourse.api.CourseAPI

class CourseUtils : ResetServices {
    override fun reset() {
        CourseAPI.getInstance().reset()
    }

    override fun init(context: Context) {
    }
}
