/*
 * Wraps the footer view of a schedule list and binds nothing itself.
 */
package org.soltenex.mobile.view.business.spoc.clazz.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ScheduleFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
