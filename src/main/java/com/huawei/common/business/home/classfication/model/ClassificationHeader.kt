package com.huawei.common.business.home.classfication.model

import com.huawei.common.business.home.classfication.adapter.ClassificationItemAdapter
import com.huawei.common.business.home.classfication.utils.ClassificationDataUtils
import com.huawei.common.business.user.department.DepartmentDetailInfo

/**
 * desc: 分类tab头部数据
 *
 */
data class ClassificationHeader(
    val text: String?,
    val list: List<ClassificationRecyclerData.Item>? ) {


    companion object {

        /**
         * Returns a header whose list holds the first source item whose text matches the
         * department's parent level, then a copy of its matching sub-item tagged TYPE_CONTENT with
         * its index in sub_list and the parent's text. Returns null when source is null or empty,
         * or dept is null.
         */
        fun buildDept(
            source: List<ClassificationRecyclerData.Item>?,
            dept: DepartmentDetailInfo?, text: String,
        ): ClassificationHeader? {
            if (source.isNullOrEmpty() || dept == null) return null
            val list = mutableListOf<ClassificationRecyclerData.Item>()
            val pair = dept.run {
                // If isHU holds for l2_Name, matching moves one level down, to (l2_Name, l3_Name);
                // otherwise it uses (l1_Name, l2_Name).
                if (ClassificationDataUtils.isHU(l2_Name)) {
                    l2_Name to l3_Name
                } else {
                    l1_Name to l2_Name
                }
            }
            source.firstOrNull { it.text == pair.first }?.let { parentItem ->
                list += parentItem
                // If no sub-item matches, the header keeps the parent alone.
                parentItem.sub_list?.firstOrNull { it.text == pair.second }?.let { subItem ->
                    list += ClassificationRecyclerData.Item(
                        subItem, ClassificationItemAdapter.TYPE_CONTENT,
                        parentItem.sub_list.indexOf(subItem), parentItem.text
                    )
                }
            }
            // The list is empty only when no parent item matched.
            return if (list.isEmpty()) null else ClassificationHeader(text, list)
        }
    }
}
