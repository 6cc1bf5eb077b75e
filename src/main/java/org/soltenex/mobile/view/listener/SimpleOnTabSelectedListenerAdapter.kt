package org.soltenex.mobile.view.listener

import com.google.android.material.tabs.TabLayout

/**
 * A TabLayout listener that does nothing, so users override only the callbacks they need.
 */
open class SimpleOnTabSelectedListenerAdapter : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
