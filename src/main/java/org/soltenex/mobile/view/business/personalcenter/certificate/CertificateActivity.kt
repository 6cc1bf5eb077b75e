/*
 * Shows certificates on two tabbed pages, one fragment built with type course and one with type
 * program, and closes when the title's back button is tapped.
 */
package org.soltenex.mobile.view.business.personalcenter.certificate

import android.os.Bundle

import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.ralmeren.base.BaseAppActivity

import kotlinx.android.synthetic.main.activity_certificate.*

import org.soltenex.mobile.R

class CertificateActivity: BaseAppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificate)
        initView()
        initListeners()
    }

    private fun initView() {
        initViewPager()
    }

    private fun initViewPager() {
        val list = ArrayList<CertificateFragment>()
        val courseFragment = CertificateFragment.newInstance("course")
        val programFragment = CertificateFragment.newInstance("program")
        list.add(courseFragment)
        list.add(programFragment)
        // Titles come from the string array in order, so its entries must line up with the
        // fragment order above: course first, then program.
        val arrayStr = resources.getStringArray(R.array.tab_certificate_type)
        val titles = listOf(*arrayStr)
        list_container.adapter = SimpleFragmentAdapter(supportFragmentManager, list, titles)
        // A limit equal to the page count, 2 here, keeps both fragments alive while the user
        // switches tabs.
        list_container.offscreenPageLimit = titles.size
        tabLayout.setupWithViewPager(list_container)
    }

    private fun initListeners() {
        title_view.leftImageButton?.setOnClickListener { finish() }
    }
}
