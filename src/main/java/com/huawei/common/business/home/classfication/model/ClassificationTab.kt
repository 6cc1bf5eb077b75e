package com.huawei.common.business.home.classfication.model

/**
 * desc: 分类tab
 *
 */
data class ClassificationTab(val text: String?, val icon: Int)
