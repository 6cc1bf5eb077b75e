/*
 * Lists download records in a RecyclerView. Each row shows a check box in edit mode, a highlight
 * for the recent and the playing resource, and a type label. Below that it shows either the final
 * file size or the live progress of the downloader that DownloaderManager returns for the item's
 * id. onBindViewHolder draws the fixed parts. For unfinished items, initStatus sets the row from
 * the downloader's current state and initListener attaches a listener that redraws the row on each
 * download event. Each event updates the row only while the position still holds the same item id
 * and the holder's tag still equals that position. resourceRecords and checkList are both indexed
 * by adapter position, and releaseListeners detaches the download listeners when the screen no
 * longer needs them.
 */
package com.huawei.common.library.download.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.R
import com.huawei.common.library.audio.playback.ExoPlayback
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.db.entity.DownloadStatus
import com.huawei.common.library.download.listener.OnDownloadListener
import com.huawei.common.library.download.manager.BaseDownloader
import com.huawei.common.library.download.manager.DownloaderManager
import com.huawei.common.library.download.utils.Unit
import java.io.File
import java.util.Locale

/**
 * download list adapter
 */
class DownloadManagerAdapter(var mContext: Context) : RecyclerView.Adapter<DownloadManagerAdapter.DownloadListViewHolder>() {

    /**
     * Rows in display order; replaced by refresh, and its items are changed in place when a
     * download finishes (status and file size).
     */
    var resourceRecords: List<DownloadItem> = emptyList()

    /**
     * Receives row taps from the view holders; set by setClickListener and cleared by
     * releaseListeners.
     */
    private var clickListener: OnItemClickListener? = null
    /**
     * When true every bound row shows its check box; the setter redraws all rows so the change
     * shows at once.
     */
    var isEditing = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * A row whose resourceId matches gets the recent label and a tinted background; the setter
     * redraws all rows.
     */
    var recentlyResourceId: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Starts as the media id that ExoPlayback is playing when the adapter is built; the matching
     * row's name uses the brand colour.
     */
    var playResourceId: String? = ExoPlayback.getInstance().getCurrentMediaId()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * One flag per position, kept parallel to resourceRecords by the caller; refresh does not
     * resize it, so positions without an entry bind unchecked and cannot be toggled.
     */
    var checkList: MutableList<Boolean> = mutableListOf()

    /**
     * Overwrites each existing flag, for example to select or clear all; the list keeps its size,
     * so missing positions stay absent.
     */
    fun resetCheckList(isChecked: Boolean) {
        for (i in checkList.indices) {
            checkList[i] = isChecked
        }
        notifyDataSetChanged()
    }

    /**
     * A position with no flag returns without changing anything or redrawing.
     */
    fun changeCheckStatus(position: Int) {
        val isCheck = checkList.getOrNull(position) ?: return
        checkList[position] = !isCheck
        notifyItemChanged(position)
    }

    /**
     * Counts true flags, e.g. [true, false, true] gives 2.
     */
    val checkedCount: Int
        get() {
            val checkedMap = checkList.filter {
                it
            }
            return checkedMap.size
        }

    /**
     * Swaps in the new list and redraws everything; checkList is left as it was.
     */
    fun refresh(allTasks: List<DownloadItem>) {
        resourceRecords = allTasks
        notifyDataSetChanged()
    }

    /**
     * Holds the row's views and forwards taps on the whole row to clickListener with the holder's
     * adapter position.
     */
    inner class DownloadListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val mCheckBox: CheckBox = itemView.findViewById(R.id.download_select)
        val tvResourceName: TextView = itemView.findViewById(R.id.download_couse_name)
        val mProgressBar: ProgressBar = itemView.findViewById(R.id.download_seekBar_v2)
        val tvResourceSize: TextView = itemView.findViewById(R.id.tv_resource_size)
        val tvDownloadSpeed: TextView = itemView.findViewById(R.id.tv_download_speed)
        val tvDownloadState: TextView = itemView.findViewById(R.id.download_btn_progress)
        val tvDownloadedPercent: TextView = itemView.findViewById(R.id.download_tv_progress_percent)
        val tvResourceType: TextView = itemView.findViewById(R.id.tv_resource_type)
        val contentLayout: ConstraintLayout = itemView.findViewById(R.id.content_layout)
        val recentlyLabel: TextView = itemView.findViewById(R.id.recently_label)

