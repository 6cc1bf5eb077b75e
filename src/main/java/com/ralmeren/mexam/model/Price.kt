/*
 * Gson-mapped price for one resource, with its name and modes.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName

class Price {
    @SerializedName("resource_id")
    var resourceId: String? = null
    var name: String? = null

    var modes: List<Mode>? = null
}
