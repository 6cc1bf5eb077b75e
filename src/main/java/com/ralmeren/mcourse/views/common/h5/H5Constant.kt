/*
 * Distinct request codes, one for each activity-result flow the H5 screens start, such as picking
 * images or adding comments.
 */
package com.ralmeren.mcourse.views.common.h5

const val REQUEST_CODE_GETIMAGE_BYSDCARD = 0x100
const val REQUEST_CODE_GETIMAGE_BYCAMERA = 0x101
/** 从图标选择人的 **/
const val REQUEST_CODE_SELECT_USER_CODE_BY_ICON = 0x102
const val REQUEST_CODE_GET_DISCUSSION_TOPIC_CODE = 0x103
/** 新增讨论评论 **/
const val REQUEST_CODE_ADD_COMMENT = 0x104
/** 新增讨论回复 **/
const val REQUEST_CODE_ADD_RESPONSE = 0x105
