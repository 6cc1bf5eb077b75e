/*
 * Shows the downloaded courses with a storage usage bar, and offers an edit mode for selecting and
 * deleting courses. The activity is the view for a presenter that it registers as a lifecycle
 * observer and asks for records on every resume. The presenter calls back with the records plus
 * the check flags that the adapter keeps. Edit mode is tracked both here and in the adapter. After
 * each change, the bottom bar's select-all and delete controls are repainted from the adapter's
 * checked count.
 */
package com.huawei.common.library.download.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.library.db.entity.CourseItem
import com.huawei.common.library.download.adapter.MyDownloadAdapter
import com.huawei.common.library.download.contract.IMyDownload
import com.huawei.common.library.download.presenter.MyDownloadPresenter
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.progress.DownLoadProgressBg
import com.huawei.common.widget.progress.DownloadProgress
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import java.util.Locale

/**
 * 我的下载
 */
class MyDownloadActivity : AllBaseActivity(), IMyDownload.View {

    /**
     * Built lazily with this activity as its view. initData first touches it by registering it as
     * a lifecycle observer and handing it the intent extras.
     */
    val mPresenter: MyDownloadPresenter by lazy { MyDownloadPresenter(this) }

    private val myDownloadAdapter: MyDownloadAdapter by lazy { MyDownloadAdapter() }

    /**
     * True while the list is in selection mode, when item taps toggle a check instead of opening
     * the course. goToEdit and cancelEdit keep it in step with the adapter's own isEditing flag.
     */
    private var isEditing: Boolean = false

