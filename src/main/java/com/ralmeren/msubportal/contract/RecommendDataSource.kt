/*
 * Callback interface that receives recommended course data, flagged as course or not.
 */
package com.ralmeren.msubportal.contract

import com.ralmeren.msubportal.model.CourseInfoBean

interface RecommendDataSource {
    /**
     * @param searchInfoBeans 获取的数据
     */
    fun updateSearchInfoBeans(searchInfoBeans: List<CourseInfoBean>, isCourse: Boolean)

}
