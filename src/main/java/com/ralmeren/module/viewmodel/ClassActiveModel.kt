/*
 * A BaseViewModel typed to Boolean that adds no members of its own.
 */
package com.ralmeren.module.viewmodel

import com.huawei.common.base.BaseViewModel

class ClassActiveModel : BaseViewModel<Boolean>()
