package org.soltenex.mobile.view.business.main.home.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.business.zxing.ScanActivity
import com.huawei.common.utils.ScreenUtil
import com.huawei.common.utils.getDp
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.constants.BaseRouter
import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.tools.ScreenTools
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.banner.HomeTopBannerModel
import org.soltenex.mobile.model.data.course.paging.PageBean
import org.soltenex.mobile.model.data.message.UnreadMessageViewModel
import org.soltenex.mobile.model.data.others.LiveItem
import org.soltenex.mobile.model.data.others.Playback
import org.soltenex.mobile.model.data.subportal.SubportalList
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.main.home.HomeActivity
import org.soltenex.mobile.view.business.main.home.activity.HomeLiveActivity
import org.soltenex.mobile.view.business.main.home.adapter.HomeLiveAdapter
import org.soltenex.mobile.view.business.main.home.adapter.HotProgramAdapter
import org.soltenex.mobile.view.business.main.home.adapter.LearningAdapter
import org.soltenex.mobile.view.business.main.home.adapter.NewCourseItemAdapter
import org.soltenex.mobile.view.business.main.home.adapter.SubportalBannerAdapter
import org.soltenex.mobile.view.business.main.home.adapter.SubportalIconAdapter
import org.soltenex.mobile.view.business.main.home.contract.IFragmentHomeView
import org.soltenex.mobile.view.business.main.home.presenter.HomeFragmentPresenter
import org.soltenex.mobile.view.business.personalcenter.message.activity.MessageListActivity
import org.soltenex.mobile.view.business.search.adapter.SearchResultAdapter

class HomeFragment : BaseMvpFragment<HomeFragmentPresenter>(), IFragmentHomeView {


    companion object {

        /**
         * Passed as the page argument when opening search from the program section.
         */
        const val ONE_PAGER = 1
        const val SUBPORTAL_MAX_COUNT = 9
    }

    override fun initPresenter(): HomeFragmentPresenter {
        return HomeFragmentPresenter()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_discover_course_list
    }


    override fun onResume() {
        super.onResume()
        val scrollView = requireView().findViewById<NestedScrollView>(R.id.nest_scroll_view)
        val scrollY = Math.abs(scrollView.scrollY)

        // Recomputes the status-bar font on return, because another screen may have changed it. It
        // uses the same threshold as updatToolBar: with a 120px toolbar, dark when scrollY is
        // above 60.
        val isDarkFont = scrollY > requireView().findViewById<CommonTitleBar>(R.id.toolbar).measuredHeight / 2
        activity?.run {
            StatusBarCompat.setLightStatusBar(window, isDarkFont)
        }
    }

    override fun initViews() {
        super.initViews()
        initTitleView()
        initBannerView()
        initSubportalView()
        initLearningView()
        initProgramView()
        initLiveView()
        initCourseView()
        initRefreshView()
    }

    override fun initListeners() {
        super.initListeners()
        requireView().findViewById<CommonTitleBar>(R.id.toolbar).leftImageButton?.setOnClickListener {
            openScanActivity()
        }

        requireView().findViewById<CommonTitleBar>(R.id.toolbar).centerCustomView?.setOnClickListener {
            Router.goToSearchHome(mContext)
        }
        requireView().findViewById<CommonTitleBar>(R.id.toolbar).rightCustomView?.setOnClickListener {
            val intent = Intent(mContext, MessageListActivity::class.java)
            startActivity(intent)
        }
        EdxAnalytics.trackHomePageEvent()
    }

