/*
 * Shows the list of downloaded courses and lets the user select and delete them. Each time the
 * screen resumes, the presenter is asked for records, and it answers through
 * loadDownloadCourseSuccess with the items and a matching list of check flags, and through
 * showMemeorySize for the storage bar. The title's right button switches edit mode, which is held
 * in isEditing and mirrored in the adapter. In edit mode a tap flips that row's check flag instead
 * of opening the course, and the bottom bar swaps storage usage for select-all and delete. After a
 * delete, the presenter calls refreshAfterDelete, which loads the remaining items and leaves edit
 * mode.
 */
package com.ralmeren.mcourse.views.downloadmanager.activity

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.utils.EmptyHelper
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.downloadmanager.adapter.MyDownloadAdapter
import com.ralmeren.mcourse.views.downloadmanager.contract.IMyDownload
import com.ralmeren.mcourse.views.downloadmanager.presenter.MyDownloadPresenter
import com.huawei.common.library.db.entity.CourseItem

import kotlinx.android.synthetic.main.activity_my_download.*

import java.util.Locale

class MyDownloadActivity : BaseMvpActivity<MyDownloadPresenter>(), IMyDownload {
  /**
   * Decides whether a row tap toggles selection or opens the course; goToEdit and cancelEdit keep
   * it in step with the adapter's own editing flag.
   */
  private var isEditing = false
  private val myDownloadAdapter by lazy {
    MyDownloadAdapter()
  }

  override fun initPresenter(): MyDownloadPresenter {
    return MyDownloadPresenter()
  }

  override fun getLayoutResID(): Int {
    return R.layout.activity_my_download
  }

  override fun onResume() {
    super.onResume()
    // Records are reloaded every time the screen comes to the foreground, not only when it is
    // first created.
    mPresenter.getDownloadRecords()
  }

  override fun initViews() {
    titleView.toggleCenterView(getString(R.string.offline_learn))
    titleView.toggleRightView(resources.getString(R.string.download_edit))
    titleView.rightView.setTextAppearance(this@MyDownloadActivity, R.style.x333333_14sp)

    rl_courseList.layoutManager = LinearLayoutManager(this@MyDownloadActivity)
    val dividerItemDecoration = DividerItemDecoration(this@MyDownloadActivity, DividerItemDecoration.VERTICAL)
    val drawable = ContextCompat.getDrawable(this@MyDownloadActivity, R.drawable.bg_simple_linear_layout_divider)
    // If the divider drawable cannot be loaded, the decoration keeps its default divider.
    if (drawable != null) {
      dividerItemDecoration.setDrawable(drawable)
    }
    rl_courseList.addItemDecoration(dividerItemDecoration)
    rl_courseList.adapter = myDownloadAdapter
    // 初始化，全选按钮为不可及状态
    changeSelectAllStatus(false)
    // Nothing is checked yet, so delete starts in its plain, uncounted look.
    changeDeleteStatus(false)
  }

