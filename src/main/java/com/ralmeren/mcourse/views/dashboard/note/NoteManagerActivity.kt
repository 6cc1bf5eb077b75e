/*
 * Shows the user's notes in a list and, in an edit mode, lets them select notes and delete them.
 * The presenter loads pages and reports back through the view callbacks, which drive the state
 * view and the refresh layout. Tapping a note outside edit mode opens its course unit, after
 * saving a video play position or a PDF page first. The isEditing and isBlockNote flags decide
 * what a tap does and which controls are on. Which notes are checked is kept in the adapter's
 * checkList, and setBottomState keeps the bottom bar in step with it.
 */
package com.ralmeren.mcourse.views.dashboard.note

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.toBlockModel
import com.huawei.common.base.model.other.NoteItem
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.business.cache.NoteManager
import com.huawei.common.library.db.business.VideoRecordBiz
import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.dashboard.note.adapter.NoteManagerAdapter
import com.ralmeren.mcourse.views.dashboard.note.contract.INoteManagerView
import com.ralmeren.mcourse.views.dashboard.note.presenter.NoteManagerPresenter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_note_manager.*
import java.util.Locale

class NoteManagerActivity : BaseMvpActivity<NoteManagerPresenter>(), INoteManagerView {

    companion object {
        private const val TAG = "NoteManagerActivity"
    }

    /**
     * Holds the rows, the checked flags and the adapter's own edit flag, which goToEdit and
     * cancelEdit keep equal to isEditing.
     */
    private val mAdapter by lazy { NoteManagerAdapter() }
    /**
     * Decides whether a row tap toggles its check or opens the note's unit.
     */
    private var isEditing = false
    /**
     * Set only by initBlockNote, and never cleared in the code shown. While true, cancelEdit and
     * initListeners don't turn refresh back on, and the organize button stays hidden.
     */
    private var isBlockNote = false

    override fun getLayoutResID(): Int = R.layout.activity_note_manager

    override fun initPresenter(): NoteManagerPresenter = NoteManagerPresenter()

