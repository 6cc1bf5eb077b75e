package com.huawei.common.library.audio.widget

import com.contrarywind.adapter.WheelAdapter

class TimeAdapter(var item: List<String> = ArrayList()) : WheelAdapter<String> {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    override fun getItemsCount(): Int {
        return item.size
    }

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text
     */
    override fun getItem(index: Int): String {
        // Out-of-range indexes give an empty string. Shown items carry a whitespace prefix, so
        // indexOf matches only the raw strings, not text returned here.
        return if (index in 0..item.size - 1) "\r\t\r\t" + item[index] else ""
    }

    /**
     * Gets the index of the given item.
     *
     * @return the item index or -1
     */
    override fun indexOf(o: String?): Int {
        return item.indexOf(o)
    }

}
