/*
 * Shows a list of strings in a bottom sheet above a cancel button and reports the position of the
 * tapped row. showWithNewData stores the strings in the fragment arguments and shows the sheet.
 * onViewCreated then passes them to a SimpleDataAdapter. Styling comes from two ItemConfig values:
 * cancelConfig is applied to the cancel button once the view exists, and adapterValueConfig is
 * forwarded to the adapter for every row.
 */
package com.huawei.common.widget.dialog

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.base.R
import com.huawei.common.utils.fixStatusBarHasBlackBackground

class OperationBottomSheet : BottomSheetDialogFragment() {


    var cancelConfig: ItemConfig? = null

    var adapterValueConfig: ItemConfig? = null
        set(value) {
            field = value
            // The value is forwarded on assignment, so rows bound after this call use the new
            // style. Touching adapter here creates the lazy adapter if it does not exist yet.
            adapter.valueConfig = value
        }

    companion object {
        fun newInstant(): OperationBottomSheet {
            return OperationBottomSheet()
        }

        const val EXTRA_DATA = "extra_data"
    }

    /**
     * Because it is lazy, setting adapterValueConfig or the click listener before the view exists
     * creates the adapter early and keeps those settings for later binding.
     */
    private val adapter by lazy { SimpleDataAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_dialog_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fixStatusBarHasBlackBackground()
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        arguments?.apply {
            // Without arguments nothing is loaded, and without the key null is passed to
            // setNewData.
            adapter.setNewData(getStringArray(EXTRA_DATA)?.toList())
        }
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        context?.run context@{
            // This applies only when a config is set. textSize is a dimension resource already
            // resolved to pixels, which is why COMPLEX_UNIT_PX is used.
            cancelConfig?.run {
                requireView().findViewById<TextView>(R.id.btn_cancel).setTextColor(ContextCompat.getColor(this@context, textColor))
                requireView().findViewById<TextView>(R.id.btn_cancel).setTextSize(TypedValue.COMPLEX_UNIT_PX, this@context.resources.getDimension(textSize))
                requireView().findViewById<TextView>(R.id.btn_cancel).gravity = gravity
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: (position: Int) -> Unit) {
        // The sheet is dismissed before the callback runs. The callback receives the position as
        // reported by the adapter's click.
        adapter.setOnItemClickListener { _, _, position ->
            dismiss()
            onItemClickListener.invoke(position)
        }
    }

    fun showWithNewData(values: Array<String>, manager: FragmentManager, tag: String) {
        // Any earlier arguments are replaced. They must be set before show, because onViewCreated
        // reads them to fill the list.
        arguments = bundleOf(EXTRA_DATA to values)
        super.show(manager, tag)
    }
}
