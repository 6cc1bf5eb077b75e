/*
 * Renders download records as rows: each row shows its name and type, plus either the final file
 * size or the live progress of the downloader found by the record's id. Binding first draws a
 * snapshot of the downloader's state through initStatus and then registers a listener that keeps
 * updating the same holder as callbacks arrive. Each callback compares the holder's tag with the
 * position it was registered for, so a holder recycled for another row ignores stale updates. Edit
 * mode shows checkboxes whose states live in checkList, a list indexed by position that the caller
 * must fill and keep aligned with resourceRecords. releaseListeners detaches everything the
 * adapter has registered.
 */
package com.ralmeren.mcourse.views.downloadmanager.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.mcourse.R
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.db.entity.DownloadStatus
import com.huawei.common.library.download.listener.OnDownloadListener
import com.ralmeren.module.download.manager.BaseDownloader
import com.ralmeren.module.download.manager.DownloaderManager
import com.ralmeren.module.download.utils.Unit

import java.io.File
import java.util.Locale

/**
 * mContext is used here only to look up string resources for the status label.
 */
class DownloadManagerAdapter(var mContext: Context) :
    RecyclerView.Adapter<DownloadManagerAdapter.DownloadListViewHolder>() {
    /**
     * Replaced through refresh; entries are also changed in place when a download finishes
     * (downloadStatus and fileSize), both in initStatus and updateCompleteView.
     */
    var resourceRecords: List<DownloadItem> = emptyList()
    private var clickListener: OnItemClickListener? = null
    /**
     * One flag per adapter position; the adapter never grows or shrinks it, so refresh leaves it
     * as it was. Positions beyond its size read as unchecked and cannot be toggled.
     */
    var checkList: MutableList<Boolean> = ArrayList()

    /**
     * Rebinding every row is what shows or hides the checkboxes through initSelectMap.
     */
    var isEditing = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Only sets the entries that already exist, e.g. with three entries a "select all" sets
     * exactly three flags, whatever the row count.
     */
    fun resetCheckList(isChecked: Boolean) {
        (0 until checkList.size).forEach { i -> checkList[i] = isChecked }
        notifyDataSetChanged()
    }

    /**
     * getOrNull makes an out-of-range position a no-op; only the toggled row is rebound.
     */
    fun changeCheckStatus(position: Int) {
        checkList.getOrNull(position)?.let {
            checkList[position] = !it
            notifyItemChanged(position)
        }
    }

    /**
     * Number of true flags, e.g. [true, false, true] gives 2.
     */
    fun getCheckedCount(): Int {
        return checkList.count {
            it
        }
    }

    /**
     * Rebinds every row, which re-registers a listener for each visible unfinished download;
     * checkList is left untouched.
     */
    fun refresh(allTasks: List<DownloadItem>) {
        resourceRecords = allTasks
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadListViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_download_item, parent, false)
        return DownloadListViewHolder(view)
    }

    /**
     * Checkbox state is applied first, and the tag is set before any listener is registered, so
     * callbacks from this bind match the holder and older ones do not. Type "audio" and "pdf" get
     * their own labels; anything else, including null, is shown as video.
     */
    override fun onBindViewHolder(holder: DownloadListViewHolder, position: Int) {
        initSelectMap(
            holder,
            position,
        )

        val oneCourse = resourceRecords[position]
        // A listener registered in an earlier bind still holds this holder and its old position;
        // after this assignment its callbacks fail the tag check and are dropped.
        holder.tag = position
        holder.tvResourceName.text = oneCourse.itemName
        if ("audio" == oneCourse.resourceType) {
            holder.tvResourceType.setText(R.string.audio)
        } else if ("pdf" == oneCourse.resourceType) {
            holder.tvResourceType.setText(R.string.document)
        } else {
            holder.tvResourceType.setText(R.string.video)
        }
        // Finished records show only the stored size and need no downloader or listener.
        if (oneCourse.isComplete) {
            holder.mProgressBar.visibility = View.GONE
            holder.tvDownloadSpeed.visibility = View.GONE
            holder.tvDownloadState.visibility = View.GONE
            holder.tvDownloadedPercent.visibility = View.GONE
            holder.tvResourceSize.visibility = View.VISIBLE
            holder.tvResourceSize.text = Unit.getSpeedWithSizeDefault(oneCourse.fileSize)
        } else {
            // Looked up by record id; null when the manager holds no downloader for that id, and
            // then no state is drawn and no listener set.
            val task = DownloaderManager.getInstance().getDownloader(oneCourse.id)
            if (task != null) {
                val status = task.state
                initStatus(holder, status, task, position)
                initListener(holder, task, position)
            }
        }
    }

    /**
     * Missing entries in checkList show as unchecked.
     */
    private fun initSelectMap(holder: DownloadListViewHolder, position: Int) {
        (checkList.getOrNull(position) ?: false).let {
            holder.mCheckBox.isChecked = it
        }

        if (isEditing) {
            holder.mCheckBox.visibility = View.VISIBLE
        } else {
            holder.mCheckBox.visibility = View.GONE
        }
    }

    /**
     * Setting a listener replaces the downloader's previous one, so only the latest bound holder
     * is updated. The progress Long is narrowed to Int before clamping. onUnSupportBk changes
     * nothing.
     */
    private fun initListener(holder: DownloadListViewHolder, task: BaseDownloader, position: Int) {
        task.setOnDownloadListener(object : OnDownloadListener {
            override fun onProgress(progress: Long, offset: Long, speed: String) {
                updateItemView(holder, progress.toInt(), speed, position)
            }

            override fun onComplete(f: File?, offset: Long) {
                updateCompleteView(holder, offset, position)
            }

            override fun onBreak(msg: String) {
                updateBreakView(holder, position)
            }

            override fun onConnected(offset: Int) {
                updateByConnect(holder, position)
            }

            override fun onStop() {
                updateByStop(holder, position)
            }

            override fun onRestart() {
                updateByRestart(holder, position)
            }

            override fun onError() {
                updateByOnError(holder, position)
            }

            override fun onEncrypt() {
                updateEncryptView(holder, position)
            }

            override fun onUnSupportBk() {
            }
        })
    }

    /**
     * Draws the row from the downloader's current state without waiting for a callback. DONE
     * copies the downloaded byte count (task.offset) into the record as its size. STOP sets the
     * bar to 0 before setProgress puts back the real percent. FAILED and ERROR show the same
     * label; states not listed leave the views as they were.
     */
    private fun initStatus(holder: DownloadListViewHolder, status: BaseDownloader.State, task: BaseDownloader, position: Int) {
        when (status) {
            BaseDownloader.State.DONE -> {
                resourceRecords[position].downloadStatus = DownloadStatus.STATUS_COMPLETE
                resourceRecords[position].fileSize = task.offset
                holder.mProgressBar.visibility = View.GONE
                holder.tvDownloadSpeed.visibility = View.GONE
                holder.tvDownloadState.visibility = View.GONE
                holder.tvDownloadedPercent.visibility = View.GONE
                holder.tvResourceSize.visibility = View.VISIBLE
                holder.tvResourceSize.text = Unit.getSpeedWithSizeDefault(task.offset)
            }
            BaseDownloader.State.AVALIABLE -> {
                holder.mProgressBar.visibility = View.VISIBLE
                holder.tvDownloadSpeed.visibility = View.GONE
                holder.tvDownloadState.visibility = View.VISIBLE
                setProgress(holder, task.per)
                setDownloadBtn(holder, task)
                holder.tvResourceSize.visibility = View.GONE
            }
            BaseDownloader.State.STOP -> {
                holder.mProgressBar.visibility = View.VISIBLE
                holder.mProgressBar.progress = 0
                setProgress(holder, task.per)
                holder.tvDownloadSpeed.visibility = View.GONE
                holder.tvDownloadState.visibility = View.VISIBLE
                holder.tvDownloadState.text = mContext.resources.getString(R.string.downloadPause)
                holder.tvResourceSize.visibility = View.GONE
            }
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
     * Values above 100 show as 99, e.g. 130 gives a bar at 99 and "99%"; 1 to 100 are shown as is;
     * 0 or less resets the bar and hides the percent text. Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    private fun setProgress(holder: DownloadListViewHolder, percent: Long) {
        if (percent > 100) {
            holder.mProgressBar.progress = 99
            holder.tvDownloadedPercent.visibility = View.VISIBLE
            holder.tvDownloadedPercent.text = String.format(Locale.US, "%d%%", 99)
        } else {
            if (percent > 0) {
                holder.mProgressBar.progress = percent.toInt()
                holder.tvDownloadedPercent.visibility = View.VISIBLE
                holder.tvDownloadedPercent.text = String.format(Locale.US, "%d%%", percent)
            } else {
                holder.mProgressBar.progress = 0
                holder.tvDownloadedPercent.visibility = View.GONE
            }
        }
    }

    /**
     * The status label is hidden only when bytes have been written and the task reports it is
     * downloading; otherwise it reads "waiting".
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
     * Same clamping as setProgress, except that 0 shows "0%" instead of hiding the text, e.g. -5
     * gives "0%" and 150 gives "99%".
     */
    private fun updateItemView(viewHolder: DownloadListViewHolder, progressValue: Int, speed: String, position: Int) {
        var progress = progressValue
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        if (progress > 100) {
            progress = 99
        } else if (progress <= 0) {
            progress = 0
        }
        viewHolder.mProgressBar.progress = progress
        viewHolder.tvDownloadedPercent.visibility = View.VISIBLE
        viewHolder.tvDownloadedPercent.text = "$progress%"
        viewHolder.tvDownloadState.visibility = View.GONE
        // The speed is compared literally with "0.0 B/s"; that exact text counts as no speed and
        // leaves the speed label hidden, any other text is shown.
        if ("0.0 B/s" != speed) {
            viewHolder.tvDownloadSpeed.visibility = View.VISIBLE
            viewHolder.tvDownloadSpeed.text = speed
        }
        // Only an exact 100 reaches here, because larger values were already turned into 99; the
        // size label is not made visible in this branch.
        if (progress == 100) {
            viewHolder.mProgressBar.visibility = View.GONE
            viewHolder.tvDownloadSpeed.visibility = View.GONE
            viewHolder.tvDownloadedPercent.visibility = View.GONE
        } else {
            viewHolder.mProgressBar.visibility = View.VISIBLE
            viewHolder.tvDownloadSpeed.visibility = if ("0.0 B/s" != speed) View.VISIBLE else View.GONE
            viewHolder.tvResourceSize.visibility = View.GONE
        }
    }

    /**
     * Marks the record complete and swaps the progress views for the final size.
     */
    private fun updateCompleteView(viewHolder: DownloadListViewHolder, offSet: Long, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        // The list may have been replaced by refresh with a shorter one after this listener was
        // registered, so the index is checked before the record is written.
        if (position >= resourceRecords.size) {
            return
        }
        // The percent text is set to 100% and then hidden again a few lines below; the row ends
        // showing only the size.
        viewHolder.mProgressBar.progress = 100
        viewHolder.tvDownloadedPercent.visibility = View.VISIBLE
        viewHolder.tvDownloadedPercent.text = "100%"
        viewHolder.tvDownloadState.visibility = View.GONE
        resourceRecords[position].downloadStatus = DownloadStatus.STATUS_COMPLETE
        resourceRecords[position].fileSize = offSet
        viewHolder.mProgressBar.visibility = View.GONE
        viewHolder.tvResourceSize.visibility = View.VISIBLE
        viewHolder.tvResourceSize.text = Unit.getSpeedWithSizeDefault(offSet)
        viewHolder.tvDownloadSpeed.visibility = View.GONE
        viewHolder.tvDownloadedPercent.visibility = View.GONE
    }

    /**
     * Break, error and encrypt callbacks use INVISIBLE for the speed, so it keeps its space, while
     * connect and stop use GONE, which collapses it.
     */
    private fun updateBreakView(viewHolder: DownloadListViewHolder, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        viewHolder.tvDownloadState.visibility = View.VISIBLE
        viewHolder.tvDownloadState.text = mContext.resources.getString(R.string.downloadUrlNotFound)
        viewHolder.tvDownloadSpeed.visibility = View.INVISIBLE
    }

    private fun updateEncryptView(viewHolder: DownloadListViewHolder, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        viewHolder.tvDownloadState.visibility = View.VISIBLE
        viewHolder.tvDownloadState.text = mContext.resources.getString(R.string.encrypting)
        viewHolder.tvDownloadSpeed.visibility = View.INVISIBLE
    }

    /**
     * Shows the connected label in place of any speed.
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
     * Pause shows the same label as initStatus uses for STOP.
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
     * The speed label is left as it was.
     */
    private fun updateByRestart(viewHolder: DownloadListViewHolder, position: Int) {
        if (isTagNotEqualToPosition(viewHolder, position)) {
            return
        }
        viewHolder.tvDownloadState.visibility = View.VISIBLE
        viewHolder.tvDownloadState.text = mContext.resources.getString(R.string.downloadWaiting)
    }

    /**
     * Shows the same label as a break or a FAILED/ERROR state.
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
     * Clears the click listener and removes the download listener of each downloader whose id is
     * in the current list, so they no longer hold this adapter's holders. Downloaders of records
     * dropped by an earlier refresh are not reached.
     */
    fun releaseListeners() {
        clickListener = null
        for (m in resourceRecords) {
            val task = DownloaderManager.getInstance().getDownloader(m.id)
            task?.setOnDownloadListener(null)
        }
    }

    /**
     * True when the holder has since been bound to another position, meaning the update belongs to
     * a different row.
     */
    private fun isTagNotEqualToPosition(viewHolder: DownloadListViewHolder, position: Int): Boolean {
        return viewHolder.tag != position
    }

    override fun getItemCount(): Int {
        return resourceRecords.size
    }

    fun setClickListener(clickListener: OnItemClickListener) {
        this.clickListener = clickListener
    }

    /**
     * Each holder also reports clicks on its whole row to the adapter's click listener.
     */
    inner class DownloadListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val mCheckBox: CheckBox = itemView.findViewById(R.id.download_select)
        val tvResourceName: TextView

        // 进度条
        val mProgressBar: ProgressBar
        val tvResourceSize // 文件大小
            : TextView
        val tvDownloadSpeed // 下载速度
            : TextView
        val tvDownloadState // 下载状态
            : TextView
        val tvDownloadedPercent // 下载进度 百分比
            : TextView
        val tvResourceType: TextView
        /**
         * Adapter position this holder was last bound to; set in onBindViewHolder and read by
         * every download callback.
         */
        var tag = 0

        init {
            tvResourceName = itemView.findViewById(R.id.download_couse_name)
            mProgressBar = itemView.findViewById(R.id.download_seekBar_v2)
            tvResourceSize = itemView.findViewById(R.id.tv_resource_size)
            tvDownloadSpeed = itemView.findViewById(R.id.tv_download_speed)
            tvDownloadState = itemView.findViewById(R.id.download_btn_progress)
            tvDownloadedPercent = itemView.findViewById(R.id.download_tv_progress_percent)
            tvResourceType = itemView.findViewById(R.id.tv_resource_type)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder is not bound to a
            // current position, so listeners should check for it.
            clickListener?.onClick(v, adapterPosition)
        }
    }

    interface OnItemClickListener {
        fun onClick(view: View, position: Int)
    }
}
