/*
 * Shows the live-course home page: a pager of the latest live sessions with a dot indicator, a
 * list of recorded playbacks, and a time-zone picker that changes how each live start time is
 * shown. The IHomeLive callbacks feed data in: getLatestLives stores the items and calls update,
 * which reformats each start time with the current offset and rebuilds the indicator.
 * initTimeZoneList builds the picker sheet, and choosing an entry runs updateTimeZone, which
 * parses a new offset and calls update again. offsetHour and offsetMinute are the state that links
 * the picker to the displayed times.
 */
package org.soltenex.mobile.view.business.main.home.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.widget.dialog.ClassSelectionBottomSheet
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.other.BorderTextView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.GlideUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.LiveItem
import org.soltenex.mobile.model.data.others.LivePlayback
import org.soltenex.mobile.model.data.others.Playback
import org.soltenex.mobile.model.data.others.TimeZoneBean
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.main.home.adapter.HomeLiveAdapter
import org.soltenex.mobile.view.business.main.home.adapter.LivePlaybackAdapter
import org.soltenex.mobile.view.business.main.home.contract.IHomeLive
import org.soltenex.mobile.view.business.main.home.presenter.HomeLivePresenter
import org.soltenex.mobile.view.business.search.EdxSearchResultActivity

class HomeLiveActivity : BaseMvpActivity<HomeLivePresenter>(), IHomeLive {
    companion object {
        const val TAG = "HomeLiveActivity"
        const val TOP_BANNER_URL = "https://img.banner.example/edu/m/mobile.png"
    }
    /**
     * index of the selected time zone in the time zone list
     */
    var selectedIndex = 75
    /**
     * Null until getLatestLives runs; update formats these items in place and hands the same list
     * to the pager adapter.
     */
    private var mLiveItems: List<LiveItem>? = null

    /**
     * Offset used for formatting until the user picks a zone; updateTimeZone overwrites both
     * fields, and a negative zone makes both negative.
     */
    private var offsetHour = 8
    private var offsetMinute = 0