    private fun initTitleView() {
        val searchFl = requireView().findViewById<CommonTitleBar>(R.id.toolbar).centerCustomView
        searchFl.layoutParams.apply {
            // The search box width is the screen width minus getDp(100). If getDp(100) is 300px, a
            // 1080px screen gives 780px.
            width = ScreenUtil.getScreenWidth(mContext) - getDp(100)
            height = getDp(30)

            // layoutParams is reassigned so the view lays out again; changing the fields alone
            // does not do that.
            searchFl.layoutParams = this
        }

        // 设置初始样式
        updatToolBar(0.0f)

        val nestedScrollView = requireView().findViewById<NestedScrollView>(R.id.nest_scroll_view)
        // Each scroll re-runs updatToolBar, so the toolbar colours, icons and search box follow
        // the scroll offset.
        nestedScrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            updatToolBar(scrollY.toFloat())
        }
    }

    private fun updatToolBar(scrollY: Float) {
        val height = requireView().findViewById<CommonTitleBar>(R.id.toolbar).measuredHeight.toFloat()

        val y = if (scrollY > height) height else scrollY

        // y is clamped to the toolbar height, so colorPosition stays in 0..1. With a 100px
        // toolbar, scrollY 40 gives 0.4 (light icons, partly white background) and scrollY 250
        // gives 1.0 (dark icons, full white).
        val colorPosition = Math.abs(y) / height

        // 字体、图标 为深色的标志（大于这个值时就为深色）
        val flagValue = 0.5
        // title 是否深色
        val isDarkFont = colorPosition > flagValue
        // 背景颜色
        val bgColor = ScreenTools.getColorWithAlpha(colorPosition, ContextCompat.getColor(mContext, R.color.white))

        // 状态栏字体，深色or浅色
        StatusBarCompat.setLightStatusBar(activity?.window, isDarkFont)

        // title 背景色
        requireView().findViewById<CommonTitleBar>(R.id.toolbar).setBackgroundColor(bgColor)

        // 扫一扫， 图标
        requireView().findViewById<CommonTitleBar>(R.id.toolbar).leftImageButton.setImageResource(
                if (isDarkFont) R.drawable.icon_hea_scan_blue else R.drawable.icon_hea_scan
        )

        // 消息
        val imgMsg = requireView().findViewById<CommonTitleBar>(R.id.toolbar).rightCustomView.findViewById<ImageView>(R.id.iv_message)
        imgMsg.setImageResource(if (isDarkFont) R.drawable.message_blue else R.drawable.message)

        // 搜索框
        val searchFl = requireView().findViewById<CommonTitleBar>(R.id.toolbar).centerCustomView
        val searchTextColor = if (isDarkFont) R.color.xBBBBBB else R.color.white
        // text color
        searchFl.findViewById<TextView>(R.id.titleCenter)
                .setHintTextColor(ContextCompat.getColor(searchFl.context, searchTextColor))
        // 搜索框 图标颜色
        val draw = ContextCompat.getDrawable(
                searchFl.context,
                if (isDarkFont) R.drawable.icon_nav_search else R.drawable.transparent_icon_nav_serarch
        )
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        draw?.setBounds(0, 0, draw.minimumWidth, draw.minimumHeight)
        searchFl.findViewById<TextView>(R.id.titleCenter).setCompoundDrawables(draw, null, null, null)
        // 背景色
        val bgSearch = if (isDarkFont) R.drawable.search_bar_bg else R.drawable.transparent_search_bar_bg
        searchFl.findViewById<FrameLayout>(R.id.fl_center).setBackgroundResource(bgSearch)
    }

    /**
     * Banner
     */
    private fun initBannerView() {
        requireView().findViewById<Banner<*, *>>(R.id.top_banner).setIndicator(CircleIndicator(mContext))
        val width = resources.displayMetrics.widthPixels
        // Gives the banner a 3:2 aspect ratio from the screen width: 1080px wide gives 720px high.
        val height = (width * 2.0 / 3).toInt()
        requireView().findViewById<Banner<*, *>>(R.id.top_banner).layoutParams.height = height
        // Required because layoutParams was changed in place, which does not trigger a new layout
        // by itself.
        requireView().findViewById<Banner<*, *>>(R.id.top_banner).requestLayout()
        requireView().findViewById<Banner<*, *>>(R.id.top_banner).visibility = View.VISIBLE
    }

    /**
     * 二级频道入口
     */
    private fun initSubportalView() {
        requireView().findViewById<RecyclerView>(R.id.rl_subportal).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rl_subportal).adapter = subportalAdapter
    }

    /**
     * 我的学习
     */
    private fun initLearningView() {
        var mTitle = getString(R.string.edx_my_learning)
        val learningLayout = requireView().findViewById<View>(R.id.learning_layout)
        // A 10dp left padding on the horizontal list, as in the program and new-course sections.
        learningLayout.findViewById<RecyclerView>(R.id.recycler_view).setPadding(getDp(10), 0, 0, 0)
        requireView().findViewById<View>(R.id.learning_layout).findViewById<TextView>(R.id.tv_title).text = mTitle
        requireView().findViewById<View>(R.id.learning_layout).findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<View>(R.id.learning_layout).findViewById<RecyclerView>(R.id.recycler_view).adapter = learningAdapter

        requireView().findViewById<View>(R.id.learning_layout).findViewById<TextView>(R.id.more_tv).setOnClickListener {
            activity?.let {
                if (it is HomeActivity) {
                    EdxAnalytics.trackLearningCourseEvent(-1, "", ",", "")
                    it.goToMyLearning()
                }
            }
        }

        // Taps on a missing item, or on an item without a course, do nothing.
        learningAdapter.setOnItemClickListener { _, _, position ->
            val pageBean = learningAdapter.getItem(position)
            if (pageBean != null) {
                val course = pageBean.course
                if (course != null) {
                    Router.goToCourseDashboard(mContext, course)
                }
            }
        }
    }

    private fun checkNotOffline(courseBean: PageBean.CourseBean): Boolean {
        // Returns true when the course can be opened. An offline course shows a cancelable error
        // dialog instead and returns false.
        val isOffline = courseBean.offline()
        if (isOffline) {
            val text = resources.getString(R.string.edx_course_offline_tip)
            CenterDialogFragment.newInstance(
                text,
                onlyPositive = true, canCancel = true
            ).show(childFragmentManager, "offlineDialog")
        }
        return !isOffline
    }

    /**
     * 热门专题
     */
    private fun initProgramView() {
        requireView().findViewById<View>(R.id.program_layout).findViewById<TextView>(R.id.tv_title).text = getString(R.string.hot_program)
        requireView().findViewById<View>(R.id.program_layout).findViewById<TextView>(R.id.more_tv).setOnClickListener {
            EventTrack.click("hot-program-more")
            BaseRouter.goToSearchActivity(mContext, ONE_PAGER, 3)
        }
        requireView().findViewById<View>(R.id.program_layout).findViewById<RecyclerView>(R.id.recycler_view).setPadding(getDp(10), 0, 0, 0)
        requireView().findViewById<View>(R.id.program_layout).findViewById<RecyclerView>(R.id.recycler_view).adapter = programAdapter
        requireView().findViewById<View>(R.id.program_layout).findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * 直播&回放
     */
    private fun initLiveView() {

        val screenWidth = mContext.resources.displayMetrics.widthPixels
        requireView().findViewById<View>(R.id.live_layout).findViewById<ViewPager>(R.id.live_viewpager).layoutParams.width = screenWidth - getDp(20)
        // Height is 9/16 of the full screen width, while width is the screen minus 20dp. On
        // 1080px, 9720 / 16 gives 607 after integer division.
        requireView().findViewById<View>(R.id.live_layout).findViewById<ViewPager>(R.id.live_viewpager).layoutParams.height = screenWidth * 9 / 16
        requireView().findViewById<View>(R.id.live_layout).findViewById<ViewPager>(R.id.live_viewpager).adapter = homeLiveAdapter

        requireView().findViewById<View>(R.id.live_layout).findViewById<ViewPager>(R.id.live_viewpager).addOnPageChangeListener(
                object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        // Dots are built only when there is more than one page. Otherwise the
                        // group is left as it was, so getChildAt(position) relies on the dot count
                        // matching the page count.
                        if (requireView().findViewById<View>(R.id.live_layout).findViewById<RadioGroup>(R.id.live_indicator).childCount > 1) {
                            (requireView().findViewById<View>(R.id.live_layout).findViewById<RadioGroup>(R.id.live_indicator).getChildAt(position) as RadioButton).isChecked = true
                        }
                    }
                }
        )

        requireView().findViewById<View>(R.id.live_layout).findViewById<TextView>(R.id.more_live_tv).setOnClickListener {
            EventTrack.click("live-playback-more")
            startActivity(Intent(mContext, HomeLiveActivity::class.java))
        }
    }

    /**
     * 热门、最新课程
     */
    private fun initCourseView() {
        var mTitle = getString(R.string.recommend_course)
        requireView().findViewById<View>(R.id.hot_layout).findViewById<TextView>(R.id.tv_title).text = mTitle
        requireView().findViewById<View>(R.id.hot_layout).findViewById<TextView>(R.id.more_tv).setOnClickListener {
            EventTrack.click("hot-course-more")
            Router.goToSearchActivity(mContext, "", "type_hot_list", null)
        }

        requireView().findViewById<View>(R.id.hot_layout).findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<View>(R.id.hot_layout).findViewById<RecyclerView>(R.id.recycler_view).adapter = hotAdapter

        mTitle = getString(R.string.new_course_list)
        requireView().findViewById<View>(R.id.new_layout).findViewById<TextView>(R.id.tv_title).text = mTitle
        requireView().findViewById<View>(R.id.new_layout).findViewById<TextView>(R.id.more_tv).setOnClickListener {
            EventTrack.click("new-course-more")
            Router.goToSearchActivity(mContext, "", "type_new_list", null)
        }
        requireView().findViewById<View>(R.id.new_layout).findViewById<RecyclerView>(R.id.recycler_view).setPadding(getDp(10), 0, 0, 0)
        // New courses are shown in a two-column grid; hot courses use a vertical list.
        requireView().findViewById<View>(R.id.new_layout).findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(getActivity(), 2)
        requireView().findViewById<View>(R.id.new_layout).findViewById<RecyclerView>(R.id.recycler_view).adapter = newAdapter
    }

    /**
     * 下拉刷新
     */
    private fun initRefreshView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_container).setEnableHeaderTranslationContent(true) // 设置是否将内容下移
        // Only pull-down refresh is used; the page never loads more on scroll-up.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_container).setEnableLoadMore(false) // 是否启用上拉加载功能
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_container).setOnRefreshListener {
            // Pull-to-refresh asks the presenter to reload. Sections are updated again through the
            // view callbacks.
            mPresenter.retry()
        }
    }

    /**
     * The adapters are lazy and created once on first use in initViews. Later refreshes replace
     * data in the same instances.
     */
    private val subportalAdapter: SubportalIconAdapter by lazy {
        SubportalIconAdapter()
    }

    private val learningAdapter: LearningAdapter by lazy {
        LearningAdapter()
    }

    private val programAdapter: HotProgramAdapter by lazy {
        HotProgramAdapter()
    }

    private val homeLiveAdapter: HomeLiveAdapter by lazy {
        // Lazy, so the adapter is not built until initLiveView first uses it and passes mContext.
        HomeLiveAdapter(mContext)
    }

    private val hotAdapter: SearchResultAdapter by lazy {
        SearchResultAdapter()
    }

    private val newAdapter: NewCourseItemAdapter by lazy {
        NewCourseItemAdapter()
    }


    override fun getHomeBannerSuccess(bannerModelList: List<HomeTopBannerModel>) {
        val topBanner = requireView().findViewById<Banner<HomeTopBannerModel, HomeBannerAdapter>>(R.id.top_banner)
        val width = topBanner.width
        val height = topBanner.height

        // The sizes come from the banner as laid out at callback time. Each image is decoded at
        // that size instead of at full resolution.
        topBanner.setAdapter(HomeBannerAdapter(bannerModelList, width, height))

        topBanner.setOnBannerListener(object : OnBannerListener<HomeTopBannerModel> {
            override fun OnBannerClick(data: HomeTopBannerModel?, position: Int) {
                if (data is HomeTopBannerModel) {
                    val actionUrl = data.fields?.actionUrl
                    val picUrl = data.fields?.picUrl

                    BaseRouter.routeToActivity(mContext, actionUrl)
                    // position is 0-based, so analytics receives a 1-based slot number: the first
                    // banner is reported as 1.
                    EdxAnalytics.trackHomeBannerEvent(position + 1, picUrl, actionUrl)
                }
            }
        })

        // The banner is bound to the view lifecycle rather than the fragment's, so it follows view
        // destruction and re-creation.
        topBanner.addBannerLifecycleObserver(viewLifecycleOwner)
        topBanner.start()
    }


    override fun refreshSubportalSuccess(subportalLists: List<SubportalList>?) {
        subportalLists?.apply {
            // A null or empty result returns early and leaves the adapter's current data in place.
            if (this.isNullOrEmpty())
                return@apply

            val list = this.toMutableList()
            // extra trailing entry appended after the loaded ones
            val prototype = SubportalList().apply {
                // The pageId -2 entry is appended after the loaded channels, so the adapter always
                // receives one more item than the server returned.
                this.pageId = SubportalBannerAdapter.ALL_SUBPORTAL_PAGE_ID
            }
            list.add(prototype)

            subportalAdapter.setNewData(list)
        }
    }

    /**
     * 轮播图小圆点
     */
    private fun buildSubPagerIndicator(view: RadioGroup, pagers: Int, id: Int) {

        // Adds one dot per page, all using the same background resource.
        for (i in 0 until pagers) {
            val viewItem = genRadioButton(id)
            view.addView(viewItem)
        }
    }

    private fun genRadioButton(id: Int): View {
        val checkedRadioButton = RadioButton(mContext)
        // Removes the default radio circle, so only the background selector drawable shows the
        // checked state.
        checkedRadioButton.setButtonDrawable(null)
        val size = resources.getDimensionPixelSize(R.dimen.dp_6)
        checkedRadioButton.width = size
        checkedRadioButton.height = size
        checkedRadioButton.setBackgroundResource(id)
        return checkedRadioButton
    }


    override fun refreshProgramSuccess(programList: List<SearchResultData.SearchResult>?) {
        // Only the program callbacks stop the pull-to-refresh spinner, on success and on failure
        // alike. Other sections can still be loading when it stops.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_container).finishRefresh()
        programList?.apply {
            requireView().findViewById<View>(R.id.program_layout).visibility = View.VISIBLE
            programAdapter.setDataList(this)
        }

    }

    override fun refreshProgramListFailed(error: Throwable) {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_container).finishRefresh()

    }

    override fun refreshLiveListSuccess(liveItems: MutableList<LiveItem>?) {
        liveItems?.apply {
            if (this.isNullOrEmpty())
                return@apply
            requireView().findViewById<View>(R.id.live_layout).visibility = View.VISIBLE

            initIndicator(this.size)
        }

        liveItems?.apply {
            // 采用服务端时间戳 转化时区时间
            for (liveItem in this) {
                // 开始时间
                val start = liveItem.start
                // 时间字符串(详情)
                val timeZoneStr = DateUtil.timeZoneDateString2formatString(start, "MM/dd HH:mm", 8, 0)
                liveItem.timeZoneStr = timeZoneStr
            }
        }

        // This is called even when liveItems is null or empty. In that case the live section's
        // visibility and dots are left unchanged.
        homeLiveAdapter.liveItems = liveItems
    }

    override fun refreshPlaybackList(playbackItems: MutableList<Playback>?) {
        playbackItems?.apply {
            if (this.isNullOrEmpty())
                return@apply
            requireView().findViewById<View>(R.id.live_layout).visibility = View.VISIBLE
            // The same section is reused for playback, so its title is replaced here.
            requireView().findViewById<View>(R.id.live_layout).findViewById<TextView>(R.id.live_title_tv).text = getString(R.string.good_playback)
            initIndicator(this.size)

            // Switches the shared adapter into playback mode before handing it the playback list.
            // Live and playback data go to the same pager.
            homeLiveAdapter.isPlayback = true
            homeLiveAdapter.playbackItems = this
        }
    }

    private fun initIndicator(size: Int) {
        if (size > 1) {
            // Clears old dots first, so a later refresh rebuilds exactly size dots instead of
            // appending. The first dot is then checked to match page 0.
            requireView().findViewById<View>(R.id.live_layout).findViewById<RadioGroup>(R.id.live_indicator).removeAllViews()

            buildSubPagerIndicator(requireView().findViewById<View>(R.id.live_layout).findViewById<RadioGroup>(R.id.live_indicator), size, R.drawable.sel_live)

            (requireView().findViewById<View>(R.id.live_layout).findViewById<RadioGroup>(R.id.live_indicator).getChildAt(0) as RadioButton).isChecked = true
        }
    }

    override fun refreshHotCourseList(hotCourses: List<SearchResultData.SearchResult>?) {
        requireView().findViewById<View>(R.id.hot_layout).visibility = View.VISIBLE
        hotAdapter.setNewData(hotCourses)
    }

    override fun refreshNewCourseList(newCourses: List<SearchResultData.SearchResult>?) {
        requireView().findViewById<View>(R.id.new_layout).visibility = View.VISIBLE
        newAdapter.setNewData(newCourses)
    }

    override fun refreshLearningCourseSuccess(pageBeans: List<PageBean>?) {
        learningAdapter.setNewData(pageBeans)
        // The adapter is updated first, even with null. The section is then hidden on null or
        // empty and shown otherwise.
        if (pageBeans.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.learning_layout).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.learning_layout).visibility = View.VISIBLE
        }
    }

    override fun setUnreadMessageNumber(number: Int) {
        activity?.let {
            // The ViewModel is scoped to the activity, so other parts of the same activity see the
            // same unread count.
            val viewModel = ViewModelProvider(it).get(UnreadMessageViewModel::class.java)
            viewModel.setUnReadNumber(number)
            updateUnreadMessageCount(number)
        }
    }

    override fun onLogout() {
        updateUnreadMessageCount(0)
        // Passing null clears and hides the learning section on logout.
        refreshLearningCourseSuccess(null)
    }

    private fun updateUnreadMessageCount(unreadMessageCount: Int) {
        val stringUnRead = requireView().findViewById<CommonTitleBar>(R.id.toolbar).rightCustomView
                .findViewById<TextView>(R.id.unread_message_text)
        // Zero hides the badge entirely rather than showing "0".
        if (unreadMessageCount == 0) {
            stringUnRead.visibility = View.GONE
            return
        }
        val unreadMessage = unreadMessageCount.toString()
        // Counts above 99 are capped for display: 150 shows "99+", 99 shows "99".
        val unreadReadTxt = if (unreadMessageCount > 99) "99+" else unreadMessage
        stringUnRead.visibility = View.VISIBLE
        stringUnRead.text = unreadReadTxt
    }

    /**
     * 扫码结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 扫描结果回调
        if (requestCode == 804 && resultCode == Activity.RESULT_OK) {
            // 804 must match the request code used in openScanActivity. Results are routed only
            // when the scan ended with RESULT_OK and returned an intent.
            data?.let {
                Router.routeToActivity(mContext, it)
            }
        }
    }

    private fun openScanActivity() {
        val intent = Intent(mContext, ScanActivity::class.java)
        // This request code is checked in onActivityResult.
        startActivityForResult(intent, 804)
    }

    private class HomeBannerAdapter(
            list: List<HomeTopBannerModel>,
            private val width: Int,
            private val height: Int
    ) : BannerImageAdapter<HomeTopBannerModel>(list) {

        override fun onBindView(holder: BannerImageHolder?, data: HomeTopBannerModel?, position: Int, size: Int) {

            holder?.apply {
                // The Glide request is bound to the ImageView. override plus centerCrop fills the
                // banner at its measured size.
                this.imageView?.let {
                    Glide.with(it)
                            .load(data?.fields?.picUrl)
                            .apply(RequestOptions().override(width, height).centerCrop())
                            .into(it)
                }
            }
        }
    }
}
