/*
 * Wraps a course block whose data must be a CaseViewData, casting it once at construction so
 * getData returns it already typed.
 */
package com.huawei.common.base.model.course

class CaseViewBlockModel(blockModel: BlockModel, parent: IBlock) :
    CourseComponent(blockModel, parent as CourseComponent) {
    private val caseData: CaseViewData
    override fun getData(): CaseViewData = caseData
    init {
        // Null data throws here, and data of another type fails the cast below.
        val dataT = blockModel.data ?: throw NullPointerException(
            "null cannot be cast to non-null type com.huawei.common.base.model.course.CaseViewData"
        )
        caseData = dataT as CaseViewData
    }
}