    private val liveAdapter: HomeLiveAdapter by lazy { HomeLiveAdapter(this) }
    private val livePlaybackAdapter: LivePlaybackAdapter by lazy { LivePlaybackAdapter() }
    /**
     * Checks the indicator button at the selected page index, so the RadioGroup must hold one
     * child per page, which update builds.
     */
    private val livePageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            (findViewById<RadioGroup>(R.id.live_indicator).getChildAt(position) as RadioButton).isChecked = true
        }
    }

    /**
     * Null until initTimeZoneList runs, so a tap on the time-zone label before then does nothing.
     */
    internal var mSelectionBottomSheet: ClassSelectionBottomSheet? = null

    override fun initPresenter(): HomeLivePresenter = HomeLivePresenter()

    override fun getLayoutResID() = R.layout.activity_home_live

    override fun initViews() {
        super.initViews()
        val titleBar = findViewById<CommonTitleBar>(R.id.title_view)
        titleBar.leftImageButton.setOnClickListener { finish() }
        GlideUtils.loadDefaultBanner(this, TOP_BANNER_URL, findViewById<ImageView>(R.id.live_top_banner))
        val viewpager = findViewById<ViewPager>(R.id.live_viewpager)
        viewpager.adapter = liveAdapter

        val recyclerView = findViewById<RecyclerView>(R.id.rl_live_playback)
        recyclerView.adapter = livePlaybackAdapter

        findViewById<SimpleStateView>(R.id.state_view).showLoading()// show loading
    }

    override fun initListeners() {
        super.initListeners()
        livePlaybackAdapter.setOnItemClickListener { adapter, view, position ->
            val playback = adapter.getItem(position) as Playback
            Router.showLivePlayback(this, playback)
        }
        findViewById<TextView>(R.id.more_tv).setOnClickListener {
            val intent = Intent(this, EdxSearchResultActivity::class.java)
            // The extra tells the search screen which result type to open.
            intent.putExtra("search_type_index", 3)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.live_more_tv).setOnClickListener {
            val intent = Intent(this, LiveListActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * 自定义最新直播接口回显
     */
    override fun getLatestLives(liveItems: List<LiveItem>?) {
        // Stores the items before update so that update can format them and give them to the
        // adapter; the live section is hidden when the result is null or empty.
        mLiveItems = liveItems
        update()
        findViewById<SimpleStateView>(R.id.state_view).showNormal()
        findViewById<Group>(R.id.live_section).visibility = if (mLiveItems?.isNotEmpty() == true) View.VISIBLE else View.GONE
    }

    /**
     * 自定义回放直播接口回显
     */
    override fun getPlaybackLives(livePlayback: LivePlayback) {
        livePlaybackAdapter.setNewData(livePlayback.results)
    }

    /**
     * 回放直播数据为空的情况进行特殊处理
     */
    override fun playbackLivesEmpty() {
        findViewById<FrameLayout>(R.id.playback_title).visibility = View.GONE
    }

    private fun update() {
        // Sets timeZoneStr on each item, so times already on screen change on the next adapter
        // refresh after a zone change.
        mLiveItems?.forEach {
            val newTimeZoneTime = DateUtil.timeZoneDateString2formatString(it.start, "MM/dd HH:mm", offsetHour, offsetMinute)
            it.timeZoneStr = newTimeZoneTime
        }
        // With one item or none, the indicator is left unchanged; otherwise it is cleared and
        // rebuilt with one button per item, and the first is checked.
        if (mLiveItems?.size ?: 0 > 1) {
            findViewById<RadioGroup>(R.id.live_indicator).removeAllViews()// clear all
            buildSubPagerIndicator(findViewById(R.id.live_indicator), mLiveItems?.size ?: 0)
            (findViewById<RadioGroup>(R.id.live_indicator).getChildAt(0) as RadioButton).isChecked = true
            // update also runs after every zone change, so the listener is removed first to keep
            // it from being registered twice.
            findViewById<ViewPager>(R.id.live_viewpager).removeOnPageChangeListener(livePageChangeListener)
            findViewById<ViewPager>(R.id.live_viewpager).addOnPageChangeListener(livePageChangeListener)
        }
        liveAdapter.liveItems = mLiveItems
    }

    private fun buildSubPagerIndicator(view: RadioGroup, pagers: Int) {
        for (i in 0 until pagers) {
            view.addView(genRadioButton())
        }
    }

    /**
     * Builds a square button with no default button drawable; its size comes from R.dimen.dp_6 and
     * its look from the sel_live background.
     */
    private fun genRadioButton(): View {
        val view = RadioButton(this)
        view.setButtonDrawable(null)
        val width = resources.getDimensionPixelSize(R.dimen.dp_6)
        view.width = width
        view.height = width
        view.setBackgroundResource(R.drawable.sel_live)
        return view
    }

    /**
     * 初始化时区列表
     */
    override fun initTimeZoneList(timeZoneList: List<TimeZoneBean>?) {
        // The label and its click handler are set only when the list has more than 75 entries; the
        // picker sheet below is built from every entry either way.
        if ((timeZoneList?.size ?: 0) > 75) {
            val timeZone = timeZoneList?.get(75)?.time_zone
            initTextView(timeZone)
            findViewById<BorderTextView>(R.id.tv_time_zone).setOnClickListener {
                mSelectionBottomSheet?.show(supportFragmentManager, TAG, selectedIndex)
            }
        }
        val list = ArrayList<String>()
        timeZoneList?.forEach {
            list.add(it.time_zone)
        }
        mSelectionBottomSheet = ClassSelectionBottomSheet.newInstance(list)
        mSelectionBottomSheet?.setOnBottomSheetClickListener(object : ClassSelectionBottomSheet.OnBottomSheetClickListener {
            override fun onItemClick(itemIndex: Int) {
                // A negative index is ignored. Otherwise the sheet closes, the choice is kept for
                // the next opening, and the label and offsets are updated from the same string.
                if (itemIndex >= 0) {
                    mSelectionBottomSheet?.dismiss()
                    selectedIndex = itemIndex
                    val selectedStr: String = list[itemIndex]
                    initTextView(selectedStr)
                    updateTimeZone(selectedStr)
                }
            }
        })
    }

    /**
     * 更新时区偏移并刷新直播时间
     */
    fun updateTimeZone(timeZoneStr: String) {
        // Strings without a comma are ignored. For example, "UTC+05:30, Zone" gives "+05:30", so
        // the sign is "+", the hour is 5 and the minute is 30; "UTC-03:30, Zone" gives -3 and -30.
        if (timeZoneStr.contains(",")) {
            val offsetText = timeZoneStr.split(",")[0].replace("UTC", "")
            val sign = offsetText.subSequence(0, 1)
            val hourMinute = offsetText.subSequence(1, offsetText.length).split(":")
            offsetHour = NumberHelper.parseInt(hourMinute[0])
            offsetMinute = NumberHelper.parseInt(hourMinute[1].trim())
            if (sign == "-") {
                offsetHour = -offsetHour
                offsetMinute = -offsetMinute
            }
            update()
        }
    }

    /**
     * 修改控件展示内容
     */
    fun initTextView(selectedStr: String?) {
        val currentTimeZone = getString(R.string.live_time_zone)
        // Joins the localized label and a separator in two colored spans, then adds the zone name
        // as plain text; legacy HTML mode renders the font tags.
        val htmlText = "<font color=\"#02BFFC\">$currentTimeZone" + "</><font color=\"#E8E8E8\"> | </>" + selectedStr
        val tvTimeZone = findViewById<BorderTextView>(R.id.tv_time_zone)
        tvTimeZone.text = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

}
