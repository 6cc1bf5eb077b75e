/*
 * Adapter for a list of tabs in which exactly one position is selected. The selection starts at 0
 * and is not reset when a new list is assigned. Assigning the list redraws every row. Clicking a
 * tab that is not selected stores its position, redraws all rows so the old and new tabs restyle,
 * and then tells the listener. The tab icon is shown and tinted to the text color only when
 * isShowIcon is set.
 */
package com.huawei.common.business.home.classfication.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.base.R
import com.huawei.common.business.home.classfication.listener.OnTabClickListener
import com.huawei.common.business.home.classfication.model.ClassificationTab

class ClassificationTabAdapter(var isShowIcon: Boolean = false) :
    RecyclerView.Adapter<ClassificationTabAdapter.TabViewHolder>() {

    /**
     * Selected position; only row clicks change it.
     */
    var index = 0
        private set

    /**
     * Setting a new list triggers a full redraw, but the selected index stays as it was, even if
     * it is now past the end.
     */
    var list: List<ClassificationTab>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var onTabClickListener: OnTabClickListener? = null

    fun setOnTabClickListener(listener: OnTabClickListener?) {
        this.onTabClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        return TabViewHolder(parent, isShowIcon)
    }

    override fun getItemCount() = list?.size ?: 0

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.setData(list?.getOrNull(position), position == index)
        holder.itemView.setOnClickListener {
            // Clicking the tab that is already selected does nothing, so the listener is not
            // called.
            if (position != index) {
                index = position
                notifyDataSetChanged()
                onTabClickListener?.onTabClicked(position)
            }
        }
    }

    class TabViewHolder(parent: ViewGroup, private val isShowIcon: Boolean) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_classification_tab, parent, false)) {

        fun setData(data: ClassificationTab?, isSelected: Boolean) {
            // The selected tab gets the primary font color, white background, visible indicator
            // and fake bold text; other tabs get the secondary color on a transparent background.
            val textColor = if (isSelected) {
                ContextCompat.getColor(itemView.context, R.color.edx_font_primary )
            } else {
                ContextCompat.getColor(itemView.context, R.color.edx_font_secondary )
            }

            itemView.setBackgroundColor(if (isSelected) Color.WHITE else Color.TRANSPARENT)
            itemView.findViewById<View>(R.id.indicator).visibility = if (isSelected) View.VISIBLE else View.GONE

            itemView.findViewById<TextView>(R.id.tab_text).text = data?.text
            itemView.findViewById<TextView>(R.id.tab_text).setTextColor(textColor)
            itemView.findViewById<TextView>(R.id.tab_text).paint.isFakeBoldText = isSelected

            itemView.findViewById<ImageView>(R.id.tab_icon).visibility = if (isShowIcon) View.VISIBLE else View.GONE
            if (isShowIcon){
                // A null tab falls back to resource 0; the tint step below then finds no drawable
                // and returns early.
                itemView.findViewById<ImageView>(R.id.tab_icon).setImageResource(data?.icon ?: 0)
                changeImageViewColor(itemView.findViewById<ImageView>(R.id.tab_icon),textColor)
            }
        }

        private fun changeImageViewColor(imageView: ImageView, color: Int) {
            // Tints the icon with the same color as the tab text, so the selected and unselected
            // styles apply to the icon too.
            val drawable = imageView.drawable ?: return
            DrawableCompat.setTint(drawable, color)
            imageView.setImageDrawable(drawable)
        }

    }

}
