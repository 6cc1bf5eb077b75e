/*
 * Binds each download item to a video row. The title turns brand-coloured when its resourceId
 * equals the selected item's, the duration label shows the elapsed time, and a click passes the
 * row's item to the listener kept by the base adapter. Each holder, when it is created, shows the
 * local-state label and loads a black rounded placeholder into the cover image.
 */
package com.huawei.common.business.offline.video.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.huawei.common.base.R
import com.huawei.common.utils.getDp
import com.huawei.common.utils.inflate

class OfflineVideoAdapter : BaseOfflineAdapter<OfflineVideoAdapter.VideoItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoItemViewHolder {
        return VideoItemViewHolder(parent.inflate(R.layout.item_video_block))
    }

    override fun onBindViewHolder(holder: VideoItemViewHolder, position: Int) {
        val data = getItem(position)
        val selectTextColor = if (data?.resourceId == selectedItem?.resourceId) {
            ContextCompat.getColor(holder.itemView.context, R.color.edx_brand_primary_base)
        } else {
            ContextCompat.getColor(holder.itemView.context, R.color.edx_font_primary)
        }
        // resourceTime is read as seconds, so "125" is shown as 02:05. A missing or non-numeric
        // value becomes 0, which hides the label.
        val videoDuration = data?.resourceTime?.toLongOrNull() ?: 0L
        holder.itemView.findViewById<TextView>(R.id.video_duration).isVisible = videoDuration > 0L
        holder.itemView.findViewById<TextView>(R.id.video_duration).text = DateUtils.formatElapsedTime(videoDuration)
        holder.itemView.findViewById<TextView>(R.id.video_title).setTextColor(selectTextColor)
        holder.itemView.findViewById<TextView>(R.id.video_title).text = data?.itemName
        // The item is captured at bind time, so a click reports the item this row was last bound
        // to.
        holder.itemView.setOnClickListener {
            onItemClickedListener?.invoke(data)
        }
    }

    class VideoItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.local_state).isVisible = true
            // The cover is filled once per holder and is not redone for each bound item.
            Glide.with(itemView.findViewById<ImageView>(R.id.video_cover))
                .load(ColorDrawable(Color.BLACK))
                .transform(RoundedCorners(4.getDp()))
                .into(itemView.findViewById<ImageView>(R.id.video_cover))
        }
    }
}
