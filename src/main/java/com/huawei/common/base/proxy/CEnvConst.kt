/*
 * Relative proxy paths, plus two URLs built from CAppProxy.environment and CEnvPath.
 */
package com.huawei.common.base.proxy

object CEnvConst {

  const val URL_IDOWNLOAD_STRING = "ProxyForText/ilearning_download"
  const val URL_IMAGE_W3YELLOWPAGE = "ProxyForImage/w3labyellowpage/face/" // 头像查询链接
  const val URL_GATEWAY_URL_STRING = "ProxyForText/edxgateway/"
  const val URL_LEARNING_STRING = "ProxyForText/ilearning"
  const val URL_RELATIVE_EDX_STRING = "ProxyForText/edx"

  /**
   * Evaluated when CEnvConst is first initialised, so CAppProxy.setUp must have run by then. The
   * const values above are inlined and do not trigger initialisation.
   */
  val MAG_BASE_URL: String = CAppProxy.environment.hostUrl + "mcloud/mag/"
  val URL_CATALOG_STRING: String = CEnvPath.catalogServicePath
}
