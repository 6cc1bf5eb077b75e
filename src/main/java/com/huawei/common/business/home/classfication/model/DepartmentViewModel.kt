package com.huawei.common.business.home.classfication.model

import com.huawei.common.base.BaseViewModel
import com.huawei.common.business.user.department.DepartmentDetailInfo

/**
 * desc: 部门数据
 *
 */
class DepartmentViewModel : BaseViewModel<DepartmentDetailInfo>()
