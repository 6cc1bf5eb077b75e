/*
 * A BaseViewModel typed to ClassDetail that adds no members of its own.
 */
package com.ralmeren.module.viewmodel

import com.huawei.common.base.BaseViewModel
import com.ralmeren.model.data.course.ClassDetail

class ClassResultModel : BaseViewModel<ClassDetail>()
