/*
 * One page of notes: the total count, the next-page reference and the items.
 */
package com.huawei.common.base.model.other

data class NotePage(val count: Int, var next: String?, var results: MutableList<NoteItem>?)
