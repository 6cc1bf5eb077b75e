/*
 * Runs okdownload tasks synchronously on the calling thread. execute first skips tasks that are
 * already completed, then checks its own running list for a conflicting call. Only then does it
 * create a DownloadCall, record it and run it outside the lock. finish undoes that bookkeeping for
 * calls made here, while calls flagged asyncExecuted go to the base dispatcher. The running and
 * finishing lists are shared state guarded by synchronized(this), and setDownloadStore must be
 * called before execute because every call is built with the store.
 */
package com.huawei.common.library.download.manager

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.breakpoint.DownloadStore
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import com.liulishuo.okdownload.core.download.DownloadCall
import java.io.File

/**
 * 在当前线程同步执行下载任务的分发器
 */
class DownloadM3u8Dispatcher : DownloadDispatcher() {
    /**
     * Holds the task for the current thread; execute sets it and reads it back inside the lock.
     */
    private val threadLocal: ThreadLocal<DownloadTask> = ThreadLocal()
    /**
     * Store handed to every call this class creates; it is lateinit, so execute before
     * setDownloadStore throws.
     */
    private lateinit var mStore: DownloadStore

    override fun setDownloadStore(store: DownloadStore) {
        super.setDownloadStore(store)
        mStore = store
    }

    override fun execute(task: DownloadTask) {
        threadLocal.set(task)
        Util.d("DownloadM3u8Dispatcher", "execute: $task")
        val call: DownloadCall
        synchronized(this) {
            val threadTask = threadLocal.get()!!
            if (inspectCompleted(threadTask)) {
                return
            }
            if (inspectForConflict(threadTask, runningSyncCalls)) {
                return
            }
            // Passing asyncExecuted as false marks the call as made here, which steers it into
            // this class's branch of finish.
            call = DownloadCall.create(
                threadTask, false,
                mStore
            )
            runningSyncCalls.add(call)
        }
        // Runs the whole download on the caller's thread after the lock is released, so finish and
        // other execute calls can take the lock meanwhile.
        call.run()
    }

    /**
     * Only calls flagged asyncExecuted reach the base finish; other calls are removed from this
     * dispatcher's lists here.
     */
    override fun finish(call: DownloadCall?) {
        if (call?.asyncExecuted == true) {
            super.finish(call)
        } else if (call != null) {
            synchronized(this) {
                runningSyncCalls.remove(call)
                finishingCalls.remove(call)
            }
        }
    }

    /**
     * These are this class's own lists, read and changed only while holding the lock on this
     * dispatcher.
     */
    private val runningSyncCalls: MutableList<DownloadCall> = ArrayList()
    private val finishingCalls: MutableList<DownloadCall> = ArrayList()

    private fun inspectCompleted(task: DownloadTask): Boolean {
        // Short-circuits only when the task allows passing if completed and its status shows it
        // complete; a task without a filename also needs the strategy to recover one from the
        // store.
        if (!task.isPassIfAlreadyCompleted) return false
        if (!StatusUtil.isCompleted(task)) return false
        if (task.filename == null && !OkDownload.with().downloadStrategy()
                .validFilenameFromStore(task)
        ) {
            return false
        }
        // Reports the task as ended with COMPLETED so listeners hear of it even though no call
        // runs; returning true tells execute to stop.
        OkDownload.with().downloadStrategy().validInfoOnCompleted(task, mStore)
        OkDownload.with().callbackDispatcher().dispatch().taskEnd(
            task,
            EndCause.COMPLETED, null
        )
        return true
    }

    private fun inspectForConflict(
        task: DownloadTask,
        calls: MutableCollection<DownloadCall>
    ): Boolean {
        // Skips cancelled calls and returns at the first match, so later entries are not examined.
        val iterator = calls.iterator()
        while (iterator.hasNext()) {
            val call = iterator.next()
            if (call.isCanceled) {
                continue
            }
            if (call.equalsTask(task)) {
                // A finishing call for the same task is moved aside rather than blocking, which
                // lets the new call start; a live call for the same task is a conflict.
                return if (call.isFinishing) {
                    Util.d(
                        "DownloadM3u8Dispatcher",
                        "task: " + task.id + " is finishing, move it to finishing list"
                    )
                    finishingCalls.add(call)
                    iterator.remove()
                    false
                } else {
                    true
                }
            }
            val targetFile: File? = call.file
            val currentFile: File? = task.file
            // A different task that would write the same file also counts as a conflict.
            if (targetFile != null && currentFile != null && targetFile == currentFile) {
                return true
            }
        }
        return false
    }
}
