/*
 * Holds mobile and pc addresses for an HTML block. Equality looks only at mobile, and an instance
 * with a null mobile equals nothing, not even itself.
 */
package com.huawei.common.base.model.course

/**
 * html数据blockData
 **/
class HtmlZipData : BlockData() {
  var mobile: String? = null
  var pc: String? = null

  override fun equals(other: Any?): Boolean {
    if (other == null) {
      return false
    }
    if (other !is HtmlZipData) {
      return false
    }
    val url = mobile
    return if (url != null) {
      val otherUrl = other.mobile
      url == otherUrl
    } else {
      false
    }
  }
}
