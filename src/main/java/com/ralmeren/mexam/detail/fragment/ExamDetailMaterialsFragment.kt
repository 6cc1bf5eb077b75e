/*
 * Shows a list of exam materials in a RecyclerView and switches a SimpleStateView between its
 * empty and normal states. The list can arrive through setExamMaterials before or after the view
 * exists. It is stored in materials, rendered by onViewCreated through initAdapter, and rendered
 * directly by any later call. The inflated root is cached, so the same layout is returned if the
 * view is created again.
 */
package com.ralmeren.mexam.detail.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseFragment
import com.ralmeren.mexam.R
import com.ralmeren.mexam.detail.adapter.ExamDetailMaterialsAdapter
import com.ralmeren.mexam.model.ExamMaterials

class ExamDetailMaterialsFragment : BaseFragment() {

    private var materials: List<ExamMaterials>? = null

    private var materialsAdapter: ExamDetailMaterialsAdapter? = null

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Because the cached root is reused, the RecyclerView keeps its view hierarchy when the
        // view is recreated, but onViewCreated still builds a fresh adapter each time.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_exam_materials, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initAdapter()
        initListener()
    }

    private fun initAdapter() {
        materialsAdapter = ExamDetailMaterialsAdapter(mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = materialsAdapter
        refreshAdapter()
    }

    private fun initListener() {
        materialsAdapter?.mItemClickListener = object : ExamDetailMaterialsAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int) {
                // Every position gets the same short toast, and the tapped position is not used.
                ToastUtils.toastShort(mContext, resources.getString(R.string.v2_wait))
            }
        }
    }

    private fun showEmptyView() {
        requireView().findViewById<SimpleStateView>(R.id.state_view).showEmpty()
    }

    private fun refreshAdapter() {
        // The adapter is null only before the first initAdapter call, which assigns the adapter
        // before calling back into refreshAdapter, so this cannot recurse endlessly.
        if (materialsAdapter == null) {
            initAdapter()
        }

        // A null or empty list shows the empty state and leaves the adapter's current rows as they
        // were; the non-null assertions below rely on this check.
        if (EmptyHelper.isEmpty(materials)) {
            showEmptyView()
        } else {
            requireView().findViewById<SimpleStateView>(R.id.state_view).showNormal()
            materialsAdapter!!.refreshList(materials!!)
        }
    }

    fun setExamMaterials(list: List<ExamMaterials>?) {
        materials = list
        if (rootView == null) return   // the list is shown by initAdapter() once the view is created
        refreshAdapter()
    }

    companion object {
        fun newInstance(bundle: Bundle?): ExamDetailMaterialsFragment {
            val fragment = ExamDetailMaterialsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
