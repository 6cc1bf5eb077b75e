/*
 * Wraps a row view as a RecyclerView holder and adds no binding of its own.
 */
package org.soltenex.mobile.view.business.spoc.clazz.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ScheduleTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
