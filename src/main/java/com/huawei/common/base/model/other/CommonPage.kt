/*
 * Paging details from a list response: indexes and totals arrive as strings, while page counters
 * are integers that default to zero.
 */
package com.huawei.common.base.model.other

import java.io.Serializable

/**
 * @ClassName CommonPage
 * @Description 通用的分页
 */
class CommonPage : Serializable {

  var startIndex: String? = null
  var totalRows: String? = null
  var endIndex: String? = null

  var pageSize = 0
  var curPage = 0
  var totalPages = 0

  var resultMode: String? = null
}
