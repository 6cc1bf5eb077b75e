package org.soltenex.mobile.model.data.search

import com.huawei.common.business.home.classfication.model.ClassificationData

/**
 * The search facets as the filter window lists them: each facet name once, in the order the
 * server sent them, and its items under that name.
 */
class FilterData(classificationData: ClassificationData) {

    val parents: MutableList<String> = mutableListOf()

    val children: MutableMap<String, List<ClassificationData.ClassificationItem>> = LinkedHashMap()

    init {
        classificationData.fields?.forEach { map ->
            map?.forEach { (name, items) ->
                if (!children.containsKey(name)) {
                    parents.add(name)
                }
                children[name] = items ?: emptyList()
            }
        }
    }
}
