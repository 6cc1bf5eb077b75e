/*
 * Drop-down anchored to a view that lists a single entry, the R.string.id_info_id_card text, set
 * once at construction; the selection goes to the listener passed to CommonDropDownPopupWindow.
 */
package com.ralmeren.mexam.cheating.widget

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.huawei.common.widget.dropdown.CommonDropDownPopupWindow
import com.huawei.common.widget.dropdown.SimpleDropDownPopupWindow
import com.ralmeren.mexam.R

class IDModelPopupWindow(
    val activity: FragmentActivity,
    anchor: View,
    listener: SimpleDropDownPopupWindow.OnItemSelectedListener
) : CommonDropDownPopupWindow(activity, anchor, listener) {

    init {
        setItems(listOf(activity.resources.getString(R.string.id_info_id_card)))
    }
}
