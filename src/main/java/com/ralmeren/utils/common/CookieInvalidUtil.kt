package com.ralmeren.utils.common

/**
 * Both checks return false for every error, so no error is ever reported as an invalid login.
 */
class CookieInvalidUtil {

    companion object {

        fun checkCommonLoginInvalid(error: Throwable): Boolean {
            return false
        }

        fun checkForbidenLoginInvalid(error: Throwable): Boolean {
            return false
        }
    }
}
