/*
 * Pages a list of groups of live items. Each outer page inflates item_live_page and puts a new
 * HomeLiveAdapter, fed that group, in its inner ViewPager. A group with more than one item also
 * gets a row of radio-button dots, one per inner page, which a page-change listener keeps in step
 * with the inner pager. Setting liveList notifies the pager, and POSITION_NONE makes it rebuild
 * every outer page.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.LiveItem

class HomeLivePageAdapter(val mContext: Context) : PagerAdapter() {

    companion object {
        /**
         * A group of this size or smaller shows no indicator.
         */
        const val ONE_PAGE = 1
    }

    var liveList: List<List<LiveItem>>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // get throws past the end; positions come from getCount on the same list, and a null list
        // leaves the page empty.
        val data = liveList?.get(position)
        val view = View.inflate(mContext, R.layout.item_live_page, null)

        if (data != null) {
            // Each page, and each rebuild, gets its own inner adapter, so no state is shared
            // between groups.
            val liveAdapter = HomeLiveAdapter(mContext)

            view.findViewById<ViewPager>(R.id.live_viewpager).adapter = liveAdapter

            // For example, a group of 3 builds three dots and checks the first; when the inner
            // pager selects index 2, the listener checks dot 2.
            if (data.size > ONE_PAGE) {
                // Clearing the layout's children first keeps the number of dots equal to
                // data.size.
                view.findViewById<RadioGroup>(R.id.live_indicator).removeAllViews()
                buildSubPagerIndicator(view.findViewById(R.id.live_indicator), data.size)
                (view.findViewById<RadioGroup>(R.id.live_indicator).getChildAt(0) as RadioButton).isChecked = true

                view.findViewById<ViewPager>(R.id.live_viewpager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)

                        (view.findViewById<RadioGroup>(R.id.live_indicator).getChildAt(position) as RadioButton).isChecked = true
                    }
                })
            }


            // The items are set after the adapter and listener are attached; the setter's notify
            // is what gives the inner pager its count.
            liveAdapter.liveItems = data
        }
        container.addView(view)

        return view
    }

    override fun getCount() = liveList?.size ?: 0

    override fun getItemPosition(`object`: Any) = POSITION_NONE

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }


    /**
     * 构造子pager的indicator
     * @param view 容器RadioGroup
     * @param pagers 子pager的数量
     */
    private fun buildSubPagerIndicator(view: RadioGroup, pagers: Int) {
        for (i in 0 until pagers) {
            view.addView(genRadioButton())
        }
    }

    private fun genRadioButton(): View {
        val imageView = RadioButton(mContext)

        // With the button drawable removed, only the sel_live background draws the dot.
        imageView.buttonDrawable = null

        // Width and height both use dp_6, so each dot is square.
        val width = mContext.resources.getDimensionPixelSize(R.dimen.dp_6)
        imageView.width = width
        imageView.height = width
        imageView.setBackgroundResource(R.drawable.sel_live)
        return imageView
    }

}
