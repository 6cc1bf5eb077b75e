/*
 * Shows a block's notes in a bottom sheet that hosts a list, an add button and an organize button.
 * The arguments built by newInstance go to FragmentNoteManagerPresenter, which observes this
 * fragment's lifecycle and calls back through the NoteManagerContract.View methods. New notes come
 * from BottomNotePopupWindow through onDismissed, and edited notes come back from the editor
 * screen through onActivityResult, which reuses that same path. After each list change, the
 * adapter's list is written to NoteManager under the block id.
 */
package com.ralmeren.mcourse.views.dashboard.note.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.base.model.other.NoteItem
import com.huawei.common.business.cache.NoteManager
import com.huawei.common.utils.getDp
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.dashboard.note.adapter.NoteFragmentAdapter
import com.ralmeren.mcourse.views.dashboard.note.contract.NoteManagerContract
import com.ralmeren.mcourse.views.dashboard.note.listener.OnEditDismissListener
import com.ralmeren.mcourse.views.dashboard.note.presenter.FragmentNoteManagerPresenter
import com.ralmeren.mcourse.views.dashboard.note.widget.BottomNotePopupWindow
import com.ralmeren.mcourse.views.unit.CourseUnitNavigationActivity
import com.ralmeren.mcourse.views.video.MVideoHomeActivity
import kotlinx.android.synthetic.main.fragment_note_manager.*

class NoteManagerFragment : BottomSheetDialogFragment(), OnEditDismissListener, NoteManagerContract.View {

    companion object {
        private const val TAG = "NoteManagerFragment"

        /**
         * The four keys are read back when initData passes arguments to the presenter; each value
         * may be null except type.
         */
        fun newInstance(type: String, courseId: String?, blockId: String?, positionStr: String?): NoteManagerFragment {
            return NoteManagerFragment().apply {
                val bundle = Bundle().apply {
                    putString("note_type", type)
                    putString("edxCourseId", courseId)
                    putString("block_id", blockId)
                    putString("note_position", positionStr)
                }
                arguments = bundle
            }
        }
    }

    // Called after the sheet is dismissed, with the tapped note's quote.
    var noteJumpListener: ((String?) -> Unit)? = null

    private val mAdapter by lazy { NoteFragmentAdapter() }

    // Passes this fragment as the OnEditDismissListener, so closing the popup calls onDismissed.
    private val editPopupWindow by lazy { BottomNotePopupWindow(context, this) }

    private val mPresenter by lazy { FragmentNoteManagerPresenter(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_note_manager, container, false)
    }

    // The sheet fills the screen height below a full-width 16:9 video area and a 44dp strip, e.g.
    // width 1080 and height 2340 with getDp(44) giving 132: 2340 - 607.5 - 132 = 1600.5, truncated
    // to 1600. The cast relies on the dialog that BottomSheetDialogFragment creates.
    override fun onStart() {
        super.onStart()
        (dialog as BottomSheetDialog).delegate.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
            val lp = it.layoutParams
            val videoAreaHeight = resources.displayMetrics.widthPixels * 9.0 / 16
            lp.height = (resources.displayMetrics.heightPixels - videoAreaHeight - getDp(44)).toInt()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let { context ->
            recycler_view.addItemDecoration(
                DividerItemDecoration(
                    context, LinearLayoutManager.VERTICAL
                ).apply {
                    // The !! throws if the divider drawable cannot be loaded.
                    setDrawable(ContextCompat.getDrawable(context, R.drawable.edx_divider_note)!!)
                }
            )
        }
        recycler_view.layoutManager = LinearLayoutManager(context)
        // The adapter is attached before initData, so results that the presenter delivers have a
        // list to fill.
        recycler_view.adapter = mAdapter
        initData()
        initListeners()
    }

    fun initData() {
        // The observer is registered before initData, so the presenter is tied to this lifecycle
        // before loading starts.
        lifecycle.addObserver(mPresenter)
        mPresenter.initData(arguments)
        // Only the PDF type changes the title; other types keep the layout's default.
        if (mPresenter.noteType == "note_type_pdf") {
            tv_title.text = getString(R.string.pdf_note)
        }
    }

    override fun deleteNote(position: Int) {
        mAdapter.remove(position)
        if (mAdapter.itemCount == 0) showEmpty()
    }

    // When the list was empty, the empty state and hidden buttons are undone before inserting.
    override fun addNote(noteItem: NoteItem) {
        if (mAdapter.itemCount == 0) {
            state_view.showNormal()
            tv_add.visibility = View.VISIBLE
            tv_organize.visibility = View.VISIBLE

        }

        mAdapter.addData(0, noteItem)
        recycler_view.smoothScrollToPosition(0)
        //更新列表状态
        setTvOrganizeColor(true)
        // The whole adapter list, not just the new note, is cached under the note's usageId.
        NoteManager.getInstance().cacheBlockNotes(noteItem.usageId, mAdapter.data)

    }

