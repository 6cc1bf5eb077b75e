/*
 * A side panel, 300dp wide and full height, that lists the notes of one block and opens with the
 * rightin_rightOut animation. setBlockId fills the list from NoteManager and shows an empty label
 * when there are no notes. Tapping a row closes the panel, then passes that note's quote to
 * noteJumpListener.
 */
package com.ralmeren.mcourse.views.dashboard.note.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.huawei.common.business.cache.NoteManager
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.dashboard.note.adapter.NoteFragmentAdapter

import kotlinx.android.synthetic.main.layout_preview_outline.view.*

class NotePopupWindow(val context: FragmentActivity) : PopupWindow(context) {
    // Created lazily, on first access in init.
    private val mAdapter: NoteFragmentAdapter by lazy { NoteFragmentAdapter() }
    var noteJumpListener: ((String?) -> Unit)? = null

    init {
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = context.resources.getDimensionPixelSize(R.dimen.dp_300)
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.rightin_rightOut
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_preview_outline, null, false)
        contentView.recycler_view.layoutManager = LinearLayoutManager(context)
        contentView.recycler_view.adapter = mAdapter
        contentView.recycler_view.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            // The !! requires the divider drawable resource to resolve, or init throws.
            setDrawable(ContextCompat.getDrawable(context, R.drawable.edx_divider_popwindow)!!)
        })
        contentView.tvw_preview_title.text = context.getString(R.string.video_note)
        mAdapter.isPopWindow = true
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            // A position with no item is ignored. Otherwise the panel closes before the listener
            // receives the quote.
            if (item != null) {
                dismiss()
                noteJumpListener?.invoke(item.quote)
            }
        }

    }

    fun setBlockId(blockId: String) {
        val notes = NoteManager.getInstance().getBlockNotesById(blockId)
        // A null or empty result shows the empty label and clears the adapter with a new empty
        // list. Otherwise the notes are copied into a mutable list for the adapter.
        if (notes.isNullOrEmpty()) {
            contentView.tv_empty.visibility = View.VISIBLE
            mAdapter.setNewData(mutableListOf())
        } else {
            contentView.tv_empty.visibility = View.GONE
            mAdapter.setNewData(notes.toMutableList())
        }
    }
}
