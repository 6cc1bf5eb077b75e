/*
 * Holds the service path segments that go after the gateway base URL. gateWayPath and
 * catalogServicePath are getters, so each read checks CAppProxy.environment.isUat again and picks
 * the beta segment while that flag is true.
 */
package com.huawei.common.base.proxy

object CEnvPath {
    const val SERVICE_PATH_MAG = "mcloud/mag/"

    val gateWayPath: String
        get() = if (CAppProxy.environment.isUat) "ProxyForText/edxgateway_beta/" else "ProxyForText/edxgateway/"
    val catalogServicePath: String
        get() = if (CAppProxy.environment.isUat) "ProxyForText/$SERVICE_CATALOG_BETA" else "ProxyForText/$SERVICE_CATALOG"

    const val SERVICE_ILEARNING: String = "ilearning"
    const val SERVICE_EDX: String = "edx"
    const val SERVICE_W3YELLOWPAGE: String = "w3labyellowpage/face/"
    const val SERVICE_IDOWNLOAD: String = "ilearning_download"
    private const val SERVICE_CATALOG: String = "catalog_prod"
    private const val SERVICE_CATALOG_BETA: String = "catalog_beta"
    const val SERVICE_GATWAY: String = "edxgateway"
    const val SERVICE_GATWAY_BETA: String = "edxgateway_beta"
}
