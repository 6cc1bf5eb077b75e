/*
 * Gives one lazily created, process-wide H5RequestHandler and a TAG that the JS helpers log with.
 */
package com.ralmeren.mcourse.views.common.h5

class H5RequestHandler {

    companion object {

        val TAG: String = H5RequestHandler::class.java.simpleName

        @Volatile
        private var handler: H5RequestHandler? = null

        /**
         * Double-checked locking: the volatile field lets the unlocked check see a fully built
         * instance, and the locked recheck stops two threads from each creating one.
         */
        fun getInstance(): H5RequestHandler {
            if (handler == null) {
                synchronized(H5RequestHandler::class.java) {
                    if (handler == null) {
                        handler = H5RequestHandler()
                    }
                }
            }
            return handler as H5RequestHandler
        }
    }
}
