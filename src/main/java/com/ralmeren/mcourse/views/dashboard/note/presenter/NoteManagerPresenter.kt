/*
 * Backs a note-management screen in one of two modes chosen from the bundle. Block mode loads
 * every note of one block in a single request, while course mode pages through a course's notes
 * with refresh and load-more. Each load rebuilds a parallel list of check flags, one false entry
 * per note, and passes it to the view. deleteItems later reads that list to batch-delete the
 * checked notes. After a delete it announces the change on RxBus and reloads in the same mode.
 */
package com.ralmeren.mcourse.views.dashboard.note.presenter

import android.os.Bundle

import com.huawei.common.base.model.other.NoteItem
import com.huawei.common.base.model.other.NotePage
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.views.dashboard.note.contract.INoteManagerView
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.disposables.Disposable

import java.util.Collections

class NoteManagerPresenter : BaseRxPresenter<INoteManagerView>() {

    /**
     * Set once in initData. It decides which source retry, deleteItems and the post-delete reload
     * use.
     */
    var isBlockNote = false
    var courseId: String? = null
    private var blockId: String? = null

    private var isLoadingMore: Boolean = false
    private var isRefreshing: Boolean = false
    /**
     * Holds the course-mode result. A first load or a refresh replaces it, and load-more extends
     * it.
     */
    private var mNotePage: NotePage? = null
    /**
     * The 1-based page number sent to getCourseNote.
     */
    private var mPageIndex: Int = 1

    private var mNoteItems: MutableList<NoteItem> = mutableListOf()
    /**
     * The flags are indexed like the shown notes. The view receives this same list object, so
     * flags changed through it are exactly what deleteItems reads.
     */
    private var checkList: MutableList<Boolean> = mutableListOf()

    private val courseApi by lazy { CourseAPI.getInstance() }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        if (bundle != null) {
            courseId = bundle.getString("edxCourseId")
            isBlockNote = bundle.getBoolean("is_block_note")
            if (isBlockNote) {
                blockId = bundle.getString("block_id")
                mView.initBlockNote()
                getBlockNote()
            } else {
                requestData()
            }
        }
    }

    private fun getBlockNote() {
        addDisposableObserver(courseApi.getBlockNote(courseId, blockId)
                .subscribe({ it ->
                    mNoteItems = it.toMutableList()
                    // The new flags are all false and sized to the result, so 3 notes give [false,
                    // false, false] and earlier checks are lost.
                    val collection = Collections.nCopies(it.size, false)
                    checkList = ArrayList(collection)
                    mView.setResultData(it.toMutableList(), checkList)
                }, { mView.showError(it) })
        )
    }

    private fun requestData() {
        courseApi.getCourseNote(courseId, mPageIndex)
                .subscribe(object : SimpleObserver<NotePage>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        addDisposableObserver(d)
                        if (!isRefreshing && !isLoadingMore) {
                            // 只有非刷新和上拉加载时 才显示loading（避免和刷新/上拉加载更多的动画冲突）
                            mView.showLoading()
                        }
                    }

                    override fun onNext(t: NotePage) {
                        super.onNext(t)
                        // Load-more takes next from the new page and appends its results. When the
                        // held results are an empty list they are replaced instead, and when they
                        // are null nothing is added.
                        if (isLoadingMore) {
                            isLoadingMore = false
                            mView.showLoadMoreCompleted()

                            // data
                            if (mNotePage == null) {
                                mNotePage = t
                            } else {
                                mNotePage?.let {
                                    it.next = t.next
                                    if (it.results != null && it.results!!.isEmpty()) {
                                        it.results = t.results
                                    } else {
                                        t.results?.let { it1 ->
                                            it.results?.addAll(it1)
                                        }
                                    }
                                }
                            }
                        } else {
                            if (isRefreshing) {
                                isRefreshing = false
                                mNotePage = t
                                mView.showRefreshCompleted()
                            } else {
                                mNotePage = t
                                mView.showLoadingCompleted()
                            }
                        }

                        // The whole accumulated list is sent again with every check cleared.
                        // Load-more stays enabled only while next is non-empty.
                        if (mNotePage == null ||
                                (mNotePage?.results != null && mNotePage?.results!!.isEmpty())) {
                            mView.showEmpty()
                            mView.setLoadMoreEnable(false)
                        } else {
                            val size = mNotePage?.results?.size ?: 0
                            val collection = Collections.nCopies(size, false)
                            checkList = ArrayList(collection)
                            mView.setResultData(mNotePage?.results, checkList)
                            mView.setLoadMoreEnable(EmptyHelper.isNotEmpty(mNotePage?.next))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (isLoadingMore) {
                            isLoadingMore = false
                            // This undoes the increment made by loadMore. A failed request for
                            // page 3 leaves the index at 2, so the next load-more asks for page 3
                            // again.
                            mPageIndex--
                        }
                        mView.showError(e)
                    }
                })
    }

    override fun retry() {
        // Block mode reloads its single list. Course mode restarts at page 1 without the refresh
        // flag, so the full loading indicator appears.
        if (isBlockNote) return getBlockNote()
        resetPageIndex()
        requestData()
    }

    fun refresh() {
        isRefreshing = true
        resetPageIndex()
        requestData()
    }

    fun loadMore() {
        // The flag makes onNext merge rather than replace, and it stops onSubscribe from showing
        // loading.
        isLoadingMore = true
        mPageIndex++
        requestData()
    }

    private fun resetPageIndex() {
        mPageIndex = 1
    }

    fun deleteItems() {
        mView.showLoading()
        val application = BaseApplication.getApplication()
        val ids: MutableList<String> = ArrayList()
        // Flags [true, false, true] collect the ids at indices 0 and 2. Null or empty ids are
        // skipped.
        for (i in checkList.indices) {
            if (checkList[i]) {
                val id = when {
                    isBlockNote -> mNoteItems.getOrNull(i)?.id
                    else -> mNotePage?.results?.get(i)?.id
                }
                if (!id.isNullOrEmpty()) ids.add(id)
            }
        }
        mView.cancelEdit()
        addDisposableObserver(courseApi.batchDeleteNote(ids)
                .subscribe({}, {
                    // Success handling runs only for a NullPointerException. Any other error goes
                    // to the view and nothing is reloaded.
                    if (it is NullPointerException) {
                        ToastUtils.toastCenterShort(application,
                                application.getString(R.string.organize_success))
                        // 更新课程笔记
                        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_UPDATE_NOTE_COUNT))
                        if (isBlockNote) {
                            // 更新各个段落笔记
                            getBlockNote()
                            // This event makes a FragmentNoteManagerPresenter showing the same
                            // block reload its notes.
                            RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_DELETE_NOTES, blockId))
                        } else refresh() // 更新当前课程笔记
                    } else {
                        mView.showError(it)
                    }
                }))
    }
}
