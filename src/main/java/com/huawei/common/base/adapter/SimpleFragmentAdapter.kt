/*
 * Serves a fixed list of fragments to a view pager, with page titles from a parallel list; only
 * the visible page is resumed.
 */
package com.huawei.common.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 *
 * 简单的Fragment适配器
 *
 */
class SimpleFragmentAdapter(fm: FragmentManager, private val fragments: List<Fragment>,
                            private val titles: List<String>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * getOrNull gives a null title instead of throwing when titles is shorter than fragments.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
