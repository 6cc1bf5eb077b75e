/*
 * Holds one department's details as nullable strings: a name, department code and organization id
 * for each of levels l0 to l4, plus its own name, code, level, parent, group, region and language.
 */
package com.huawei.common.business.user.department

/**
 * All 24 fields may be null, so callers must handle missing values.
 */
data class DepartmentDetailInfo (
    val l0_Name: String?,
    val l1_Name: String?,
    val l2_Name: String?,
    val l3_Name: String?,
    val l4_Name: String?,
    val l0_Dept_Code: String?,
    val l1_Dept_Code: String?,
    val l2_Dept_Code: String?,
    val l3_Dept_Code: String?,
    val l4_Dept_Code: String?,
    val l0_Organization_Id: String?,
    val l1_Organization_Id: String?,
    val l2_Organization_Id: String?,
    val l3_Organization_Id: String?,
    val l4_Organization_Id: String?,
    val name: String?,
    val upper_Organization_Id: String?,
    val upper_Name: String?,
    val upper_Dept_Code: String?,
    val business_Group_Id: String?,
    val region_Code: String?,
    val dept_Code: String?,
    val dept_Level: String?,
    val language: String?
)