    // Moves only the first note with a matching id to the top. If none matches, the list stays as
    // it was but is still cached and scrolled.
    override fun updateNote(noteItem: NoteItem) {
        for (i in 0 until mAdapter.itemCount) {
            if (mAdapter.getItem(i)?.id == noteItem.id) {
                mAdapter.remove(i)
                mAdapter.addData(0, noteItem)
                break
            }
        }
        NoteManager.getInstance().cacheBlockNotes(noteItem.usageId, mAdapter.data)
        recycler_view.smoothScrollToPosition(0)
    }

    override fun showEmpty() {
        setTvOrganizeColor(false)
        state_view.showError(R.string.note_empty, R.string.add_note)
        // INVISIBLE keeps both buttons' space in the layout, so nothing shifts when they return.
        tv_add.visibility = View.INVISIBLE
        tv_organize.visibility = View.INVISIBLE
    }

    override fun setResultData(blockId: String?, noteItems: MutableList<NoteItem>) {
        state_view.showNormal()
        // The adapter gets a copy, while the cache gets the list as passed in.
        mAdapter.setNewData(noteItems.toMutableList())
        NoteManager.getInstance().cacheBlockNotes(blockId, noteItems)
    }

    private fun initListeners() {
        tv_add.setOnClickListener {
            editPopupWindow.setUp(mPresenter.blockId, mPresenter.positionStr, mPresenter.noteType)
            editPopupWindow.show(root_view)
        }

        tv_organize.setOnClickListener {
            // Opens the block's note manager for the same course and block.
            CourseRouter.showBlockNoteManager(context, mPresenter.courseId, mPresenter.blockId)
        }

        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            item?.apply {
                // The fragment is passed as the caller, and the edited note comes back in
                // onActivityResult.
                CourseRouter.showEditNote(this@NoteManagerFragment, mPresenter.courseId, mPresenter.noteType, item)
            }
        }

        mAdapter.setOnItemLongClickListener { _, view, position ->
            showCancelDialog(position)
            // Returning true consumes the long press, so the item click does not also fire.
            return@setOnItemLongClickListener true
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.getItem(position)?.let {
                // The sheet is dismissed before the jump is reported.
                dismiss()
                noteJumpListener?.invoke(it.quote)
            }
        }

        // The empty state's action button opens the add-note popup, the same as tv_add.
        state_view.setOnRetryListener {
            editPopupWindow.setUp(mPresenter.blockId, mPresenter.positionStr, mPresenter.noteType)
            editPopupWindow.show(root_view)

        }

    }


    // Tells whichever of the two host activity types is present that the sheet has closed.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (activity is CourseUnitNavigationActivity) {
            (activity as CourseUnitNavigationActivity).onDialogDismiss()
        }
        if (activity is MVideoHomeActivity) {
            (activity as MVideoHomeActivity).onDialogDismiss()
        }
    }

    private fun showCancelDialog(position: Int) {
        val message = getString(R.string.sure_delete_note)
        CenterDialogFragment.newInstance(message).apply {
            setPositiveClick {
                // The item is looked up when the user confirms, using the position captured at the
                // long press.
                val item = mAdapter.getItem(position)
                mPresenter.deleteNote(context, item, position)
            }
        }.show(childFragmentManager, TAG)
    }

    private fun setTvOrganizeColor(isEnable: Boolean) {
        tv_organize.isEnabled = isEnable
        context?.let {
            // The enabled state is always set, but the color only changes while a context is
            // attached.
            if (isEnable) tv_organize.setTextColor(ContextCompat.getColor(it, R.color.edx_brand_primary_base))
            else tv_organize.setTextColor(ContextCompat.getColor(it, R.color.xBBBBBB))
        }
    }

    override fun onDismissed(noteItem: NoteItem?, sent: Boolean, isEdit: Boolean) {
        // Nothing happens unless the note was sent and is non-null. An edited note is updated,
        // while a new note first gets the presenter's courseId and is then posted.
        if (sent) {
            noteItem?.apply {
                if (isEdit) mPresenter.updateNote(noteItem)
                else {
                    this.courseId = mPresenter.courseId
                    mPresenter.postNote(noteItem)
                }
            }
        }

    }

    override fun showLoading() {
        state_view.showLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The note editor returns the edited note; it is sent like the popup editor's.
        if (requestCode == CourseRouter.REQUEST_EDIT_NOTE && resultCode == Activity.RESULT_OK) {
            // A missing extra gives null, and onDismissed then does nothing.
            onDismissed(data?.getSerializableExtra(CourseRouter.EXTRA_NOTE_ITEM) as NoteItem?, true, true)
        }
    }
}
