/*
 * Shows a bottom sheet with a wheel listing the integers 1 through max and reports the chosen
 * integer to onConfirmClick. Callers set max, selectValue and the callbacks before the view is
 * created. onViewCreated then fills the list, binds the wheel and wires the buttons, in that
 * order, because the wheel's starting index is found while the list is filled. Confirm and cancel
 * both dismiss the sheet.
 */
package com.huawei.common.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.base.R
import com.huawei.common.utils.fixStatusBarHasBlackBackground

class CounterPickerBottomSheet : BottomSheetDialogFragment() {
    /**
     * The same list object is handed to counterAdapter, so it must be filled before the adapter is
     * attached to the wheel.
     */
    private val counters = mutableListOf<Int>()
    private val counterAdapter by lazy { CounterAdapter(requireContext(), counters) }
    /**
     * This is the zero-based wheel position of selectValue, and it stays 0 when no number matches.
     */
    private var selectIndex = 0
    var onConfirmClick: ((number: Int) -> Unit)? = null
    var onViewCreated: ((view: View) -> Unit)? = null
    var max: Int = 2
    var selectValue: String = "1"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_counter_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The caller's hook runs before the list and wheel are set up.
        onViewCreated?.invoke(view)
        initTimes()
        setWheelView()
        setListeners()
        // With isHideable set to false, swiping the sheet down no longer hides it.
        if (dialog is BottomSheetDialog) {
            (dialog as BottomSheetDialog).behavior.apply {
                isHideable = false
            }
        }
        fixStatusBarHasBlackBackground()
    }

    private fun setListeners() {
        setConfirmListener()
        requireView().findViewById<TextView>(R.id.tvw_custom_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun setConfirmListener() {
        requireView().findViewById<TextView>(R.id.tvw_custom_confirm)?.run {
            setOnClickListener {
                // The wheel's current position is read at click time, so the user's scrolling
                // counts rather than the initial selectIndex. A missing wheel falls back to 0.
                val selectIndex = requireView().findViewById<WheelView>(R.id.wheel_count)?.currentItem ?: 0
                // An out-of-range position reports nothing, but the sheet is still dismissed.
                if (selectIndex in 0 until counters.size) {
                    onConfirmClick?.invoke(counters[selectIndex])
                }
                dismissAllowingStateLoss()
            }
        }
    }

    private fun setWheelView() {
        requireView().findViewById<WheelView>(R.id.wheel_count).run {
            adapter = counterAdapter
            requireView().findViewById<WheelView>(R.id.wheel_count).setCyclic(false)
            requireView().findViewById<WheelView>(R.id.wheel_count).setItemsVisibleCount(5)
            requireView().findViewById<WheelView>(R.id.wheel_count).currentItem = selectIndex
        }
    }

    private fun initTimes() {
        // At least two entries are always listed, so max = 0 becomes 2 and the list is [1, 2].
        if (max < 2) {
            max = 2
        }
        // Values start at 1, so value i sits at index i - 1. With selectValue "3", the wheel
        // starts at index 2.
        for (i in 1..max) {
            counters.add(i)
            if (i.toString() == selectValue) {
                selectIndex = i - 1
            }
        }
    }
}
