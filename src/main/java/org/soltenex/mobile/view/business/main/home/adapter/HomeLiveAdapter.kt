/*
 * Builds the pages of a ViewPager of live cards, inflating one item_home_live view per position
 * and filling it from liveItems or from playbackItems, depending on isPlayback. Both list setters
 * call notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, each change tears down
 * and re-inflates every page. getCount reads the same flag as instantiateItem, so the count and
 * the binding follow one mode. Clicks go through onItemClicked, which reads the list again at
 * click time and opens the live or playback screen through Router.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.time.TimeFormat

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.LiveItem
import org.soltenex.mobile.model.data.others.LiveStatus
import org.soltenex.mobile.model.data.others.Playback
import org.soltenex.mobile.view.Router

class HomeLiveAdapter(val mContext: Context) : PagerAdapter() {

    //是否显示录播的 UI
    var isPlayback = false


    /**
     * Assigning the list swaps the reference and asks the pager to rebuild at once; when
     * isPlayback is false, null gives a count of zero.
     */
    var liveItems: List<LiveItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Same as liveItems, but this list is read only while isPlayback is true.
     */
    var playbackItems: List<Playback>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent; the view is attached to container by hand further down.
        val v = View.inflate(mContext, R.layout.item_home_live, null)

        if (isPlayback) {
            initPlaybackItem(position, v)
        } else {
            // get throws past the end, but positions come from getCount on this same list. A null
            // list leaves the view empty and without a click listener.
            val data = liveItems?.get(position)
            if (data != null) {
                v.findViewById<TextView>(R.id.tv_live_title).text = data.title
                v.findViewById<TextView>(R.id.tv_time).text = data.timeZoneStr

                GlideUtils.loadIamgeView(mContext, data.cardImageUrl, v.findViewById(R.id.iv_live))

                // Waiting streams get the 17C891 background and the waiting icon; every other
                // status gets the edx_blue background.
                if (data.liveStatus == LiveStatus.TYPE_WAIT) {
                    v.findViewById<TextView>(R.id.tv_live_status).setBackgroundColor(ContextCompat.getColor(mContext, R.color.x17C891))
                    v.findViewById<TextView>(R.id.tv_live_status).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(mContext, R.drawable.ic_waiting_live), null, null, null
                    )
                    v.findViewById<TextView>(R.id.tv_live_status).text = mContext.getString(R.string.live_waiting)
                } else {
                    // For example, TYPE_STOP or TYPE_PLAYBACK shows the suspend icon with
                    // live_pause, while any other non-waiting status, such as TYPE_LIVEING, shows
                    // the live icon with live_living.
                    val isPause = data.liveStatus == LiveStatus.TYPE_STOP || data.liveStatus == LiveStatus.TYPE_PLAYBACK
                    v.findViewById<TextView>(R.id.tv_live_status)
                        .setBackgroundColor(ContextCompat
                        .getColor(mContext, R.color.edx_blue))
                    v.findViewById<TextView>(R.id.tv_live_status).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(mContext, if (isPause) R.drawable.ic_living_suspend else R.drawable.ic_living_live_white),
                        null, null, null)
                    v.findViewById<TextView>(R.id.tv_live_status).text = if (isPause) mContext.getString(R.string.live_pause) else
                        mContext.getString(R.string.live_living)
                }

                // The audience count shows only while live. A null live_audiences counts as 0,
                // both for choosing the plural form and for the number shown.
                if (data.liveStatus == LiveStatus.TYPE_LIVEING) {
                    v.findViewById<TextView>(R.id.tv_living_count).visibility = View.VISIBLE
                    v.findViewById<TextView>(R.id.tv_living_count).text = mContext.resources.getQuantityString(R.plurals.living_count, data.live_audiences ?: 0,
                        data.live_audiences ?: 0)
                } else {
                    v.findViewById<TextView>(R.id.tv_living_count).visibility = View.GONE
                }

                // The private badge shows only when watchMode equals WATCH_PRIVATE.
                v.findViewById<TextView>(R.id.tv_private).visibility = if (data.watchMode == LiveStatus.WATCH_PRIVATE) View.VISIBLE else View.GONE


                // The listener captures the position, not the item, so onItemClicked looks the
                // item up again when tapped.
                v.setOnClickListener { onItemClicked(position) }
            }
        }
        // The page must be added to container here, and returning the same view as the key lets
        // isViewFromObject match it by identity.
        container.addView(v)
        return v
    }

    /**
     * For example, with isPlayback true and three playback items the count is 3, whatever
     * liveItems holds; a null list of the chosen kind gives 0.
     */
    override fun getCount() = if (isPlayback) playbackItems?.size ?: 0 else liveItems?.size ?: 0

    /**
     * POSITION_NONE makes the pager destroy and re-create every page after notifyDataSetChanged,
     * which is how new list contents reach pages already on screen.
     */
    override fun getItemPosition(`object`: Any) = POSITION_NONE

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * 初始化录播内容
     */
    private fun initPlaybackItem(position: Int, v: View) {
        val data = playbackItems?.get(position)
        if (data != null) {

            // The duration is divided by 60 as a float and passed on as text, so 150 becomes
            // "2.5"; TimeFormat formats that string.
            val duration: String = TimeFormat.formatUseTimeNormal((data.duration / 60f).toString(), mContext)

            v.findViewById<TextView>(R.id.tv_live_title).text = data.title
            v.findViewById<TextView>(R.id.tv_time).text = duration

            GlideUtils.loadIamgeView(mContext, data.cardImageUrl, v.findViewById(R.id.iv_live))

            // Playback cards always show the counter, and playCounts picks both the plural form
            // and the number.
            v.findViewById<TextView>(R.id.tv_living_count).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.tv_living_count).text = mContext.resources.getQuantityString(R.plurals.living_count, data.playCounts,
                data.playCounts)

            v.findViewById<TextView>(R.id.tv_live_status).text = mContext.getString(R.string.playback)
            v.findViewById<TextView>(R.id.tv_live_status).setBackgroundColor(ContextCompat.getColor(mContext, R.color.xDC5ABC))


            v.setOnClickListener { onItemClicked(position) }
        }

    }

    /**
     * getOrNull turns a stale position after the list shrinks into a no-op. The branch follows the
     * current isPlayback, not the mode the page was built in.
     */
    private fun onItemClicked(position: Int) {
        if (isPlayback) {
            playbackItems?.getOrNull(position)?.let { Router.showLivePlayback(mContext, it) }
        } else {
            liveItems?.getOrNull(position)?.let {
                Router.goToViewLiveActivity(mContext, it.uuid, it.toggle_about)
            }
        }
    }

}