    override fun initViews() {
        super.initViews()

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
        recycler_view.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                setDrawable(ContextCompat.getDrawable(this@NoteManagerActivity, R.drawable.edx_divider_message)!!)
            })
    }

    override fun initListeners() {
        title_view.leftImageButton.setOnClickListener {
            finish()
        }

        state_view.setOnRetryListener {
            mPresenter.retry()
        }

        // In block mode the refresh switches stay as initBlockNote left them.
        if (!isBlockNote) {
            refresh_layout.setEnableRefresh(true)
            refresh_layout.setEnableLoadMore(true)
        }

        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPresenter.refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPresenter.loadMore()
            }
        })

        title_view.rightTextView.setOnClickListener {
            if (!isEditing) goToEdit()
            else cancelEdit()
        }

        // The confirm dialog opens only when at least one note is checked.
        tv_delete.setOnClickListener {
            if (mAdapter.getCheckedCount() > 0) {
                showCancelDialog()
            }
        }

        tv_select_all.setOnClickListener {
            // An empty list returns here, because 0 checked equals 0 items and would otherwise
            // take the deselect branch.
            if (mAdapter.itemCount == 0) return@setOnClickListener
            // For example, with 3 of 5 checked every note gets checked; with 5 of 5 every note
            // gets unchecked.
            if (mAdapter.getCheckedCount() != mAdapter.itemCount) {
                setSelectAllStatus(true)
            } else {
                setSelectAllStatus(false)
            }
        }


        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.getItem(position)?.let { item ->
                if (isEditing) {
                    // Toggling a check also recomputes the select-all box and the delete count.
                    mAdapter.changeCheckStatus(position)
                    setBottomState()
                }else {
                    // A note without a usageId does nothing when tapped.
                    val id = item.usageId ?: return@let

                    // Video notes store the play position, PDF notes cache the page before opening the unit
                    when {
                        // Video blocks are found by substring. The quote is read as a play
                        // position, and 0 is used when it isn't a number. The position is saved
                        // for the current user, and control then falls through to
                        // showCourseUnitDetail.
                        id.contains("videojs") || id.contains("flowplayer") -> {
                            CEdxCourseCache.getComponentByIdFromAppLevelCache(item.courseId, id)?.let {
                                val longQuote = NumberHelper.parseLong(item.quote, 0L)
                                VideoRecordBiz.saveLastPlayPosition(this@NoteManagerActivity,
                                        item.courseId,
                                        it.blockId,
                                        longQuote,
                                        LoginPrefs.getInstance().username)
                            }
                        }
                        id.contains("pdf") -> {
                            // A quote such as "12/40" caches page 12 for this id. A quote without
                            // "/" leaves the cache alone.
                            if (!item.quote.isNullOrEmpty() && item.quote!!.contains("/")) {
                                val page: Int = NumberHelper.parseInt(item.quote?.split("/")?.getOrNull(0))
                                NoteManager.getInstance().cachePdfNotePages(id, page)
                            }

                            // The lookup here uses the presenter's courseId, while the video
                            // branch uses the note's own courseId.
                            val component: CourseComponent? = CEdxCourseCache.getComponentByIdFromAppLevelCache(mPresenter.courseId, id)
                            // If the component isn't cached, the size is 0 and the note opens
                            // through showCourseUnitDetail.
                            val parentChildSize: Int = component?.parent?.children?.size ?: 0

                            // A unit with siblings is opened on its own
                            if (parentChildSize > 1) {
                                CourseRouter.goToCourseOneUnit(this@NoteManagerActivity, component?.toBlockModel())
                                // Leaves the listener so the generic unit route below does not run
                                // as well.
                                return@setOnItemClickListener
                            }
                        }
                    }
                    CourseRouter.showCourseUnitDetail(this@NoteManagerActivity, item.courseId, id, false)
                }
            }
        }
    }

    private fun showCancelDialog() {
        CenterDialogFragment.newInstance(getString(R.string.sure_delete_note)).apply {
            setPositiveClick {
                // The presenter's deleteItems runs only after the user confirms, and the bottom
                // bar is refreshed just before it.
                setBottomState()
                mPresenter.deleteItems()
            }
        }.show(supportFragmentManager, TAG)
    }

    override fun setResultData(dataList: MutableList<NoteItem>?, checkList: MutableList<Boolean>) {
        // A null or empty result hides the organize button and shows the empty state, and the
        // adapter data is not replaced.
        if (dataList.isNullOrEmpty()) {
            showEmpty()
            return
        }

        mAdapter.setNewData(dataList)
        mAdapter.checkList = checkList
        state_view.showNormal()
        if (!isBlockNote) title_view.rightTextView.visibility = View.VISIBLE
        // When the presenter is in block mode, every delivered result puts the screen straight
        // into edit mode.
        if (mPresenter.isBlockNote) goToEdit()
    }

    override fun showError(e: Throwable) {
        state_view.showError()
    }

    override fun showLoadingCompleted() {
        state_view.showNormal()
    }

    override fun showRefreshCompleted() {
        refresh_layout.finishRefresh()
    }

    override fun showLoadMoreCompleted() {
        refresh_layout.finishLoadMore()
    }

    override fun showRefreshFailed() {
        refresh_layout.finishRefresh(false)
    }

    override fun showLoadMoreFailed() {
        // Ends load-more with no delay, marks it failed, and leaves the no-more-data flag off so
        // the user can try again.
        refresh_layout.finishLoadMore(0, false, false)
    }

    override fun setLoadMoreEnable(hasNext: Boolean) {
        // When hasNext is false the footer is marked as having no more data.
        refresh_layout.finishLoadMore(0, true, !hasNext)
    }

    override fun showLoading() {
        state_view.showLoading()
    }

    override fun showEmpty() {
        // INVISIBLE keeps the button's space in the title bar, while GONE would not.
        title_view.rightTextView.visibility = View.INVISIBLE
        state_view.showEmpty(R.string.note_empty)
    }

    /**
     * Turns the screen into block-note mode: the top view is hidden, the adapter is told these are
     * not course notes, refresh and load-more are off, and the organize button is hidden.
     */
    override fun initBlockNote() {
        isBlockNote = true
        top_view.visibility = View.GONE
        mAdapter.isCourseNote = false
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableLoadMore(false)
        title_view.rightTextView.visibility = View.INVISIBLE
    }

    /**
     * Shows the select/delete bar and changes the right button to cancel. Refresh and load-more
     * are turned off while notes are being selected.
     */
    private fun goToEdit() {
        ll_select_and_delete.visibility = View.VISIBLE
        title_view.rightTextView.text = getString(R.string.download_cancel)
        title_view.rightTextView.setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
        isEditing = true
        mAdapter.isEditing = true
        setBottomState()
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableRefresh(false)
        top_view.visibility = View.GONE
        title_view.centerTextView.text = getString(R.string.organize_notebook)
    }

    override fun cancelEdit() {
        ll_select_and_delete.visibility = View.GONE
        title_view.rightTextView.text = getString(R.string.organize)
        title_view.rightTextView.setTextColor(ContextCompat.getColor(this, R.color.nav_bar_title_color))
        title_view.centerTextView.text = getString(R.string.note_book)
        isEditing = false
        // All checks are cleared before edit mode ends, so the next edit starts with nothing
        // selected.
        mAdapter.resetCheckList(false)
        mAdapter.isEditing = false
        setBottomState()
        // In block mode, refresh stays off and the top view stays hidden.
        if (!isBlockNote) {
            refresh_layout.setEnableLoadMore(true)
            refresh_layout.setEnableRefresh(true)
            top_view.visibility = View.VISIBLE
        }
    }

    /**
     * With 2 of 5 checked, select-all is plain and the delete label reads with a count of 2. With
     * 0 items, 0 equals 0, so select-all shows as highlighted.
     */
    private fun setBottomState() {
        val checkedCount = mAdapter.getCheckedCount()
        if (checkedCount == mAdapter.itemCount) changeSelectAllStatus(true)
        else changeSelectAllStatus(false)

        if (checkedCount > 0) changeDeleteStatus(true)
        else changeDeleteStatus(false)
    }


    /**
     * Updates the look of the select-all box.
     * @param isHighlight Boolean
     */
    private fun changeSelectAllStatus(isHighlight: Boolean) {
        if (isHighlight) {
            val drawable = ContextCompat.getDrawable(this, R.drawable.icon_sel_yes)
            tv_select_all.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            tv_select_all.setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
        } else {
            val drawable = ContextCompat.getDrawable(this, R.drawable.icon_sel_nor)
            tv_select_all.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            tv_select_all.setTextColor(ContextCompat.getColor(this, R.color.x333333))
        }
    }

    /**
     * The highlighted label adds the checked count in parentheses. Locale.US is used to format the
     * number.
     */
    private fun changeDeleteStatus(isHighlight: Boolean) {
        if (isHighlight) {
            tv_delete.setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
            val checkedCount = mAdapter.getCheckedCount()
            if (checkedCount != 0) {
                tv_delete.text = String.format(Locale.US, "%s(%d)", getString(R.string.delete), checkedCount)
            } else {
                tv_delete.text = getString(R.string.delete)
            }
        } else {
            tv_delete.setTextColor(ContextCompat.getColor(this, R.color.xBBBBBB))
            tv_delete.text = getString(R.string.delete)
        }
    }

    /**
     * Selects or deselects all notes.
     * @param isChecked Boolean
     */
    private fun setSelectAllStatus(isChecked: Boolean) {
        // The bottom bar is set straight from isChecked here. changeDeleteStatus(true) still reads
        // the count back from the adapter after the reset.
        mAdapter.resetCheckList(isChecked)
        changeSelectAllStatus(isChecked)
        changeDeleteStatus(isChecked)
    }

}