    // Views are looked up on every access.
    private val titleView: CommonTitleBar get() = findViewById(R.id.titleView)
    private val rl_courseList: RecyclerView get() = findViewById(R.id.rl_courseList)
    private val tv_delete: TextView get() = findViewById(R.id.tv_delete)
    private val tv_select_all: CheckBox get() = findViewById(R.id.tv_select_all)
    private val state_view: SimpleStateView get() = findViewById(R.id.state_view)
    private val tv_storage_used: DownloadProgress get() = findViewById(R.id.tv_storage_used)
    private val v_storage_used_percent: DownLoadProgressBg get() = findViewById(R.id.v_storage_used_percent)
    private val ll_storage_used: FrameLayout get() = findViewById(R.id.ll_storage_used)
    private val ll_select_and_delete: LinearLayout get() = findViewById(R.id.ll_select_and_delete)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_download)
        // The presenter receives the intent extras here, before onResume asks it for records.
        initData()
        initViews()
        initListeners()
    }

    override fun onResume() {
        super.onResume()
        // Records are fetched again each time the screen comes back to the foreground, not only on
        // creation.
        mPresenter.getDownloadRecords()
    }

    private fun initData() {
        lifecycle.addObserver(mPresenter)
        mPresenter.initData(intent.extras)
    }

    private fun initViews() {
        titleView.centerTextView.text = getString(R.string.my_download)
        titleView.rightTextView.setText(R.string.download_delete)
        titleView.rightTextView.setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))

        rl_courseList.layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this@MyDownloadActivity, R.drawable.bg_simple_linear_layout_divider)?.let {
            divider.setDrawable(it)
        }
        rl_courseList.addItemDecoration(divider)
        rl_courseList.adapter = myDownloadAdapter

        // The bottom bar starts with both controls plain, and the delete label has no count.
        changeSelectAllStatus(false)
        changeDeleteStatus(false)

    }

    private fun initListeners() {
        myDownloadAdapter.setOnItemClickListener { adapter, view, position ->
            val record = myDownloadAdapter.getItem(position)
            // In edit mode a tap flips that row's check and repaints the bottom bar. Otherwise it
            // opens the download manager for that course, passing its id, name, cover and type.
            if (isEditing) {
                myDownloadAdapter.changeCheckStatus(position)
                setBottomState()
            } else {
                if (record != null)
                    CommonRouter.showDownloadManagerActiviity(this@MyDownloadActivity, record.courseId, record.courseName, record.courseCover, record.type, true)
            }
        }
        titleView.rightTextView.setOnClickListener {
            if (!isEditing) {
                goToEdit()
            } else {
                // 退出编辑状态。
                cancelEdit()
            }
        }
        titleView.leftImageButton.setOnClickListener {
            onBackPressed()
        }
        tv_delete.setOnClickListener {
            // Acts only when at least one row is checked. The presenter does the deletion and
            // reports back through refreshAfterDelete.
            if (myDownloadAdapter.getCheckedCount() > 0) {
                setBottomState()
                mPresenter.deleteCourseItems()
            }
        }
        tv_select_all.setOnClickListener {
            if (myDownloadAdapter.getItemCount() == 0) {
                return@setOnClickListener
            }
            // Toggles selection: with 3 of 3 rows checked, all are cleared; with 2 of 3 checked,
            // all become checked.
            if (myDownloadAdapter.getCheckedCount() == myDownloadAdapter.getItemCount()) {
                setSelectAllStatus(false)
            } else {
                setSelectAllStatus(true)
            }
        }

    }

    override fun beginLoad() {
        state_view.showLoading()
    }

    override fun loadFinish() {
        state_view.showNormal()
    }

    override fun loadDownloadCourseSuccess(downloadCourseRecords: List<CourseItem>, checkList: List<Boolean>) {
        if (EmptyHelper.isEmpty(downloadCourseRecords)) {
            showEmpty()
        } else {
            // The adapter takes the presenter's flag list as its check list. The right title
            // button is shown again because showEmpty hides it.
            myDownloadAdapter.checkList = checkList as MutableList<Boolean>
            myDownloadAdapter.setNewData(downloadCourseRecords)
            titleView.rightTextView.visibility = View.VISIBLE
        }
    }

    override fun refreshAfterDelete(courseItems: List<CourseItem>, checkList: List<Boolean>) {
        loadFinish()
        myDownloadAdapter.checkList = checkList as MutableList<Boolean>
        myDownloadAdapter.setNewData(courseItems)
        // Leaving edit mode after the new data is set resets every flag to false and repaints the
        // bottom bar against the fresh list.
        cancelEdit()
        if (EmptyHelper.isEmpty(courseItems)) {
            showEmpty()
        }
    }

    override fun showEmpty() {
        state_view.showEmpty()
        // INVISIBLE rather than GONE, so the title bar keeps the button's space.
        titleView.rightTextView.visibility = View.INVISIBLE
    }


    override fun showMemeorySize(currentProgress: Float, usedProgress: Float, myProgress: Int) {
        // The text shows the used and total figures through the string resource, and one integer
        // progress drives both the background bar and the text widget.
        tv_storage_used.setTextContent(resources.getString(R.string.download_sd_have, usedProgress, currentProgress))
        v_storage_used_percent.setProgress(myProgress)
        tv_storage_used.setProgress(myProgress)
    }

    private fun goToEdit() {
        // The storage bar and the select/delete bar share the bottom area, and only one of them is
        // visible at a time.
        ll_storage_used.visibility = View.GONE
        ll_select_and_delete.visibility = View.VISIBLE
        titleView.rightTextView.text = getString(R.string.download_cancel)
        isEditing = true
        myDownloadAdapter.isEditing = true
    }

    private fun cancelEdit() {
        ll_storage_used.visibility = View.VISIBLE
        ll_select_and_delete.visibility = View.GONE
        titleView.rightTextView.text = getString(R.string.download_delete)
        isEditing = false
        myDownloadAdapter.resetCheckList(false)
        myDownloadAdapter.isEditing = false
        setBottomState()
    }

    private fun setBottomState() {
        // Example: with 2 of 5 rows checked, select-all stays plain, and delete is highlighted and
        // reads with the count 2.
        val checkedCount = myDownloadAdapter.getCheckedCount();
        if (checkedCount == myDownloadAdapter.getItemCount()) {
            changeSelectAllStatus(true)
        } else {
            changeSelectAllStatus(false)
        }
        if (checkedCount > 0) {
            changeDeleteStatus(true)
        } else {
            changeDeleteStatus(false)
        }
    }

    private fun changeSelectAllStatus(isHighlight: Boolean) {
        if (isHighlight) {
            val drawableYes = ContextCompat.getDrawable(this@MyDownloadActivity, R.drawable.icon_sel_yes)
            tv_select_all.setCompoundDrawablesWithIntrinsicBounds(drawableYes, null, null, null)
            tv_select_all.setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
        } else {
            val drawableNor = ContextCompat.getDrawable(this@MyDownloadActivity, R.drawable.icon_sel_nor)
            tv_select_all.setCompoundDrawablesWithIntrinsicBounds(drawableNor, null, null, null)
            tv_select_all.setTextColor(ContextCompat.getColor(this, R.color.x333333))

        }
    }

    private fun changeDeleteStatus(isHighlight: Boolean) {
        if (isHighlight) {
            tv_delete.setTextColor(ContextCompat.getColor(this@MyDownloadActivity, R.color.edx_brand_primary_base))
            val checkedCount = myDownloadAdapter.getCheckedCount()
            if (checkedCount != 0) {
                // Locale.US keeps the count in ASCII digits whatever the device locale.
                tv_delete.text = String.format(Locale.US, "%s(%d)", getString(R.string.delete), checkedCount)
            } else {
                tv_delete.text = getString(R.string.delete)
            }
        } else {
            tv_delete.setTextColor(ContextCompat.getColor(this@MyDownloadActivity, R.color.x333333))
            tv_delete.text = getString(R.string.delete)
        }
    }

    private fun setSelectAllStatus(isChecked: Boolean) {
        // Sets every flag to isChecked, then paints both controls from that same value. When true,
        // the delete label then shows the count of all rows.
        myDownloadAdapter.resetCheckList(isChecked)
        changeSelectAllStatus(isChecked)
        changeDeleteStatus(isChecked)
    }

}
