/*
 * Five nullable fields, all starting null, with show_price and bulk_sku keys mapped onto camelCase
 * properties.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName

class Mode {

    var currency: String? = null

    var price: Number? = null

    var expires: String? = null

    @SerializedName("show_price")
    var showPrice: Number? = null

    @SerializedName("bulk_sku")
    var bulkSku: String? = null
}
