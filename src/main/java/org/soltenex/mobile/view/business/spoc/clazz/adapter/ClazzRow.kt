/*
 * Dashboard row view-type ids; onCreateViewHolder builds a schedule row for any id it doesn't
 * name.
 */
package org.soltenex.mobile.view.business.spoc.clazz.adapter

object ClazzRow {

    const val TYPE_HEADER_FUNCTION = 0
    const val TYPE_HEADER_SIGN = 1
    const val TYPE_SCHEDULE_TITLE = 2
    const val TYPE_SCHEDULE_ROW = 3
    const val TYPE_SCHEDULE_FOOTER = 4
}
