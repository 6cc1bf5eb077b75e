/*
 * Runs a three-page intro in which a ViewPager shows an image, a title and a description per page,
 * and three icon-only tabs serve as its page indicator. Tapping a tab moves the pager, and swiping
 * selects the matching tab, so the two stay in step. The loop stops because re-selecting the
 * current tab or page fires no new selection callback. The start button appears only on the last
 * page; on first launch it records that the app was opened and routes to the home page before
 * closing.
 */
package org.soltenex.mobile.view.business

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.transition.TransitionManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.UserPrefs
import org.soltenex.mobile.R
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.custom.SquareImageView

class GuideActivity : BaseAppActivity() {
    companion object {
        /**
         * These three arrays are indexed by page position and must have the same length, because
         * getCount uses only GUIDE_CONTENT. A shorter title or description array would throw on
         * the missing index.
         */
        private val GUIDE_CONTENT = intArrayOf(
            R.drawable.guide_page0,
            R.drawable.guide_page1,
            R.drawable.guide_page2
        )
        private val GUIDE_TITLE = intArrayOf(
            R.string.guide_activity_page_title_0,
            R.string.guide_activity_page_title_1,
            R.string.guide_activity_page_title_2
        )
        private val GUIDE_DESCRIPTION = intArrayOf(
            R.string.guide_activity_page_des_0,
            R.string.guide_activity_page_des_1,
            R.string.guide_activity_page_des_2
        )
    }

    private val userPrefs: UserPrefs = UserPrefs.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        findViewById<Button>(R.id.btn_start).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // On a later visit the guide just closes and returns to whatever opened it.
                if (userPrefs.isFirstOpenApp()) {
                    userPrefs.setHaveOpenApp()
                    Router.showHomePage(this@GuideActivity)
                    finish()
                } else {
                    finish()
                }
            }

        })
        initStatusBar()
        // One tab is added per page by hand, so this count must match the arrays.
        findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab()
            .setIcon(R.drawable.bg_guide_page_indicator_unselected))
        findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab()
            .setIcon(R.drawable.bg_guide_page_indicator_unselected))
        findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab()
            .setIcon(R.drawable.bg_guide_page_indicator_unselected))
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.setIcon(R.drawable.bg_guide_page_indicator_selected)
                findViewById<ViewPager>(R.id.guide_view_pager).setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.setIcon(R.drawable.bg_guide_page_indicator_unselected)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

        })
        val viewPager: ViewPager = findViewById(R.id.guide_view_pager)
        viewPager.setAdapter(object : PagerAdapter() {
            // Each page is inflated fresh and added to the container, and the returned view is the
            // key that isViewFromObject compares by identity and destroyItem removes.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view: View = View.inflate(this@GuideActivity, R.layout.layout_guide_page, null)
                view.findViewById<SquareImageView>(R.id.iv_content)
                    .setImageResource(GUIDE_CONTENT.get(position))
                view.findViewById<TextView>(R.id.tv_title).setText(GUIDE_TITLE.get(position))
                view.findViewById<TextView>(R.id.tv_description)
                    .setText(GUIDE_DESCRIPTION.get(position))
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun getCount(): Int {
                return GUIDE_CONTENT.size
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }
        })
        findViewById<ViewPager>(R.id.guide_view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) {
                val tab = findViewById<TabLayout>(R.id.tab_layout).getTabAt(position)
                tab?.select()
                // With three pages this is true only at position 2. INVISIBLE keeps the button's
                // layout space, and the delayed transition on its parent animates the change.
                if (position == GUIDE_CONTENT.size - 1) {
                    TransitionManager.beginDelayedTransition(findViewById<Button>(R.id.btn_start).getParent() as ViewGroup)
                    findViewById<Button>(R.id.btn_start).setVisibility(View.VISIBLE)
                } else {
                    TransitionManager.beginDelayedTransition(findViewById<Button>(R.id.btn_start).getParent() as ViewGroup)
                    findViewById<Button>(R.id.btn_start).setVisibility(View.INVISIBLE)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })
        // The first tab was auto-selected when it was added, before the listener existed, so its
        // selected icon has to be set here by hand.
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)
            ?.setIcon(R.drawable.bg_guide_page_indicator_selected)
        viewPager.setCurrentItem(0)
    }


    private fun initStatusBar() {
        StatusBarCompat.setStatusBarTranslucent(window)
        StatusBarCompat.setLightStatusBar(window, true)
    }
}
