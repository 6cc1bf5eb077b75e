/*
 * Shows a list of blocks, each row holding the block's display name above one child row per entry
 * in its children list. setList keeps its own copy of the data and does not itself redraw
 * anything. onBindViewHolder hands each block to DirectoryViewHolder.setData, which builds a
 * ChildrenView for every child. Each child row has a trial button whose visibility depends on both
 * the adapter-wide showTrial flag and that child's isAllowTrial. Clicking a visible trial button
 * reports the child block to onItemClickListener.
 */
package com.ralmeren.mcourse.views.introduce.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.model.course.IBlock
import com.ralmeren.mcourse.R

class CourseDirectoryAdapter(private val mContext: Context) : RecyclerView.Adapter<CourseDirectoryAdapter.DirectoryViewHolder>() {

    /**
     * Stays null until setList is first called; getItemCount reports 0 rows while it is null.
     */
    private var mList: List<IBlock>? = null
    /**
     * Setting the flag rebinds every row, so each trial button is recomputed against the new
     * value.
     */
    var showTrial = false
        set(value) { field = value;notifyDataSetChanged()  }

    var onItemClickListener:OnItemClickListener?= null

    fun setList(list: List<IBlock>) {
        // The copy means later changes to the caller's list do not reach the adapter. New data
        // only appears once the adapter is notified, for example by setting showTrial.
        this.mList = list.toMutableList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_dir_parent, parent, false)
        return DirectoryViewHolder(mContext,view)
    }

    override fun onBindViewHolder(holder: DirectoryViewHolder, position: Int) {
        mList?.let { holder.setData(it[position]) }
    }

    override fun getItemCount(): Int {
        return if(mList == null) 0 else mList!!.size
    }

    inner class DirectoryViewHolder(var context:Context, itemView: View): RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.parentTv)
        var childLayout: LinearLayout = itemView.findViewById(R.id.childLayout)

        fun setData(block: IBlock) {
            titleTv.text=block.displayName
            if(block.children.isNotEmpty()){
                // Old child rows are cleared before new ones are added, so rebinding a recycled
                // holder does not pile up duplicates.
                childLayout.removeAllViews()
                for( subBlock in block.children){
                    val subTitle = ChildrenView(context).setText(subBlock.displayName)
                    // The trial button shows only when both flags hold: with showTrial false every
                    // child's button is gone, even if its isAllowTrial is true.
                    subTitle.showTrial(if(showTrial) subBlock.isAllowTrial else false,subBlock)
                    childLayout.addView(subTitle)
                }
            }
        }
    }

    /**
     * An inner class, so its click handler can reach the adapter's current onItemClickListener.
     */
    inner class ChildrenView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr) {
        private val textView: TextView
        private val trialBtn: TextView
        /**
         * Returns itself so a new child row can be created and labelled in one expression.
         */
        fun setText(text: String): ChildrenView {
            textView.text = text
            return this
        }

        fun showTrial(isTrial: Boolean,block: IBlock) {
            trialBtn.visibility = if(isTrial) View.VISIBLE else View.GONE
            trialBtn.setOnClickListener(object :OnClickListener{
                override fun onClick(v: View?) {
                    // isTrial and block are the values captured when showTrial ran, so a hidden
                    // button's listener does nothing.
                    if(isTrial)  onItemClickListener?.onItemClicked(block)
                }
            })
        }

        init {
            // Inflating with this as the root attaches item_dir_child directly inside the
            // FrameLayout.
            val view = LayoutInflater.from(context).inflate(R.layout.item_dir_child, this)
            textView = view.findViewById(R.id.childTv)
            trialBtn= view.findViewById(R.id.trialBtn)
        }
    }

    interface OnItemClickListener{
        fun onItemClicked(block: IBlock?)
    }
}
