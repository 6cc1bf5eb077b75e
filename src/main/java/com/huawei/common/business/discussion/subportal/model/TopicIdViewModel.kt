/*
 * Specializes BaseViewModel with a nullable String type argument and adds no members.
 */
package com.huawei.common.business.discussion.subportal.model

import com.huawei.common.base.BaseViewModel

class TopicIdViewModel : BaseViewModel<String?>()
