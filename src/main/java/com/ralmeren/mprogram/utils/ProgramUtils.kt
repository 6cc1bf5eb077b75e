/*
 * Implements ResetServices for this module: reset delegates to the shared ProgramApi instance, and
 * init does nothing.
 */
package com.ralmeren.mprogram.utils

import android.content.Context

import com.ralmeren.constants.service.ResetServices
import com.ralmeren.mprogram.api.ProgramApi

class ProgramUtils:ResetServices {
    override fun reset() {
        ProgramApi.instance.reset()
    }

    override fun init(context: Context?) {
        
    }

}
