package org.soltenex.mobile.model.data.message

/**
 * This interface only holds constants, so there is nothing to implement.
 */
interface MessageType {
    companion object {
        /**
         * STATUS_ values are read-state filters passed as strings; TYPE_ and DISCUSSION_ values
         * name message types.
         */
        const val STATUS_ALL = ""
        const val STATUS_UNREAD = "0"
        const val STATUS_HAVE_READ = "1"

        const val TYPE_SYSTEM = "systems"

        /**
         * order pay notice
         */
        const val TYPE_ORDER_PAYMENT = "payment"
        const val TYPE_ENROLLED = "enrolled"

        const val TYPE_CERTIFICATE = "certificate"

        const val TYPE_MESSAGE_RESPONSE = "message_response"

        const val DISCUSSION_COURSE_RESPONSE = "evaluation_response"
        const val TYPE_NOTICE = "notice"

        const val TYPE_COURSE_BEGIN = "course_begin"

        const val DISCUSSION_COURSE_MESSAGE_TYPE = "course_discussion_response"

        const val DISCUSSION_SUBPORTAL_MESSAGE_TYPE = "subplatform_discussion"
    }
}
