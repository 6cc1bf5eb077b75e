package com.huawei.common.business.user.department

/**
 * 部门简单信息
 */

data class DepartmentSimpleInfo(
    val deptNameEn: String?,
    val deptName: String?,
    val deptCode: String?
)
