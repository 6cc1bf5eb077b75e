/*
 * Builds the favorites screen as a ViewPager of three CollectFragment pages (course, exam,
 * playback), with tab titles from the tag_collect string array. The title bar's back button closes
 * the screen. onCreate inflates the layout before setViews and setListeners, because both use
 * views from it.
 */
package org.soltenex.mobile.view.business.personalcenter.collect

import android.os.Bundle
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.ralmeren.base.BaseAppActivity
import kotlinx.android.synthetic.main.activity_collect.*
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.personalcenter.collect.CollectFragment.Companion.COURSE
import org.soltenex.mobile.view.business.personalcenter.collect.CollectFragment.Companion.EXAM
import org.soltenex.mobile.view.business.personalcenter.collect.CollectFragment.Companion.PLAYBACK

/**
 * Describe： 我的收藏
 */
class CollectActivity : BaseAppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect)
        setViews()
        setListeners()
    }

    private fun setViews() {
        setViewPager()
    }

    private fun setListeners() {
        setTitleViewListener()
    }

    private fun setViewPager() {
        // Labels pair with fragments by index, so the array must list its titles in the same
        // course, exam, playback order as the fragments added below.
        val labels = resources.getStringArray(R.array.tag_collect).toList()

        val fragments = arrayListOf<CollectFragment>()
        fragments.add(CollectFragment.newInstance(COURSE))
        fragments.add(CollectFragment.newInstance(EXAM))
        fragments.add(CollectFragment.newInstance(PLAYBACK))

        list_container.adapter = SimpleFragmentAdapter(supportFragmentManager, fragments, labels)
        // Keeps as many neighbouring pages alive as there are labels, so switching tabs does not
        // rebuild the fragments.
        list_container.offscreenPageLimit = labels.size
        tabLayout.setupWithViewPager(list_container)
    }

    /**
     * 设置头部标题栏监听器
     */
    private fun setTitleViewListener() {
        titleView.leftImageButton.setOnClickListener {
            this.finish()
        }
    }

}
