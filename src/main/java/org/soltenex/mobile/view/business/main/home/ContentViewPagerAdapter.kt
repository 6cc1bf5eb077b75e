/*
 * Supplies the four main tabs to a view pager, building each page's fragment from its position.
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
 */
package org.soltenex.mobile.view.business.main.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.huawei.common.business.home.classfication.ClassificationFragment
import org.soltenex.mobile.view.business.main.home.fragment.EmptyFragment
import org.soltenex.mobile.view.business.main.home.fragment.HomeFragment
import org.soltenex.mobile.view.business.main.mine.MineFragment
import org.soltenex.mobile.view.business.main.myenrolling.fragment.MyLearningFragment

class ContentViewPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {
        /**
         * Must equal the number of explicit branches in getItem. A larger count would fill the
         * extra pages with EmptyFragment.
         */
        const val PAGE_COUNT = 4
    }

    /**
     * Called by FragmentPagerAdapter only when no fragment exists yet for the position. Any
     * position outside 0..3 returns an EmptyFragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> HomeFragment()
            1 -> ClassificationFragment()
            2 -> MyLearningFragment()
            3 -> MineFragment()
            else -> EmptyFragment()
        }
    }

    override fun getCount(): Int {
        return PAGE_COUNT
    }
}
