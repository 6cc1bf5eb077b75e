/*
 * Shows a list of exam materials in a RecyclerView. refreshList replaces the backing list and
 * rebinds every row. Each row gets the same inflated layout, filled with cover, title, department,
 * print count and average grade. An empty list still yields one placeholder row with its own view
 * type, which binding leaves as inflated. Taps on a row's container go to mItemClickListener by
 * adapter position.
 */
package com.ralmeren.mexam.detail.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.utils.EmptyHelper
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.ExamMaterials
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.UrlUtil

/**
 * 考试资料列表适配器
 */
class ExamDetailMaterialsAdapter(private val context: Context) :
    RecyclerView.Adapter<ExamDetailMaterialsAdapter.MaterialsViewHodler>() {

    /**
     * Owned by the adapter; refreshList copies the caller's elements in rather than keeping the
     * caller's list.
     */
    private var mMaterials: MutableList<ExamMaterials> = mutableListOf()

    var mItemClickListener: OnItemClickListener? = null


    /**
     * No per-item diff is computed, so the whole list is rebound; passing an empty list switches
     * the adapter to its single placeholder row.
     */
    fun refreshList(list: List<ExamMaterials>) {
        mMaterials.clear()
        mMaterials.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialsViewHodler {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_exam_materials, parent, false)
        return MaterialsViewHodler(view)
    }

    override fun onBindViewHolder(holder: MaterialsViewHodler, position: Int) {
        // getItemCount reports one item for an empty list, so there may be no data at this position
        val examMaterials = mMaterials.getOrNull(position)
        fillItemData(holder, examMaterials)
    }

    private fun fillItemData(vh: MaterialsViewHodler, examMaterials: ExamMaterials?) {
        // Only the placeholder row gets here with null, and its views keep their inflated
        // defaults.
        if (examMaterials == null) {
            return
        }
        val coverImage = vh.itemView.findViewById(R.id.iv_course) as ImageView
        loadCover(coverImage, examMaterials.cover)

        val title = vh.itemView.findViewById(R.id.course_title) as TextView
        title.text = examMaterials.courseName

        val department = vh.itemView.findViewById(R.id.course_department) as TextView
        department.text = examMaterials.department

        val printCount = vh.itemView.findViewById(R.id.course_peoplecount_tvt) as TextView
        // A missing or empty print count is shown as "0" instead of a blank field.
        val strPrintCount = if (EmptyHelper.isEmptyOrNull(examMaterials.printCount)) {
            "0"
        } else {
            examMaterials.printCount
        }

        printCount.text = strPrintCount

        val avgGrade = vh.itemView.findViewById(R.id.course_favorite_tvt) as TextView
        // A missing or empty average grade is shown as "100%".
        val strAvgGreade = if (EmptyHelper.isEmptyOrNull(examMaterials.avgGrade)) {
            "100%"
        } else {
            examMaterials.avgGrade
        }

        avgGrade.text = strAvgGreade

    }

    private fun loadCover(coverImage: ImageView, coverUrl: String?) {
        GlideUtils.loadIamgeView(context, UrlUtil.appendExamCourseUrl(coverUrl), coverImage)
    }

    override fun getItemCount(): Int {
        return if (EmptyHelper.isEmpty(mMaterials)) 1 else mMaterials.size
    }

    override fun getItemViewType(position: Int): Int {
        // The placeholder row uses its own view type, so it never reuses a holder bound to an item.
        return if (EmptyHelper.isEmpty(mMaterials)) 1 else 0
    }

    inner class MaterialsViewHodler(itemView: View) :
            RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.findViewById<RelativeLayout>(R.id.course_list_lay).setOnClickListener(this)

        }

        override fun onClick(v: View) {
            // adapterPosition is the holder's current position, which can differ from the one it
            // was bound at after data changes; for the placeholder row it is 0 even though no item
            // exists.
            onItemClick(adapterPosition)
        }
    }


    fun onItemClick(position: Int) {
        // With no listener set, taps are ignored.
        if (mItemClickListener != null) {
            mItemClickListener!!.onItemClick(position)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

}