  override fun initListeners() {
    myDownloadAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener<Any, BaseViewHolder> {
      override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, v: View, position: Int) {
        // The item is read as nullable, so a missing item makes a tap outside edit mode do
        // nothing.
        val item = adapter.getItem(position) as CourseItem?
        // 表示在编辑状态中
        if (isEditing) {
          // 改变选中状态
          myDownloadAdapter.changeCheckStatus(position)
          // 底部状态
          setBottomState()
        } else {
          if (item != null) {
            CourseRouter.showDownloadManagerActiviity(this@MyDownloadActivity, item.courseId, item.courseName, item.courseCover, true)
          }
        }
      }
    })
    titleView.rightView.setOnClickListener {
      if (!isEditing) {
        goToEdit()
      } else {
        cancelEdit()
      }
    }
    titleView.leftView.setOnClickListener {
      onBackPressed()
    }
    tv_delete.setOnClickListener {
      // A tap with no checked rows is ignored; otherwise the bottom bar is refreshed before the
      // presenter is asked to delete.
      if (myDownloadAdapter.checkedCount > 0) {
        // 改变整体状态
        setBottomState()
        // 删除选中的项目
        mPresenter.deleteCourseItems()
      }
    }
    tv_select_all.setOnClickListener {
      // With no rows, the counts below would both be 0 and select-all would light up, so the tap
      // is ignored.
      if (myDownloadAdapter.itemCount == 0) {
        return@setOnClickListener
      }
      // 判断当前列表中是否还有未选中的条目
      if (myDownloadAdapter.checkedCount != myDownloadAdapter.itemCount) {
        // 存在未选中的条目，改为全选
        setSelectAllStatus(true)
      } else {
        // 已经全部选中，取消全选
        setSelectAllStatus(false)
      }
    }
  }

  override fun beginLoad() {
    loadingView.showLoadBegin()
  }

  override fun loadFinish() {
    loadingView.onLoadingComplete()
  }

  override fun loadDownloadCourseSuccess(downloadCourseRecords: List<CourseItem>, checkList: List<Boolean>) {
    // On an empty result, the empty view is shown and the adapter is not given new data.
    if (EmptyHelper.isEmpty(downloadCourseRecords)) {
      showEmpty()
      return
    }
    // Flags are set before the rows so that binding the new rows reads flags at the same
    // positions.
    myDownloadAdapter.checkList = checkList
    myDownloadAdapter.setNewData(downloadCourseRecords)
  }

  override fun refreshAfterDelete(courseItems: List<CourseItem>, checkList: List<Boolean>) {
    loadFinish()
    myDownloadAdapter.checkList = checkList
    myDownloadAdapter.setNewData(courseItems)
    // Leaving edit mode after the new data clears the flags for the new list and recomputes the
    // bottom bar.
    cancelEdit()
    if (EmptyHelper.isEmpty(courseItems)) {
      showEmpty()
    }
  }

  override fun showEmpty() {
    loadingView.showCustomNoData(getString(R.string.havenothingdata),
        null, R.drawable.course_empty, true)
    // With nothing listed, the edit button is hidden.
    titleView.rightView.visibility = View.GONE
  }

  override fun showMemeorySize(currentProgress: Float, usedProgress: Float, myProgress: Int) {
    // The string resource gets the used amount first, then the current amount.
    tv_storage_used.textContent = resources.getString(R.string.download_sd_have, usedProgress, currentProgress)
    v_storage_used_percent.setProgress(myProgress)
    tv_storage_used.progress = myProgress
  }

  /**
   * 进行编辑操作
   */
  private fun goToEdit() {
    ll_storage_used.visibility = View.GONE
    ll_select_and_delete.visibility = View.VISIBLE
    titleView.rightView.setText(R.string.download_cancel)
    titleView.rightView.setTextColor(ContextCompat.getColor(this@MyDownloadActivity, R.color.edx_brand_primary_base))
    isEditing = true
    myDownloadAdapter.setEditing(true)
  }

  /**
   * 取消编辑模式
   */
  private fun cancelEdit() {
    ll_storage_used.visibility = View.VISIBLE
    ll_select_and_delete.visibility = View.GONE
    titleView.rightView.setText(R.string.download_edit)
    titleView.rightView.setTextColor(ContextCompat.getColor(this@MyDownloadActivity, R.color.nav_bar_title_color))
    isEditing = false
    myDownloadAdapter.resetCheckList(false)
    myDownloadAdapter.setEditing(false)
    setBottomState()
  }

  /**
   * 设置底部UI
   */
  private fun setBottomState() {
    // Example: with 3 rows and 3 checked, select-all is highlighted and delete reads "Delete(3)";
    // with 1 checked, select-all is plain and delete reads "Delete(1)"; with 0 checked, delete is
    // plain.
    val checkedCount = myDownloadAdapter.checkedCount
    // 如果是全选状态，需要改变变成高亮显示
    if (checkedCount == myDownloadAdapter.itemCount) {
      // 设置全选按钮为高亮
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
      tv_select_all.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@MyDownloadActivity, R.drawable.icon_sel_yes), null, null, null)
      tv_select_all.setTextColor(ContextCompat.getColor(this@MyDownloadActivity, R.color.edx_brand_primary_base))
    } else {
      tv_select_all.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@MyDownloadActivity, R.drawable.icon_sel_nor), null, null, null)
      tv_select_all.setTextColor(ContextCompat.getColor(this@MyDownloadActivity, R.color.x333333))
    }
  }

  private fun changeDeleteStatus(isHighlight: Boolean) {
    if (isHighlight) {
      tv_delete.setTextColor(ContextCompat.getColor(this@MyDownloadActivity, R.color.edx_brand_primary_base))
      val checkedCount = myDownloadAdapter.checkedCount
      if (checkedCount != 0) {
        // The US locale keeps the count in Western digits whatever the device language.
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
    // Every flag is set to the same value, so the highlighted delete label shows the full row
    // count, or the plain label when clearing.
    myDownloadAdapter.resetCheckList(isChecked)
    changeSelectAllStatus(isChecked)
    changeDeleteStatus(isChecked)
  }
}
