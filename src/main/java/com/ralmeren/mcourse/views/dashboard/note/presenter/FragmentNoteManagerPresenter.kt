/*
 * Drives a note list for one course block. It reads the course, block, position and type from the
 * arguments bundle, loads that block's notes through CourseAPI and hands them to the
 * NoteManagerContract view. Add, edit and delete calls go to the same API and then update the view
 * in place, and add and delete also post a note-count event on RxBus. It listens on RxBus for
 * delete-notes events that name its own block and reloads when one arrives. All of its
 * subscriptions share one CompositeDisposable, which is released when the observed lifecycle is
 * destroyed.
 */
package com.ralmeren.mcourse.views.dashboard.note.presenter

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.huawei.common.base.model.other.NoteItem
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseApplication
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.views.dashboard.note.contract.NoteManagerContract
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.disposables.CompositeDisposable

/**
 * As a DefaultLifecycleObserver it must be registered with a lifecycle, or onDestroy never runs
 * and its subscriptions stay alive.
 */
class FragmentNoteManagerPresenter(private val mView: NoteManagerContract.View)
    : NoteManagerContract.Presenter, DefaultLifecycleObserver {

    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    private val courseApi by lazy { CourseAPI.getInstance() }

    /**
     * These stay null when initData gets no bundle. In that case no load starts and no RxBus
     * listener is registered.
     */
    var courseId: String? = null
    var blockId: String? = null
    var positionStr: String? = null
    var noteType: String? = null

    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            courseId = bundle.getString("edxCourseId")
            blockId = bundle.getString("block_id")
            positionStr = bundle.getString("note_position")
            noteType = bundle.getString("note_type")
            getBlockNote(courseId, blockId)
            observeRxBusEvent()
        }
    }

    /**
     * 获取段落笔记
     */
    private fun getBlockNote(courseId: String?, blockId: String?) {
        // An empty result and any request error both end in the empty state, so a failure looks
        // the same as having no notes.
        mView.showLoading()
        mCompositeDisposable.add(courseApi.getBlockNote(courseId, blockId).subscribe({ it ->
            if (it.isEmpty()) {
                mView.showEmpty()
            } else {
                // The view gets blockId back together with a mutable copy of the list.
                mView.setResultData(blockId, it.toMutableList())
            }
        }, {
            mView.showEmpty()
        }))
    }

    /**
     * 删除笔记
     */
    fun deleteNote(context: Context?, item: NoteItem?, position: Int) {
        if (item != null) {
            mCompositeDisposable.add(courseApi.deleteNote(item.id)
                    .subscribe({}, {
                        // The success callback is empty. The toast, the count event and the row
                        // removal run only when the call ends with a NullPointerException, and any
                        // other error is dropped silently.
                        if (it is NullPointerException) {
                            ToastUtils.toastCenterShort(context, context?.getString(R.string.delete_success))
                            RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_UPDATE_NOTE_COUNT))
                            mView.deleteNote(position)
                        }
                    }))
        }
    }

    /**
     * 发布笔记
     */
    fun postNote(noteItem: NoteItem?) {
        // This method takes no Context, so toasts use the application context instead.
        val application = BaseApplication.getApplication()
        mCompositeDisposable.add(courseApi.postNote(noteItem)
                .subscribe({
                    ToastUtils.toastCenterShort(application, application.getString(R.string.add_success))
                    // The note returned by the server, not the one passed in, is what gets added
                    // to the view.
                    RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_UPDATE_NOTE_COUNT))
                    // 直接更新ui
                    mView.addNote(it)
                }, {
                    ToastUtils.toastCenterShort(application, application.getString(R.string.add_failed))
                }))
    }

    /**
     * 更新笔记
     */
    fun updateNote(noteItem: NoteItem?) {
        val application = BaseApplication.getApplication()
        // A null item is ignored with no toast. Edits post no note-count event, unlike add and
        // delete.
        if (noteItem != null) {
            mCompositeDisposable.add(courseApi.editNote(noteItem.id, noteItem)
                    .subscribe({
                        ToastUtils.toastCenterShort(application, application.getString(R.string.edit_success))
                        // 直接更新ui
                        mView.updateNote(it)
                    }, {
                        ToastUtils.toastCenterShort(application, application.getString(R.string.edit_failed))
                    }))
        }
    }

    private fun observeRxBusEvent() {
        mCompositeDisposable.add(
                RxBus.getInstance().toObserverable().subscribe { event: RxBus.Event ->
                    when (event.code) {
                        // A reload happens only when the event content equals this presenter's
                        // non-empty block id. For example, content "b1" with blockId "b1" reloads,
                        // while null or "b2" does nothing.
                        ActionType.RXBUS_DELETE_NOTES -> {
                            val blockId = event.content as String?
                            if (!blockId.isNullOrEmpty() && blockId == this.blockId) getBlockNote(courseId, this.blockId)
                        }
                    }
                }
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onDestroy(owner)
        // Once disposed, the composite also disposes anything added to it later, so requests that
        // finish after destruction are cancelled at once.
        mCompositeDisposable.dispose()
        mCompositeDisposable.clear()
    }
}
