/*
 * Holds one nullable display name, with value equality from being a data class.
 */
package com.huawei.common.base.model.other

data class NoteUnit(val displayName: String?)
