/*
 * Wraps a course block whose data must be HtmlZipData. The constructor casts both the data and the
 * parent, and throws if either has the wrong type.
 */
package com.huawei.common.base.model.course

class HtmlZipBlockModel(blockModel: BlockModel, parent: IBlock) : CourseComponent(blockModel, parent as CourseComponent) {
  private val zipData: HtmlZipData = blockModel.data as HtmlZipData
  override fun getData(): HtmlZipData = zipData
}
