/*
 * Holds the integer item-type codes that the list entry classes below return from getItemType.
 */
package com.ralmeren.mcourse.views.introduce.model

class AssessType {
    companion object {
        const val TYPE_EVALUATION = 0
        const val TYPE_RESPONSE_PARENT = 2
        const val TYPE_RESPONSE_CHILD = 3
    }
}
