/*
 * Adapter for a RecyclerView that shows an optional header row followed by title and content rows
 * from a list of items. Row positions are shifted by one when a header exists, and each list
 * item's own type field picks its row type, falling back to content. The header row fills a
 * FlexboxLayout with content rows built by hand and styled differently from normal content rows.
 * Every clickable row sends its item's fields to the same listener, which each view holder
 * receives when it is created.
 */
package com.huawei.common.business.home.classfication.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.huawei.common.base.R
import com.huawei.common.business.home.classfication.listener.OnItemClickListener
import com.huawei.common.business.home.classfication.model.ClassificationHeader
import com.huawei.common.business.home.classfication.model.ClassificationRecyclerData

/**
 * Adapter for classification items, with an optional header.
 *
 * @param list item list
 * @property header classification header
 */
class ClassificationItemAdapter(
    private val list: List<ClassificationRecyclerData.Item>?,
    private val header: ClassificationHeader?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HEADER = -1
        const val TYPE_TITLE = 0
        const val TYPE_CONTENT = 1
    }

    /**
     * Passed into each view holder's constructor, so it must be set before the RecyclerView
     * creates holders; holders that already exist keep the listener they were given.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    /**
     * Any view type other than header or title, including unknown item types, gets a content
     * holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(parent, onItemClickListener)
            TYPE_TITLE -> TitleViewHolder(parent, onItemClickListener)
            else -> ContentViewHolder(parent, onItemClickListener)
        }
    }

    /**
     * One extra row when a header exists, e.g. a header with 3 items gives 4 rows; a null list
     * counts as 0.
     */
    override fun getItemCount() = (if (header == null) 0 else 1) + (list?.size ?: 0)

    override fun getItemViewType(position: Int): Int {
        // With a header, position 2 maps to list index 1; at position 0 this gives -1, which
        // getOrNull turns into null.
        val index = if (header == null) position else position - 1
        // A null item, a null type or an out-of-range index falls through to TYPE_CONTENT.
        return when {
            header != null && position == 0 -> TYPE_HEADER
            else -> list?.getOrNull(index)?.type
        } ?: TYPE_CONTENT
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val index = if (header == null) position else position - 1
        // The header row has no list item, so item is null there; the header holder reads the
        // adapter's header instead.
        val item = if (header != null && position == 0) null else list?.getOrNull(index)
        when (holder) {
            is HeaderViewHolder -> holder.setData(header)
            is TitleViewHolder -> holder.setData(item)
            is ContentViewHolder -> holder.setContent(item)
        }
    }

    /**
     * Shared base for title and content rows: holds the listener and wires clicks on a given view
     * to it.
     */
    abstract class BaseViewHolder(
        v: View, private val listener: OnItemClickListener?) : RecyclerView.ViewHolder(v) {

            abstract fun setData(item: ClassificationRecyclerData.Item?)

            /**
             * The item is captured when the row is bound, so a click always reports the data shown
             * at that time. A missing secondLevelPosition is reported as -1, and the other fields
             * may be null.
             */
            fun setClickEvent(view: View, item: ClassificationRecyclerData.Item?) {
                view.setOnClickListener {
                    listener?.onItemClicked(
                        item?.narrow_url,
                        item?.secondLevelTitle,
                        item?.secondLevelPosition?: -1,
                        item?.text
                    )
                }
            }
    }

    class HeaderViewHolder(private val parent: ViewGroup, private val listener: OnItemClickListener?) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_classification_header, parent, false)) {

        fun setData(item: ClassificationHeader?) {
            itemView.findViewById<TextView>(R.id.header_text).text = item?.text

            val flexboxLayout = itemView.findViewById<FlexboxLayout>(R.id.flex_layout)
            // Clears the chips from an earlier bind, because a recycled header would otherwise
            // keep adding duplicates.
            flexboxLayout.removeAllViews()

            item?.list?.forEach {
                // Each chip is a fresh content holder inflated against the RecyclerView's parent;
                // only its itemView is placed in the flexbox, so its click still goes to the
                // shared listener.
                val contentView = ContentViewHolder(parent, listener)
                contentView.setMyContent(it)
                flexboxLayout.addView(contentView.itemView)
            }
        }
    }

    class ContentViewHolder(parent: ViewGroup, listener: OnItemClickListener?) :
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_classification_content, parent, false), listener){

        override fun setData(item: ClassificationRecyclerData.Item?) {
            itemView.findViewById<TextView>(R.id.content).text = item?.text
            setClickEvent(itemView.findViewById(R.id.content), item)
        }

        /**
         * Style for normal content rows: selector background and a color state list for the text.
         */
        fun setContent(item: ClassificationRecyclerData.Item?) {
            val tv = itemView.findViewById<TextView>(R.id.content)
            tv.setBackgroundResource(R.drawable.bg_classification_item)
            tv.setTextColor(ContextCompat.getColorStateList(tv.context, R.color.selector_text_color))

            setData(item)
        }

        /**
         * Style for chips inside the header: bordered background and one fixed brand color.
         */
        fun setMyContent(item: ClassificationRecyclerData.Item?) {
            val tv = itemView.findViewById<TextView>(R.id.content)
            tv.setBackgroundResource(R.drawable.border_primary_corner)
            tv.setTextColor(ContextCompat.getColor(tv.context, R.color.edx_brand_primary_base))

            setData(item)
        }
    }

    class TitleViewHolder(parent: ViewGroup, listener: OnItemClickListener?) :
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_classification_title, parent, false), listener) {

        override fun setData(item: ClassificationRecyclerData.Item?) {
            itemView.findViewById<TextView>(R.id.title).text = item?.text
            setClickEvent(itemView.findViewById(R.id.title), item)
        }

    }
}
