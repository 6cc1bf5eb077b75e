/*
 * Shows a course's leaf components as a full-height list that slides in from the right. Rows are
 * filled either from a list given to setAdapter or by setCourseId, which flattens the cached
 * course data into leaves first. Tapping a row marks it selected, passes its position and
 * component to itemClickListener when one is set, and closes the popup.
 */
package com.ralmeren.mcourse.views.preview.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.proxy.CEdxCourseCache
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.preview.adapter.PreviewOutlineAdapter
import com.ralmeren.mcourse.views.preview.contract.IDirectoryClick
import com.ralmeren.mcourse.views.preview.model.PreviewItem
import java.util.EnumSet

class PreviewOutlinePopupWindow(val context: FragmentActivity) : PopupWindow(context) {
    /**
     * Starts with no rows; it is created in init when it is attached to the RecyclerView, and
     * setAdapter replaces its data later.
     */
    private val outlineAdapter: PreviewOutlineAdapter by lazy {
        PreviewOutlineAdapter(arrayListOf())
    }

    /**
     * Reusable buffer that setCourseId clears and refills on each call.
     */
    private val mCourseComponents = arrayListOf<CourseComponent>()

    var itemClickListener: IDirectoryClick? = null

    init {
        ColorDrawable(Color.TRANSPARENT).also {
            setBackgroundDrawable(it)
        }
        // Full height with a fixed width taken from a dimension resource.
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = context.resources.getDimensionPixelSize(R.dimen.dp_215)
        // Being focusable and touchable outside lets a tap outside the popup dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.rightin_rightOut

        // Inflated with no parent, so the root's layout params come from the popup rather than a
        // container.
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_preview_outline, null, false)
        contentView = view

        contentView.findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(context)
        }
        contentView.findViewById<RecyclerView>(R.id.recycler_view).adapter = outlineAdapter
        setListener()
    }

    private fun setListener() {
        outlineAdapter.setOnItemClickListener { _, _, position ->
            outlineAdapter.selectedPosition = position
            itemClickListener?.run {
                // The cast holds because setAdapter only ever adds PreviewItem rows to this
                // adapter.
                onItemClick(position, (outlineAdapter.getItem(position) as PreviewItem).courseComponent)
            }
            // Dismisses even when no listener is set.
            dismiss()
        }
    }

    fun setAdapter(courseComponents: List<CourseComponent>) {
        // An empty list is ignored, so the previous rows stay shown rather than being cleared.
        if (courseComponents.isNotEmpty()) {
            val list = arrayListOf<MultiItemEntity>()
            courseComponents.forEach { component ->
                list.add(PreviewItem(PreviewOutlineAdapter.POPUP_WINDOW, component))
            }
            outlineAdapter.setNewData(list)
        }
    }

    fun setCourseId(courseId: String) {
        mCourseComponents.clear()
        val courseData = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
        if (courseData != null) {
            // When the cache has no data for the id, the buffer stays empty and setAdapter leaves
            // the existing rows in place.
            courseData.root.fetchAllLeafComponents(
                    mCourseComponents,
                    EnumSet.allOf(BlockType::class.java)
            )
        }

        setAdapter(mCourseComponents)
    }

    fun setSelectPosition(position: Int) {
        // Only updates the adapter's selectedPosition field; no refresh is requested here.
        outlineAdapter.selectedPosition = position
    }
}