        /**
         * Position this holder was last bound to; the update methods compare it with the
         * listener's captured position to skip holders that were recycled for another row.
         */
        var tag = 0

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (clickListener != null) {
                clickListener!!.onClick(v, adapterPosition)
            }
        }
    }

    /**
     * Callback for row taps, given the tapped view and its adapter position.
     */
    interface OnItemClickListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * Inflates one row without attaching it, since RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadListViewHolder {
        return DownloadListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_download_item, parent, false))
    }

    /**
     * Draws the check box first, then the name, highlights, type label and download area; the
     * download area depends on whether the item is complete.
     */
    override fun onBindViewHolder(holder: DownloadListViewHolder, position: Int) {
        initSelectMap(holder, position)

        val item = resourceRecords[position]
        // Must be set before any listener fires, because every update method checks it against the
        // position.
        holder.tag = position
        holder.tvResourceName.text = item.itemName

        if (item.resourceId == recentlyResourceId) {
            holder.recentlyLabel.visibility = View.VISIBLE
            holder.contentLayout.setBackgroundColor(Color.parseColor("#10FF4C4C"))
        } else {
            holder.recentlyLabel.visibility = View.GONE
            holder.contentLayout.setBackgroundColor(Color.WHITE)
        }

        // Both colour branches set a colour, so a recycled row never keeps the highlight of its
        // previous item.
        if (playResourceId == item.resourceId) {
            holder.tvResourceName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.edx_brand_primary_base))
        } else {
            holder.tvResourceName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.edx_font_primary))
        }

        // "audio" gives the audio label, "pdf" the document label, and any other value, including
        // null, the video label.
        val resourceType = item.resourceType
        if ("audio" == item.resourceType) {
            holder.tvResourceType.setText(R.string.audio)
        } else if ("pdf" == resourceType) {
            holder.tvResourceType.setText(R.string.document)
        } else {
            holder.tvResourceType.setText(R.string.video)
        }
        // A finished item shows only its stored size; no downloader is looked up and no listener
        // is attached.
        if (item.isComplete) {
            holder.mProgressBar.visibility = View.GONE
            holder.tvDownloadSpeed.visibility = View.GONE
            holder.tvDownloadState.visibility = View.GONE
            holder.tvDownloadedPercent.visibility = View.GONE
            holder.tvResourceSize.visibility = View.VISIBLE
            holder.tvResourceSize.text = Unit.getSpeedWithSizeDefault(item.fileSize.toDouble())
        } else {
            holder.mProgressBar.visibility = View.GONE
            holder.tvDownloadSpeed.visibility = View.GONE
            holder.tvDownloadState.visibility = View.GONE
            holder.tvDownloadedPercent.visibility = View.GONE
            holder.tvResourceSize.visibility = View.GONE
            val downloader = DownloaderManager.getInstance().getDownloader(item.id)
            if (downloader != null) {
                val status = downloader.state
                initStatus(holder, status, downloader, position)
                initListener(holder, downloader, position)
            }
        }
    }

    /**
     * A position without a flag binds unchecked; visibility follows isEditing.
     */
    private fun initSelectMap(holder: DownloadListViewHolder, position: Int) {
        val check = checkList.getOrNull(position) ?: false
        holder.mCheckBox.isChecked = check
        if (isEditing) {
            holder.mCheckBox.visibility = View.VISIBLE
        } else {
            holder.mCheckBox.visibility = View.GONE
        }
    }

    /**
     * Captures the item's id at bind time. isSameItem then checks, when each event arrives, that
     * the same position still holds that id after a refresh. The update methods also check the
     * holder tag, so an event reaches a row only if both checks pass.
     */
    private fun initListener(holder: DownloadListViewHolder, task: BaseDownloader, position: Int) {
        val itemId = resourceRecords[position].id
        fun isSameItem() = resourceRecords.getOrNull(position)?.id == itemId
        task.setOnDownloadListener(object : OnDownloadListener {
            override fun onProgress(currentProgress: Long, formatProgress: Long, speedMessage: String) {
                if (isSameItem()) updateItemView(holder, currentProgress.toInt(), speedMessage, position)
            }

            override fun onComplete(file: File?, formatTotalSize: Long) {
                if (isSameItem()) updateCompleteView(holder, formatTotalSize, position)
            }

            override fun onEncrypt() {
                if (isSameItem()) updateEncryptView(holder, position)
            }

            override fun onBreak(currentProgress: String) {
                if (isSameItem()) updateBreakView(holder, position)
            }

            // This event is ignored and leaves the row unchanged.
            override fun onUnSupportBk() {}

            override fun onConnected(total: Int) {
                if (isSameItem()) updateByConnect(holder, position)
            }

            override fun onStop() {
                if (isSameItem()) updateByStop(holder, position)
            }

            override fun onRestart() {
                if (isSameItem()) updateByRestart(holder, position)
            }

            override fun onError() {
                if (isSameItem()) updateByOnError(holder, position)
            }
        })
    }

    /**
     * Maps the downloader's state onto the row's views. States not listed fall to the empty branch
     * and leave everything hidden as onBindViewHolder left it.
     */
    private fun initStatus(holder: DownloadListViewHolder, status: BaseDownloader.State, task: BaseDownloader, position: Int) {
        when (status) {
            // Marks the record complete and stores the downloaded offset as its size, so the row
            // shows the size just like an already completed item.
            BaseDownloader.State.DONE -> {
                resourceRecords[position].downloadStatus = DownloadStatus.STATUS_COMPLETE
                resourceRecords[position].setFileSize(task.offset)
                holder.mProgressBar.visibility = View.GONE
                holder.tvDownloadSpeed.visibility = View.GONE
                holder.tvDownloadState.visibility = View.GONE
                holder.tvDownloadedPercent.visibility = View.GONE
                holder.tvResourceSize.visibility = View.VISIBLE
                holder.tvResourceSize.text = Unit.getSpeedWithSizeDefault(task.offset.toDouble())
            }
            // Shows the bar and percentage; setDownloadBtn then decides between the waiting text
            // and no status text.
            BaseDownloader.State.AVALIABLE -> {
                holder.mProgressBar.visibility = View.VISIBLE
                holder.tvDownloadSpeed.visibility = View.GONE
                holder.tvDownloadState.visibility = View.VISIBLE
                setProgress(holder, task.per)
                setDownloadBtn(holder, task)
                holder.tvResourceSize.visibility = View.GONE
            }
            // The bar is reset to 0, and setProgress then sets it to the downloader's percentage,
            // so a paused row keeps its progress with the pause text.
            BaseDownloader.State.STOP -> {
                holder.mProgressBar.visibility = View.VISIBLE
                holder.mProgressBar.progress = 0
                setProgress(holder, task.per)
                holder.tvDownloadSpeed.visibility = View.GONE
                holder.tvDownloadState.visibility = View.VISIBLE
                holder.tvDownloadState.text = mContext.resources.getString(R.string.downloadPause)
                holder.tvResourceSize.visibility = View.GONE
            }
            // FAILED and ERROR show the same text; FAILED also resets the bar, which is hidden in
            // both cases.
            BaseDownloader.State.FAILED -> {
                holder.mProgressBar.visibility = View.GONE
                holder.mProgressBar.progress = 0
                holder.tvDownloadSpeed.visibility = View.GONE
                holder.tvDownloadState.visibility = View.VISIBLE
                holder.tvDownloadState.text = mContext.resources.getString(R.string.downloadUrlNotFound)
                holder.tvResourceSize.visibility = View.GONE
                holder.tvDownloadedPercent.visibility = View.GONE
            }
            BaseDownloader.State.ERROR -> {
                holder.mProgressBar.visibility = View.GONE
                holder.tvDownloadSpeed.visibility = View.GONE
                holder.tvDownloadState.visibility = View.VISIBLE
                holder.tvDownloadState.text = mContext.resources.getString(R.string.downloadUrlNotFound)
                holder.tvResourceSize.visibility = View.GONE
                holder.tvDownloadedPercent.visibility = View.GONE
            }
            BaseDownloader.State.ENCRYPT -> {
                holder.mProgressBar.visibility = View.GONE
                holder.tvDownloadSpeed.visibility = View.GONE
                holder.tvDownloadState.visibility = View.VISIBLE
                holder.tvDownloadState.text = mContext.resources.getString(R.string.encrypting)
                holder.tvResourceSize.visibility = View.GONE
                holder.tvDownloadedPercent.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Clamps the percentage, e.g. 150 shows 99%, 0 or less gives an empty bar with the percentage
     * hidden, and 42 shows 42%; exactly 100 passes through unchanged.
     */
    private fun setProgress(holder: DownloadListViewHolder, percent: Long) {
        if (percent > 100) {
            holder.mProgressBar.progress = 99
            holder.tvDownloadedPercent.visibility = View.VISIBLE
            holder.tvDownloadedPercent.text = String.format(Locale.US, "%d%%", 99)
        } else if (percent <= 0) {
            holder.mProgressBar.progress = 0
            holder.tvDownloadedPercent.visibility = View.GONE
        } else {
            holder.mProgressBar.progress = percent.toInt()
            holder.tvDownloadedPercent.visibility = View.VISIBLE
            holder.tvDownloadedPercent.text = String.format(Locale.US, "%d%%", percent)
        }
    }

    /**
     * Hides the status text only once bytes have arrived and the downloader reports it is
     * downloading; otherwise the row reads as waiting.
     */
    private fun setDownloadBtn(holder: DownloadListViewHolder, task: BaseDownloader) {
        if (task.offset > 0 && task.isInDownloading) {
            holder.tvDownloadState.visibility = View.GONE
        } else {
            holder.tvDownloadState.visibility = View.VISIBLE
            holder.tvDownloadState.text = mContext.resources.getString(R.string.downloadWaiting)
        }
    }

    /**
     * Clamps like setProgress, so 150 becomes 99 and a value of 100 is reached only when the
     * listener reports exactly 100. The status text is hidden because the percentage replaces it.
     */
    private fun updateItemView(viewHolder: DownloadListViewHolder, progress: Int, speed: String, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        var currentProgress = progress
        if (currentProgress > 100) {
            currentProgress = 99
        } else if (currentProgress <= 0) {
            currentProgress = 0
        }
        viewHolder.mProgressBar.progress = currentProgress
        viewHolder.tvDownloadedPercent.visibility = View.VISIBLE
        viewHolder.tvDownloadedPercent.text = "$currentProgress%"
        viewHolder.tvDownloadState.visibility = View.GONE

        // The speed text is replaced only when it differs from this exact string, so a zero-speed
        // report leaves the previous speed text in place.
        if ("0.0 B/s" != speed) {
            viewHolder.tvDownloadSpeed.visibility = View.VISIBLE
            viewHolder.tvDownloadSpeed.text = speed
        }

        // At 100 the progress views are hidden but the size is not shown; that happens in
        // updateCompleteView on the completion event.
        if (currentProgress == 100) {
            viewHolder.mProgressBar.visibility = View.GONE
            viewHolder.tvDownloadSpeed.visibility = View.GONE
            viewHolder.tvDownloadedPercent.visibility = View.GONE
        } else {
            viewHolder.mProgressBar.visibility = View.VISIBLE
            viewHolder.tvDownloadSpeed.visibility = View.VISIBLE
            viewHolder.tvResourceSize.visibility = View.GONE
        }
    }

    /**
     * Sets 100% and then hides the progress views, so only the final size remains. It writes the
     * status and size into the record so a later rebind shows the size from the record.
     */
    private fun updateCompleteView(viewHolder: DownloadListViewHolder, formatTotalSize: Long, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        // Guards the record write against a list that shrank since the listener was attached.
        if (position >= resourceRecords.size) {
            return
        }
        viewHolder.mProgressBar.progress = 100
        viewHolder.tvDownloadedPercent.visibility = View.VISIBLE
        viewHolder.tvDownloadedPercent.text = "100%"
        viewHolder.tvDownloadState.visibility = View.GONE
        resourceRecords[position].downloadStatus = DownloadStatus.STATUS_COMPLETE
        resourceRecords[position].setFileSize(formatTotalSize)
        viewHolder.mProgressBar.visibility = View.GONE
        viewHolder.tvResourceSize.visibility = View.VISIBLE
        viewHolder.tvResourceSize.text = Unit.getSpeedWithSizeDefault(formatTotalSize.toDouble())
        viewHolder.tvDownloadSpeed.visibility = View.GONE
        viewHolder.tvDownloadedPercent.visibility = View.GONE
    }

    /**
     * A broken connection shows the same not-found text as an error. The speed view is made
     * INVISIBLE, which keeps its space in the layout.
     */
    private fun updateBreakView(viewHolder: DownloadListViewHolder, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        viewHolder.tvDownloadState.visibility = View.VISIBLE
        viewHolder.tvDownloadState.text = mContext.resources.getString(R.string.downloadUrlNotFound)
        viewHolder.tvDownloadSpeed.visibility = View.INVISIBLE
    }

    /**
     * Shows the encrypting text while keeping the speed view's space in the layout.
     */
    private fun updateEncryptView(viewHolder: DownloadListViewHolder, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        viewHolder.tvDownloadState.visibility = View.VISIBLE
        viewHolder.tvDownloadState.text = mContext.resources.getString(R.string.encrypting)
        viewHolder.tvDownloadSpeed.visibility = View.INVISIBLE
    }

    /**
     * Shows the connected text and removes the speed view from the layout.
     */
    private fun updateByConnect(viewHolder: DownloadListViewHolder, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        viewHolder.tvDownloadState.visibility = View.VISIBLE
        viewHolder.tvDownloadState.setText(R.string.downloadUrlConnected)
        viewHolder.tvDownloadSpeed.visibility = View.GONE
    }

    /**
     * Shows the pause text; progress views keep their last values.
     */
    private fun updateByStop(viewHolder: DownloadListViewHolder, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        viewHolder.tvDownloadState.visibility = View.VISIBLE
        viewHolder.tvDownloadState.text = mContext.resources.getString(R.string.downloadPause)
        viewHolder.tvDownloadSpeed.visibility = View.GONE
    }

    /**
     * Only the status text changes; progress and speed keep their last values until the next
     * progress event.
     */
    private fun updateByRestart(viewHolder: DownloadListViewHolder, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        viewHolder.tvDownloadState.visibility = View.VISIBLE
        viewHolder.tvDownloadState.text = mContext.resources.getString(R.string.downloadWaiting)
    }

    /**
     * Shows the same text as a broken connection and hides the speed view while keeping its space.
     */
    private fun updateByOnError(viewHolder: DownloadListViewHolder, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        viewHolder.tvDownloadState.visibility = View.VISIBLE
        viewHolder.tvDownloadState.text = mContext.resources.getString(R.string.downloadUrlNotFound)
        viewHolder.tvDownloadSpeed.visibility = View.INVISIBLE
    }

    /**
     * Detaches listeners only from downloaders of the current records, so call it before refresh
     * replaces the list. Items without a downloader are skipped.
     */
    fun releaseListeners() {
        clickListener = null
        for (item in resourceRecords) {
            val task = DownloaderManager.getInstance().getDownloader(item.id)
            task?.setOnDownloadListener(null)
        }
    }

    /**
     * True when the holder now shows another position, so the event must not touch it.
     */
    private fun isTagNotEqualToPosition(viewHolder: DownloadListViewHolder, position: Int): Boolean {
        return viewHolder.tag != position
    }

    /**
     * The row count follows resourceRecords only, not checkList.
     */
    override fun getItemCount(): Int {
        return resourceRecords.size
    }

    /**
     * Replaces any earlier listener; the holders read the field at tap time, so rows already bound
     * use the new one.
     */
    fun setClickListener(clickListener: OnItemClickListener) {
        this.clickListener = clickListener
    }
}
