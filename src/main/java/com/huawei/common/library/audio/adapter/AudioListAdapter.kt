/*
 * Binds media-session queue items to audio rows in a RecyclerView. audioList sets the row count
 * and the row contents. audios is an optional list of course components, matched by block id for
 * the heard state and by position for the document icon. playingMediaId highlights the current
 * row, and isFromAudioCourse set to false hides the detail button and document icon. Each property
 * setter, except the click listener, calls notifyDataSetChanged, so every change rebinds all rows.
 * Clicks on a row or its detail button go to onItemClickListener with the bound position.
 */
package com.huawei.common.library.audio.adapter

import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.base.R
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.utils.CommonUtils

class AudioListAdapter(private val ctx: Context) : RecyclerView.Adapter<AudioListAdapter.AudioItemViewHolder>() {

    var audioList: List<MediaSessionCompat.QueueItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var audios: List<CourseComponent>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var playingMediaId: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    var playbackState: Int? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var isFromAudioCourse: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioItemViewHolder {
        val v = LayoutInflater.from(ctx).inflate(R.layout.item_audio_list, parent, false)
        return AudioItemViewHolder(v)
    }

    override fun getItemCount(): Int {
        return audioList?.size ?: 0
    }

    /**
     * Returns null if the position is out of range or audioList is null, so onBindViewHolder
     * simply skips that row.
     */
    fun getItem(position: Int): MediaSessionCompat.QueueItem? {
        return if (position in 0 until (audioList?.size ?: 0)) {
            audioList?.get(position)
        } else {
            null
        }
    }

    /**
     * Removes every "audio:" occurrence from the media id before matching blockId; for example,
     * "audio:abc" matches block "abc". A progress of at least 1 counts as heard. If no block
     * matches, progress stays 0 and the result is false.
     */
    private fun getHeaderState(mediaId: String?): Boolean {
        val audioBlock = audios?.find { it.blockId == mediaId?.replace("audio:", "", false) }
        var progress = 0F
        audioBlock?.also {
            progress = it.progress
        }
        return progress >= 1
    }

    override fun onBindViewHolder(holder: AudioItemViewHolder, position: Int) {

        getItem(position)?.let { item ->
            holder.itemView.findViewById<TextView>(R.id.name_text).text = item.description.title
            holder.updateTimeLong(item.description.extras)
            holder.updateDownloadState(item.description.mediaUri?.toString())
            // Holders are recycled, so the heard state and the document icon are reset before the
            // optional course data may set them again.
            holder.updateHeardState(false)
            holder.itemView.findViewById<ImageView>(R.id.doc_icon).visibility = View.GONE

            audios?.let {
                // The heard state is looked up by id, but updateDocState takes audios at the same
                // index. This assumes both lists are in the same order, and it runs only while the
                // position is within audios.
                if (position < it.size) {
                    holder.updateHeardState(getHeaderState(item.description.mediaId))
                    holder.updateDocState(audios!![position])
                }
            }
            // This runs after the heard state, so the playing row's brand color overrides the
            // heard color. Other rows keep the color that updateHeardState set.
            if (TextUtils.equals(playingMediaId, item.description.mediaId)) {
                holder.itemView.findViewById<TextView>(R.id.name_text).setTextColor(ContextCompat.getColor(ctx,R.color.edx_brand_primary_base))
                holder.itemView.findViewById<ImageView>(R.id.state_icon).setImageResource(R.drawable.ico_state_playing)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.state_icon).setImageResource(R.drawable.ico_state_normal)
            }

            holder.itemView.findViewById<TextView>(R.id.count_text).visibility = View.GONE

            // The position captured at bind time is the value passed to the listener.
            holder.itemView.findViewById<TextView>(R.id.detail_btn).setOnClickListener { view ->
                onItemClickListener?.onItemClick(position, view)
            }
            holder.itemView.setOnClickListener { view ->
                onItemClickListener?.onItemClick(position, view)
            }
        }
        // This runs even when getItem returned null; it hides the course-only controls for rows
        // outside an audio course.
        if (!isFromAudioCourse) {
            holder.itemView.findViewById<TextView>(R.id.detail_btn).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.doc_icon).visibility = View.GONE

        }
    }

    class AudioItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        fun updateDownloadState(uri: String?) {
            if (CommonUtils.hasLocalAudio(uri)) {
                this.itemView.findViewById<ImageView>(R.id.downloaded_icon).visibility = View.VISIBLE
            } else {
                this.itemView.findViewById<ImageView>(R.id.downloaded_icon).visibility = View.GONE
            }
        }

        fun updateTimeLong(bundle: Bundle?) {
            // Bundle.getLong returns 0 for a missing key, which falls to the default text.
            // formatElapsedTime turns a count of seconds into a string, for example 125 into
            // "02:05".
            val timeLong = bundle?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
            if (timeLong != null && timeLong > 0) {
                this.itemView.findViewById<TextView>(R.id.time_text).text = DateUtils.formatElapsedTime(timeLong)
            } else {
                this.itemView.findViewById<TextView>(R.id.time_text).setText(R.string.default_time)
            }
        }

        fun updateHeardState(heard: Boolean?) {
            // Only true marks the row as heard; false and null both restore the primary color and
            // hide the label.
            if (heard == true) {
                this.itemView.findViewById<TextView>(R.id.name_text).setTextColor(ContextCompat.getColor(this.itemView.context, R.color.edx_paid_text))
                this.itemView.findViewById<TextView>(R.id.heard_text).visibility = View.VISIBLE
            } else {
                this.itemView.findViewById<TextView>(R.id.name_text).setTextColor(ContextCompat.getColor(this.itemView.context, R.color.edx_font_primary))
                this.itemView.findViewById<TextView>(R.id.heard_text).visibility = View.GONE
            }
        }

        fun updateDocState(component: CourseComponent?) {
            // The icon is shown when any child of the component's parent, the component itself
            // included, has type HTML. If the component, its parent or the children list is null,
            // the icon is left as onBindViewHolder set it.
            component?.parent?.children?.let { children ->
                this.itemView.findViewById<ImageView>(R.id.doc_icon).visibility =
                        if(children.any { it.type == BlockType.HTML }){
                            View.VISIBLE
                        }else{
                            View.GONE
                        }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, view: View?)
    }
}
