/*
 * Holds four toggles for a search. defaultValue and clear both set all four to false.
 * hasOnlySwitch is true when at least one is on, so it is false after clear.
 */
package com.huawei.common.business.search.model

data class ConditionSwitch(
    var isPriceOnly: Boolean = false,
    var isCertificateOnly: Boolean = false,
    var isPublicOnly: Boolean = false,
    var isFeatureOnly: Boolean = false
) {
    companion object {
        fun defaultValue() = ConditionSwitch(false, false, false , false)
    }

    fun clear(){
        isPriceOnly = false
        isCertificateOnly = false
        isPublicOnly = false
        isFeatureOnly = false
    }

    fun hasOnlySwitch() = isPriceOnly || isCertificateOnly || isPublicOnly || isFeatureOnly
}
