/*
 * Shows a full-height popup, with the width of one dimension resource, that lists playback videos
 * through PlaybackOutlineAdapter. setAdapter wraps each PlaybackVideo in a PlaybackOutlineItem and
 * hands the list to the adapter. A row tap first marks that row selected in the adapter, then
 * forwards the tap to the outer itemClickListener, then closes the popup. setSelectPosition lets
 * the caller mark the current video before the popup is shown.
 */
package org.soltenex.mobile.view.business.live.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.PlaybackVideo
import org.soltenex.mobile.view.business.live.adapter.PlaybackOutlineAdapter
import org.soltenex.mobile.view.business.live.model.PlaybackOutlineItem

class PlaybackOutlinePopupWindow(val context: FragmentActivity) : PopupWindow(context) {

    /**
     * Optional outside listener. It may stay null. It gets the adapter, view and position of each
     * tapped row, after the adapter's selection has already moved.
     */
    var itemClickListener: BaseQuickAdapter.OnItemClickListener? = null;

    /**
     * Created lazily with an empty list. It is first touched in init, where it is attached to the
     * RecyclerView.
     */
    private val outlineAdapter by lazy {
        PlaybackOutlineAdapter(ArrayList())
    }

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        height = WindowManager.LayoutParams.MATCH_PARENT
        width = context.resources.getDimensionPixelSize(R.dimen.dp_215)

        //设置可以获取焦点
        isFocusable = true
        //设置可以触摸弹出框以外的区域
        isOutsideTouchable = true
        animationStyle = R.style.rightin_rightOut
        // Inflated with no parent, so the popup's own width and height set above decide its size.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_playback_outline, null, false)
        contentView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        contentView.findViewById<RecyclerView>(R.id.recycler_view).adapter = outlineAdapter

        setListener()
    }

    private fun setListener() {
        outlineAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                // The selection is updated before the outer listener runs, so a listener that
                // reads the adapter sees the new row.
                outlineAdapter.selectedPosition = i;
                itemClickListener?.onItemClick(adapter, view, i)
                // The popup closes after every tap, once the outer listener has returned.
                dismiss()
            }
        }
    }

    fun setAdapter(playbackOutlines: List<PlaybackVideo>?) {
        val list = ArrayList<MultiItemEntity?>()
        playbackOutlines?.forEach {
            // Every video gets the same item type.
            list.add(PlaybackOutlineItem(PlaybackOutlineAdapter.POPUP_WINDOW, it))
        }
        // Null or empty input keeps the old rows instead of clearing them. For example,
        // setAdapter(emptyList()) after three videos still shows those three.
        if (list.isNotEmpty()) {
            outlineAdapter.setNewData(list)
        }
    }

    /**
     * The position is passed straight to the adapter with no bounds check here.
     */
    fun setSelectPosition(position: Int) {
        outlineAdapter.selectedPosition = position
    }


}
