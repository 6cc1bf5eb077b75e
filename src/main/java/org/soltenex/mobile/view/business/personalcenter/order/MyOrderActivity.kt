/*
 * Shows the user's orders in three swipeable tabs, one MyOrderFragment per filter ("all",
 * "wait_to_pay", "paid"), titled from the tab_order_type string array. onCreate sets the layout
 * before initViews and initListeners because both read views from it. The title bar's left button
 * closes the screen and its right button opens OrderSearchActivity.
 */
package org.soltenex.mobile.view.business.personalcenter.order

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.ralmeren.base.BaseAppActivity
import kotlinx.android.synthetic.main.activity_my_order.*
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.personalcenter.order.fragment.MyOrderFragment

class MyOrderActivity : BaseAppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        initViews()
        initListeners()
    }

    private fun initViews() {
        initViewPager()
    }

    private fun initViewPager() {
        val fragments = arrayListOf<Fragment>(
            MyOrderFragment.newInstance("all"),
            MyOrderFragment.newInstance("wait_to_pay"),
            MyOrderFragment.newInstance("paid")
        )
        // Titles are paired with fragments by position, so the array entries must follow the
        // fragment order above.
        val titles = resources.getStringArray(R.array.tab_order_type).asList()
        list_container.adapter = SimpleFragmentAdapter(
            supportFragmentManager, fragments, titles
        )
        // Setting the limit to the page count keeps every tab's fragment alive while the user
        // swipes between tabs.
        list_container.offscreenPageLimit = titles.size
        tabLayout.setupWithViewPager(list_container)
    }

    private fun initListeners() {
        title_view.leftImageButton.setOnClickListener {
            finish()
        }
        title_view.rightImageButton.setOnClickListener {
            val intent = Intent(this, OrderSearchActivity::class.java)
            startActivity(intent)
        }
    }
}
