/*
 * A bottom sheet shows a list of strings and reports the tapped position. The caller calls
 * showWithNewData, which stores the array in arguments before showing. onViewCreated reads that
 * array into the shared adapter. setOnItemClickListener wraps the caller's callback so the sheet
 * dismisses itself first.
 */
package com.ralmeren.mexam.cheating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralmeren.mexam.R

class SelectPhotoDialogFragment : BottomSheetDialogFragment() {
    /**
     * The adapter is lazy and shared, so setOnItemClickListener can attach to it before the view
     * exists.
     */
    private val adapter by lazy { SimpleDataAdapter() }


    companion object {
        const val EXTRA_DATA = "extra_data"
        fun newInstant() = SelectPhotoDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_dialog_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet can be closed with the back button or by tapping outside it, as well as by the
        // cancel button.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Without arguments the list stays empty. A missing array passes null to setNewData.
        arguments?.let {
            val data = it.getStringArray(EXTRA_DATA)
            adapter.setNewData(data?.toList())
        }
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setOnItemClickListener(onItemClickListener: (Int) -> Unit) {
        // The position is an index into the array given to showWithNewData. For example, tapping
        // the second row reports 1.
        adapter.setOnItemClickListener { _, _, position ->
            dismiss()
            onItemClickListener(position)
        }
    }

    fun showWithNewData(values: Array<String>, manager: FragmentManager, tag: String) {
        // The array travels in the fragment's arguments, so onViewCreated reads it again when the
        // view is recreated.
        arguments = bundleOf(EXTRA_DATA to values)
        super.show(manager, tag)
    }
}
