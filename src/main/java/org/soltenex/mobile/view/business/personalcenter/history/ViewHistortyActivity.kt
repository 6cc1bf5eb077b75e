/*
 * Shows recent study records in a list and lets the user open one or, in edit mode, tick several
 * and delete them. The presenter loads records on every resume and hands them back through
 * getStudyRecordsSuccess or refreshAfterDelete, which feed the adapter. Ticked rows live in the
 * adapter's sBooleanArray, keyed by list position, while isEditing and selectedCount here drive
 * the bottom bar. The select-all and delete buttons keep their highlighted state as a Boolean tag
 * under R.id.tag_four. The click handlers read those tags back, so changeSelectAllStatus and
 * changeDeleteStatus must run before any tag is read, as initViews does.
 */
package org.soltenex.mobile.view.business.personalcenter.history

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.huawei.common.utils.EmptyHelper
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.module.db.entitity.LastStudy
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_view_historty.*
import org.soltenex.mobile.R

import java.util.Locale

/**
 * 最近学习
 */
class ViewHistortyActivity : BaseMvpActivity<ViewHistoryPrsenter>(), IViewHistory,
        ViewHistoryAdapter.OnItemClickListener {

    /**
     * Created on first access; it holds the per-position checked and checkbox-visible flags that
     * this screen toggles.
     */
    private val adapter by lazy { ViewHistoryAdapter(this) }

    override fun initPresenter(): ViewHistoryPrsenter {
        return ViewHistoryPrsenter()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_view_historty
    }

    /**
     * Reloading here rather than in initViews refreshes the list each time the user comes back,
     * for example from a course opened via onItemClick.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.getRecords()
    }

    override fun initViews() {
        historyTopBar.findViewById<TextView>(R.id.titleCenter).text = getString(R.string.latest_view)
        historyTopBar.findViewById<TextView>(R.id.titleRight).text = getString(R.string.clear_all)
        historyTopBar.findViewById<TextView>(R.id.tvw_right_tip).text = getString(R.string.download_edit)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        // Seeds both R.id.tag_four tags with false, because isSelectAllChecked and
        // hasDeleteResource cast the tag to Boolean and a missing tag would throw.
        changeSelectAllStatus(false)
        changeDeleteStatus(false)
    }

    override fun initListeners() {
        historyTopBar.findViewById<TextView>(R.id.titleLeft).setOnClickListener { finish() }
        adapter.onItemClickListener = this
        historyTopBar.findViewById<TextView>(R.id.titleRight).setOnClickListener {
            mPresenter.clearAll()
        }
        historyTopBar.findViewById<TextView>(R.id.tvw_right_tip).setOnClickListener {
            if (!isEditing) {
                goToEdit()
            } else {
                cancelEdit()
            }
        }
        fl_select_all.setOnClickListener {
            // Select-all does nothing once the presenter holds an empty list; a null list still
            // falls through to the toggle.
            if (mPresenter.lastStudyRecords?.isEmpty() == true) {
                return@setOnClickListener
            }
            if (!isSelectAllChecked()) {
                selectAll()
            } else {
                unSelectAll()
            }
        }
        tv_delete.setOnClickListener {
            // Deletion needs records in the adapter and a highlighted delete button, which means
            // at least one tick set through addToDelete or selectAll.
            if (adapter.studyRecords.isNullOrEmpty() || !hasDeleteResource()) {
                return@setOnClickListener
            }
            // deleteItems reads the adapter's array, not selectedCount, so zeroing the count and
            // greying the bar first keeps the selection but makes a second tap fail
            // hasDeleteResource.
            selectedCount = 0
            setBottomState()
            showWaitDialog()
            deleteItems()
        }
    }

    override fun getStudyRecordsSuccess(studyRecords: List<LastStudy>) {
        // An empty result switches to the empty state and leaves the adapter's previous records in
        // place.
        if (studyRecords.isEmpty()) {
            showEmpty()
        } else {
            adapter.studyRecords = studyRecords
        }
    }

    override fun refreshAfterDelete(studyRecords: List<LastStudy>) {
        // The new list replaces the adapter data and the checked flags are cleared before leaving
        // edit mode, so positions ticked before the delete are not carried into the shorter list.
        dismissWaitDialog()
        adapter.studyRecords = studyRecords
        adapter.cleancheckMap()
        cancelEdit()
        if (studyRecords.isEmpty()) {
            showEmpty()
        }
    }

    override fun onItemClick(position: Int, item: LastStudy) {
        // In edit mode a tap toggles the row's tick instead of opening the course.
        if (isEditing) {
            addToDelete(position)
        } else {
            mPresenter.goToCourseDetail(item, this)
        }
    }

    override fun goToHistoryFailed() {
        Toast.makeText(this, R.string.open_failed, Toast.LENGTH_SHORT).show()
        dismissWaitDialog()
    }

    /**
     * Also leaves edit mode and hides the right-hand title buttons, so clear-all and edit are not
     * reachable on an empty list.
     */
    override fun showEmpty() {
        state_view.showEmpty()
        cancelEdit()
        historyTopBar.findViewById<LinearLayout>(R.id.layout_right).visibility = View.INVISIBLE
    }

    private fun isSelectAllChecked(): Boolean {
        return tv_select_all.getTag(R.id.tag_four) as Boolean
    }

    private fun hasDeleteResource(): Boolean {
        return tv_delete.getTag(R.id.tag_four) as Boolean
    }

    private fun selectAll() {
        // Marks every adapter position as checked and sets the count to the item count, e.g. 5
        // rows give a count of 5 and a delete label ending in (5).
        selectedCount = adapter.itemCount
        for (counter in 0 until adapter.itemCount) {
            adapter.putStateMap(counter, true)
        }
        adapter.notifyDataSetChanged()
        changeSelectAllStatus(true)
        changeDeleteStatus(true)
    }

    private fun unSelectAll() {
        selectedCount = 0
        for (counter in 0 until adapter.itemCount) {
            adapter.putStateMap(counter, false)
        }
        adapter.notifyDataSetChanged()
        changeSelectAllStatus(false)
        changeDeleteStatus(false)
    }

    private fun goToEdit() {
        ll_select_and_delete.visibility = View.VISIBLE
        historyTopBar.findViewById<TextView>(R.id.tvw_right_tip).setText(R.string.download_cancel)
        isEditing = true
        // Edit mode and the bottom bar are entered even with no records; only the per-row checkbox
        // visibility is skipped.
        if (adapter.studyRecords?.isEmpty() == true) {
            return
        }
        for (counter in 0 until adapter.itemCount) {
            adapter.putStateVisibleMap(counter, true)
        }
        adapter.notifyDataSetChanged()
    }

    private fun cancelEdit() {
        ll_select_and_delete.visibility = View.GONE
        historyTopBar.findViewById<TextView>(R.id.tvw_right_tip).setText(R.string.download_edit)
        isEditing = false
        // Leaving edit mode resets the count and the bottom bar before clearing each row's checked
        // and visible flags.
        selectedCount = 0
        setBottomState()
        if (adapter.studyRecords?.isEmpty() == true) {
            return
        }
        for (counter in 0 until adapter.itemCount) {
            adapter.putStateMap(counter, false)
            adapter.putStateVisibleMap(counter, false)
        }
        adapter.notifyDataSetChanged()
    }

    private fun addToDelete(position: Int) {
        // A checked position is unchecked and the count drops; otherwise it is checked and the
        // count rises. The bar is recomputed either way.
        if (adapter.sBooleanArray.get(position)) {
            adapter.putStateMap(position, false)
            selectedCount--
            adapter.notifyDataSetChanged()
        } else {
            adapter.putStateMap(position, true)
            selectedCount++
            adapter.notifyDataSetChanged()
        }
        setBottomState()
    }

    private fun setBottomState() {
        // With an empty presenter list both buttons keep their current state.
        if (mPresenter.lastStudyRecords?.isEmpty() == true) {
            return
        }
        // Select-all lights only when the count equals the presenter's record count, e.g. 3 of 3
        // lights it and 2 of 3 turns it off. A null list counts as size 0, so with nothing ticked
        // it lights.
        if (selectedCount == (mPresenter.lastStudyRecords?.size ?: 0)) {
            changeSelectAllStatus(true)
        } else {
            changeSelectAllStatus(false)
        }

        if (selectedCount > 0) {
            changeDeleteStatus(true)
        } else {
            changeDeleteStatus(false)
        }
    }

    private fun changeSelectAllStatus(isHighLight: Boolean) {
        if (isHighLight) {
            val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_sel_yes)
            tv_select_all.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            tv_select_all.setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
            tv_select_all.setTag(R.id.tag_four, true)
        } else {
            val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_sel_nor)
            tv_select_all.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            tv_select_all.setTextColor(ContextCompat.getColor(this, R.color.x333333))
            tv_select_all.setTag(R.id.tag_four, false)
        }
    }

    private fun changeDeleteStatus(isHighLight: Boolean) {
        if (isHighLight) {
            tv_delete.setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
            tv_delete.setTag(R.id.tag_four, true)
            // The label counts true entries in sBooleanArray rather than using selectedCount. For
            // example, positions 0 and 2 ticked among three keys give the delete text followed by
            // (2); Locale.US keeps the digits ASCII.
            val array = adapter.sBooleanArray
            val size = array.size()
            var counter = 0
            for (index in 0 until size) {
                if (array.get(array.keyAt(index))) {
                    counter++
                }
            }
            if (counter != 0) {
                tv_delete.text = String.format(Locale.US, "%s(%d)", getString(R.string.delete), counter)
            } else {
                tv_delete.text = getString(R.string.delete)
            }
        } else {
            tv_delete.setTextColor(ContextCompat.getColor(this, R.color.x333333))
            tv_delete.setTag(R.id.tag_four, false)
            tv_delete.text = getString(R.string.delete)
        }
    }

    /**
     * Gathers the records at ticked positions by indexing the adapter's current list with each
     * sBooleanArray key, and sends the batch to the presenter only when it is non-empty.
     */
    private fun deleteItems() {
        val array = adapter.sBooleanArray
        val list = ArrayList<LastStudy>()
        val size = array.size()
        for (index in 0 until size) {
            val key = array.keyAt(index)
            if (array.get(key)) {
                adapter.studyRecords?.let { list.add(it[key]) }
            }
        }
        if (EmptyHelper.isNotEmpty(list)) {
            mPresenter.deleteItems(list)
        }
    }

    /**
     * Resolves the title bar's custom centre view once and stretches it to full width; every
     * title-bar lookup in this class goes through this view.
     */
    private val historyTopBar by lazy {
        val topBar = findViewById<CommonTitleBar>(R.id.titleView)
        val view = topBar.centerCustomView
        view.layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        view
    }

    /**
     * Decides whether a row tap toggles a tick or opens the course, and which label the edit
     * button shows.
     */
    private var isEditing = false

    /**
     * Number of ticked rows as kept by taps, selectAll and resets; setBottomState compares it with
     * the presenter's record count.
     */
    private var selectedCount = 0
}
