/*
 * A bottom sheet that lets the user pick a duration as hours 0 to 11 and minutes 0 to 59 on two
 * wheels, and reports it as total seconds. The two string lists are filled when the object is
 * built, and the lazy adapters read them once the view exists. On confirm, the wheel positions are
 * turned into seconds. A zero total only shows a toast; any other total goes to onConfirmClick and
 * the sheet closes. Dragging the sheet to hidden is turned off.
 */
package com.huawei.common.library.audio.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.base.R
import com.huawei.common.utils.other.ToastUtils

class CustomScheduleTimeBottomDialog : BottomSheetDialogFragment() {

    /**
     * Each entry is the decimal text of its own index, so a wheel position can be parsed straight
     * back into its value.
     */
    private val hours: MutableList<String> = arrayListOf()
    private val mins: MutableList<String> = arrayListOf()
    /**
     * This runs after the two list initializers above it, so it must stay below them or the lists
     * would still be null.
     */
    init {
        initTimes()
    }

    /**
     * Lazy, so each adapter is first built in setWheelView, after init has filled its list.
     */
    private val hourAdapter by lazy { TimeAdapter(hours) }
    private val minAdapter by lazy { TimeAdapter(mins) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_audio_dialog_schedule_custom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setWheelView()
        setListeners()
        if (dialog is BottomSheetDialog) {
            (dialog as BottomSheetDialog?)!!.behavior.isHideable = false
        }
    }

    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tvw_custom_cancel).setOnClickListener {
            dismiss()
        }
        setConfirmListener()
    }

    private fun setConfirmListener() {
        requireView().findViewById<TextView>(R.id.tvw_custom_confirm)?.setOnClickListener {
            val hourPosition = requireView().findViewById<WheelView>(R.id.wheel_hours).currentItem
            val minPosition = requireView().findViewById<WheelView>(R.id.wheel_mins).currentItem
            // Example: hour position 2 and minute position 30 give 2*3600 + 30*60 = 9000 seconds.
            val seconds = hours[hourPosition].toLong() * 60L * 60L + mins[minPosition].toLong() * 60L
            //仅在出现 0小时0分 时出现此提示
            if (seconds <= 0) {
                ToastUtils.toastCenterShort(context, "不能为空")
            } else {
                // When no callback is set, confirm only closes the sheet.
                onConfirmClick?.invoke(seconds)
                dismiss()
            }
        }
    }

    private fun setWheelView() {
        requireView().findViewById<WheelView>(R.id.wheel_hours).adapter = hourAdapter
        requireView().findViewById<WheelView>(R.id.wheel_hours).isCyclic = false
        requireView().findViewById<WheelView>(R.id.wheel_hours).setItemsVisibleCount(7)
        if (context?.resources?.getString(R.string.hour_unit) != null) {
            // Spacer characters are added to the end of the unit label.
            requireView().findViewById<WheelView>(R.id.wheel_hours).setLabel(context?.resources?.getString(R.string.hour_unit) + "\r\t\r\t")
        } else {
            requireView().findViewById<WheelView>(R.id.wheel_hours).setLabel(null)

        }
        // The default pick is 1 hour 0 minutes, so confirming without scrolling reports 3600.
        requireView().findViewById<WheelView>(R.id.wheel_hours).currentItem = 1
        requireView().findViewById<WheelView>(R.id.wheel_mins).adapter = minAdapter
        requireView().findViewById<WheelView>(R.id.wheel_mins).isCyclic = false
        requireView().findViewById<WheelView>(R.id.wheel_mins).setItemsVisibleCount(7)
        if (context?.resources?.getString(R.string.min_unit) != null) {
            requireView().findViewById<WheelView>(R.id.wheel_mins).setLabel(context?.resources?.getString(R.string.min_unit) + "\r\t\r\t")
        } else {
            requireView().findViewById<WheelView>(R.id.wheel_mins).setLabel(null)
        }
        requireView().findViewById<WheelView>(R.id.wheel_mins).currentItem = 0
    }

    private fun initTimes() {
        // Both ranges include their last number: 12 hour entries and 60 minute entries, so the
        // largest pick is 11h59m, which is 43140 seconds.
        for (i in 0..11) {
            hours.add("$i")
        }
        for (j in 0..59) {
            mins.add("$j")
        }
    }

    /**
     * Set this before the sheet is shown. It only ever receives a total above zero.
     */
    var onConfirmClick: ((seconds: Long) -> Unit)? = null

}
