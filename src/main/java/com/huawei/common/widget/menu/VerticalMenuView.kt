/*
 * A full-size overlay that lists the sibling units of the current course component under its
 * chapter and sequence names. setVertical fills the labels and hands the siblings to the nested
 * adapter. show and dismiss add the view to a parent and remove it, and isAdded tracks which state
 * it is in. A row click passes from the adapter through an inner forwarder to the public listener.
 */
package com.huawei.common.widget.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.R
import com.huawei.common.base.model.course.CourseComponent

/**
 * 视频竖屏目录
 * 1、竖屏资源列表组件
 *
 */
class VerticalMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    var listener: OnComponentClickListener? = null

    private var adapter: VerticalListAdapter
    private var isAdded: Boolean = false

    init {
        inflate(context, R.layout.layout_vertical_menu, this)

        // The forwarder reads listener at click time, so a listener assigned after construction
        // still receives row clicks.
        adapter = VerticalListAdapter(context, object : OnComponentClickListener {
            override fun onComponentClicked(component: CourseComponent) {
                listener?.onComponentClicked(component)
            }
        })

        findViewById<View>(R.id.mask_view).setOnClickListener {
            if (parent is ViewGroup) {
                dismiss(parent as ViewGroup)
            }
        }
        // An empty handler makes the label area consume taps, so they do not fall through to the
        // views beneath it.
        findViewById<LinearLayout>(R.id.label_layout).setOnClickListener { /*NOOP*/ }
        findViewById<RecyclerView>(R.id.display_list).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.display_list).adapter = adapter

        // Limit the chapter label to half of this view's measured width
        findViewById<TextView>(R.id.chapter_label).doOnPreDraw {
            // For example, a view 1080 px wide caps the label at 540 px. This runs only once,
            // before the next draw.
            findViewById<TextView>(R.id.chapter_label).maxWidth = measuredWidth / 2
        }
    }

    fun isAdded() = isAdded

    /**
     * The component's parent is treated as the sequence and its grandparent as the chapter. The
     * list shows the sequence's childContainers with the given component marked as current. A null
     * component leaves everything unchanged.
     */
    fun setVertical(displayComponent: CourseComponent?) {
        displayComponent?.let { component ->
            val horizontalComponent = component.parent
            val chapterComponent = horizontalComponent?.parent
            findViewById<TextView>(R.id.chapter_label).text = chapterComponent?.displayName
            findViewById<TextView>(R.id.sequential_label).text = horizontalComponent?.displayName
            adapter.setData(horizontalComponent?.childContainers, component)
        }
    }

    /**
     * This works as a toggle: a second call while the view is added removes it instead of adding
     * it again.
     */
    fun show(parent: ViewGroup) {
        if (isAdded) {
            dismiss(parent)
        } else {
            parent.addView(this)
            isAdded = true
        }
    }

    fun dismiss(parent: ViewGroup) {
        parent.removeView(this)
        isAdded = false
    }

    class VerticalListAdapter(
        private val ctx: Context,
        val listener: OnComponentClickListener
    ) : RecyclerView.Adapter<VerticalListAdapter.VerticalViewHolder>() {

        private var list: List<CourseComponent>? = null

        private var current: CourseComponent? = null

        /**
         * Replaces the whole data set and rebinds every row, because the highlighted current item
         * can change along with it.
         */
        fun setData(list: List<CourseComponent>?, current: CourseComponent?) {
            this.list = list
            this.current = current
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalViewHolder =
            VerticalViewHolder(
                LayoutInflater.from(
                    ctx
                ).inflate(R.layout.item_vertical, parent, false)
            )

        override fun getItemCount(): Int = list?.size ?: 0

        override fun onBindViewHolder(holder: VerticalViewHolder, position: Int) {
            list?.getOrNull(position)?.let { component ->
                holder.itemView.findViewById<TextView>(R.id.display_name).text =
                    component.displayName
                // The current component (compared with ==) gets the brand colour even when it is
                // finished. Otherwise a progress of exactly 1.0f gets grey, and anything else gets
                // the primary font colour; for example, a row at 0.99f stays primary.
                holder.itemView.findViewById<TextView>(R.id.display_name).setTextColor(
                    if (current == component) {
                        ContextCompat.getColor(ctx, R.color.edx_brand_primary_base)
                    } else if (component.progress == 1.0f) {
                        ContextCompat.getColor(ctx, R.color.x8A8A8A)
                    } else {
                        ContextCompat.getColor(ctx, R.color.edx_font_primary)
                    }
                )
                holder.itemView.setOnClickListener { listener.onComponentClicked(component) }
            }
        }

        class VerticalViewHolder(v: View) : RecyclerView.ViewHolder(v)
    }

    interface OnComponentClickListener {
        fun onComponentClicked(component: CourseComponent)
    }
}
