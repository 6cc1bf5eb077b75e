/*
 * Presents a list of integers to a wheel picker as strings, converting each one on read.
 */
package com.huawei.common.widget.dialog

import android.content.Context
import com.contrarywind.adapter.WheelAdapter

class CounterAdapter(
    val context: Context,
    val item: List<Int> = ArrayList()
) : WheelAdapter<String> {
    override fun getItemsCount(): Int {
        return item.size
    }

    override fun getItem(index: Int): String {
        return item[index].toString()
    }

    override fun indexOf(o: String): Int {
        // Matches by each integer's text and returns -1 when none matches.
        return item.indexOfFirst { it.toString() == o }
    }
}
