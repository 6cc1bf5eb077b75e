/*
 * Shows a sub-portal home screen: a full-width banner, a horizontal strip of tabs, and a vertical
 * container that is filled with recommendation sections or with a hot/new course ranking pager.
 * The presenter loads the data and calls back into this activity through
 * beginLoad/loadComplete/loadFailed, loadPageIndexDatafinish and loadHomeTabSuccess. The index
 * page stored by loadPageIndexDatafinish is shared state: the menu actions, the EBG check in
 * loadHomeTabSuccess and onNewIntent all read it. Tab clicks and discussion links open the course
 * or discussion activities, and a visitor is sent to login instead of to a discussion.
 */
package com.ralmeren.msubportal.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.google.android.material.tabs.TabLayout
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.business.discussion.subportal.SubportalDiscussionPageActivity
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.StringUtils
import com.huawei.common.utils.getDp
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.adapter.SubportalItemAdapter
import com.ralmeren.msubportal.adapter.TabItemAdapter
import com.ralmeren.msubportal.contract.IsubportalHomeView
import com.ralmeren.msubportal.contract.RecommendDataSource
import com.ralmeren.msubportal.fragment.CourseListFragment
import com.ralmeren.msubportal.fragment.SubportalIntroDialogFragment
import com.ralmeren.msubportal.model.CourseInfoBean
import com.ralmeren.msubportal.model.RecommendedBean
import com.ralmeren.msubportal.model.SubportalBanner
import com.ralmeren.msubportal.model.SubportalHomeTabPageData
import com.ralmeren.msubportal.model.SubportalMainPageData
import com.ralmeren.msubportal.model.SubportalTabPageBean
import com.ralmeren.msubportal.presenter.SubportalHomePresenter
import com.ralmeren.msubportal.util.SubportalProgramDecoration
import com.ralmeren.msubportal.widget.SubportalPopupMenuWindow
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.UrlUtil
import com.ralmeren.utils.tools.StringUtil
import com.ralmeren.widget.WrapContentViewPager
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.activity_subportal_home.*
import java.io.Serializable

/**
 * Implements the view side of the sub-portal home contract; the presenter returned by
 * initPresenter holds the sub-portal id and the tab data.
 */
class SubportalHomeActivity : BaseMvpActivity<SubportalHomePresenter>(), IsubportalHomeView {

    companion object {
        /**
         * Width-to-height ratio of the banner; on a 1080 px wide screen the banner is 1080 / 2.4 =
         * 450 px tall.
         */
        private const val BANNER_RATIO = 2.4f
    }

    /**
     * Created on first access, which happens in initTitleView once the index page has loaded.
     */
    private val subportalPopupMenuWindow: SubportalPopupMenuWindow by lazy {
        SubportalPopupMenuWindow(this)
    }
    private val tabItemAdapter: TabItemAdapter by lazy {
        TabItemAdapter()
    }
    /**
     * Stays null until loadPageIndexDatafinish runs; onNewIntent uses a non-null value as the sign
     * that a page is already on screen.
     */
    private var mSubportalIndexPage: SubportalMainPageData? = null
    private var isSecondTemplate: Boolean = false
    /**
     * Cleared on each index page load so the intro dialog is rebuilt with the new page's text.
     */
    private var mSubportalIntroDialogFragment: SubportalIntroDialogFragment? = null
    private var title: String? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val subportalId = intent.getStringExtra("subportal_id")
        //同一个子门户已加载时直接跳转到链接指定的tab
        if (mSubportalIndexPage != null && subportalId == mPresenter.subportalId) {
            // The link URL is handed to the presenter first, then the jump is made using the tab
            // list of the page that is already loaded, so nothing is fetched again.
            val subportUrl = intent.getStringExtra("subportal_url")
            mPresenter.parseSubPortalTabLink(subportUrl)
            mPresenter.goToSubPortalTabPage(mSubportalIndexPage?.subpages_content)
        } else {
            // Reached for a different sub-portal id or when no page has loaded yet; the presenter
            // starts over from the intent extras.
            mPresenter.initData(intent.extras)
        }

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_subportal_home
    }

    override fun initViews() {

        // Right padding of 27 dp on the menu button.
        titleView.rightImageButton.setPadding(0, 0, getDp(27), 0)
        initBannerView()
        rl_tab_container.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        rl_tab_container.adapter = tabItemAdapter

    }

    private fun initBannerView() {
        iv_banner.setIndicator(CircleIndicator(this))
        // Ties the banner's autoplay to this activity's lifecycle.
        iv_banner.addBannerLifecycleObserver(this)
        //计算宽高
        val width = resources.displayMetrics.widthPixels
        iv_banner.layoutParams.width = width //重新设置宽度
        // Height follows from width and BANNER_RATIO, truncated to whole pixels.
        iv_banner.layoutParams.height = (width / BANNER_RATIO).toInt()
        iv_banner.requestLayout()
    }

    override fun initListeners() {

        // Retry from the error state repeats only the home data request.
        state_view.setOnRetryListener {
            mPresenter.loadHomeData()
        }
        // The item is looked up by position; a null item is ignored.
        tabItemAdapter.setOnItemClickListener { _, _, position ->
            val tabPageBean = tabItemAdapter.getItem(position) as SubportalTabPageBean?
            tabPageBean?.let {
                onTabItemClick(it)
            }
        }
    }

    override fun initPresenter(): SubportalHomePresenter {
        return SubportalHomePresenter()
    }

    override fun beginLoad() {
        state_view.showLoading()
    }

    override fun loadComplete() {
        state_view.showNormal()
    }

    override fun loadFailed(throwable: Throwable) {
        state_view.showError()
    }

    override fun loadPageIndexDatafinish(subportalIndexPage: SubportalMainPageData) {
        mSubportalIndexPage = subportalIndexPage
        mSubportalIntroDialogFragment = null
        // Mobile banners win when the list is non-empty; a null or empty mobile list falls back to
        // subportalBanner. If both are empty the banner gets no adapter and is never started.
        val banners: List<SubportalBanner> = subportalIndexPage.subportalMobileBanner.takeIf {
            !it.isNullOrEmpty()
        } ?: subportalIndexPage.subportalBanner
        if (banners.isNotEmpty()) {
            (iv_banner as Banner<SubportalBanner, SubportalBannerAdapter>).setAdapter(SubportalBannerAdapter(banners))
            (iv_banner as Banner<Any, *>).setOnBannerListener(object : OnBannerListener<Any> {
                override fun OnBannerClick(data: Any?, position: Int) {
                    if (data is SubportalBanner) {
                        // Each banner routes through its own linker value.
                        BaseRouter.routeToActivity(this@SubportalHomeActivity, data.linker)
                    }
                }
            })
            iv_banner.start()
        }

        isSecondTemplate = subportalIndexPage.isSecondTemplte
        // StringUtil.getTitle picks between the Chinese and English titles; the result is also
        // reused by the intro dialog and the analytics event.
        title = StringUtil.getTitle(subportalIndexPage.title, subportalIndexPage.titleEn)
        // Runs on every page load, so the title text and the click listeners are rebound each
        // time.
        initTitleView()
        // The tab strip shows subpages_content; the same list is used by onNewIntent to jump to a
        // linked tab.
        tabItemAdapter.setData(subportalIndexPage.subpages_content)
    }

    private fun initTitleView() {
        titleView.centerTextView.setText(title)
        titleView.leftImageButton.setOnClickListener { finish() }
        initMenuPopWindow()

        // The menu button toggles the popup: a second tap closes it.
        titleView.rightImageButton.setOnClickListener {
            if (subportalPopupMenuWindow.isShowing()) {
                subportalPopupMenuWindow.dismiss()
            } else {
                subportalPopupMenuWindow.showAtLocation(fl_root)
            }
        }
    }

    private fun initMenuPopWindow() {
        subportalPopupMenuWindow.setOnMenuSelectedListener(object :
            SubportalPopupMenuWindow.OnMenuItemSelectedListener {
            override fun onIntroduceSelected() {
                val introduction =
                    StringUtil.getTitle(mSubportalIndexPage?.introductionCn, mSubportalIndexPage?.introductionEn)
                val magLogoUrl = UrlUtil.appendSubportalImageUrl(mSubportalIndexPage?.logoImageUrl)
                if (introduction.isNullOrEmpty()) {
                    ToastUtils.toastShort(applicationContext, R.string.no_introduce)
                } else {
                    onShowIntroDialogFragment(title, introduction, magLogoUrl)
                }

            }

            override fun onNoticeSelected() {
                // 点击公告
                val announcement_list = JSONArray.toJSONString(mSubportalIndexPage?.noticeBodies)
                val intent = Intent(this@SubportalHomeActivity, SubPortalAnnouncementActivity::class.java)
                intent.putExtra("announcement_list", announcement_list)
                intent.putExtra("announcement_images", mSubportalIndexPage?.noticeBody_images as Serializable)
                startActivity(intent)
            }

            override fun onSearchSelected() {
                // Search is scoped to the current page's domainUuid.
                BaseRouter.goToSearchHome(this@SubportalHomeActivity,mSubportalIndexPage?.domainUuid)
            }

        })
    }


    override fun loadRecommendCourseSuccess(courseInfoBeans: List<CourseInfoBean>) {
        // The course list itself is not used here; only an analytics event with slug, title and
        // sub-portal id is sent.
        EdxAnalytics.trackSubPortalHome(
            mPresenter.subportalHomeTabPageData?.meta?.slug,
            title,
            mPresenter.subportalId
        )
    }

    override fun loadHomeTabSuccess(subportalHomeTabPageData: SubportalHomeTabPageData?) {
        // Clearing first keeps repeated loads from stacking sections on top of the old ones.
        ll_container.removeAllViews()

        // For the EBG domain only the ranking pager is shown and the tab data is ignored.
        if (mSubportalIndexPage?.domainName == "EBG") {
            //排行榜
            addRanking()
        } else {
            // Sections are appended in this order: recommended courses, recommended programs, AI
            // ranking, then the body items in their own order.
            subportalHomeTabPageData?.apply {
                val recommendedCourses = recommended_courses
                addRecommendBeans(recommendedCourses, true)

                val recommendedPrograms = recommended_programs
                addRecommendBeans(recommendedPrograms, false)

                val aiRecommendedCourses = aI_recommended_courses
                addAIRecommends(aiRecommendedCourses)

                val body = body
                addRecommendBody(body)
            }
        }
    }

    private fun addRanking() {
        // Each call inflates and appends a new ranking block, so the AI item and a body AI item
        // can each add one.
        val ranking = View.inflate(this, R.layout.layout_subportal_ranking, null)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ll_container.addView(ranking, layoutParams)
        val domainId = mSubportalIndexPage?.domainUuid ?: ""
        val hotList = CourseListFragment.newInstance("type_hot_list", true, domainId)
        val newList = CourseListFragment.newInstance("type_new_list", true, domainId)

        val list = ArrayList<Fragment>().apply {
            add(hotList)
            add(newList)
        }
        // Titles come from a string array and must line up with the fragment order: hot list
        // first, new list second.
        val titles = resources.getStringArray(R.array.tab_course_list).toList()
        ranking.findViewById<WrapContentViewPager>(R.id.ranking_viewpage).adapter =
            SimpleFragmentAdapter(supportFragmentManager, list, titles)
        // A limit of 2 keeps both list fragments alive when switching between them.
        ranking.findViewById<WrapContentViewPager>(R.id.ranking_viewpage).offscreenPageLimit = 2
        ranking.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(ranking.findViewById<WrapContentViewPager>(R.id.ranking_viewpage))
    }

    private fun addAIRecommends(aiRecommends: List<RecommendedBean>) {
        // Only the first entry is checked; later AI items in this list are ignored.
        val aiRecommend = aiRecommends.firstOrNull()
        if (aiRecommend?.type == RecommendedBean.TYPE_AI_RECOMMEND) {
            val aiValue = aiRecommend.value
            aiValue?.let {
                if (aiValue.isShowFlag) {
                    addRanking()
                }
            }

        }
    }

    private fun addRecommendBody(recommenBodys: List<RecommendedBean>) {
        // Body items are dispatched by type and each is wrapped in a one-item list; items of any
        // other type add nothing.
        recommenBodys.forEach {
            val type = it.type
            if (type == RecommendedBean.TYPE_AI_RECOMMEND) {//AI推荐，
                it.value?.let { aiValue ->
                    if (aiValue.isShowFlag) {
                        addRanking()
                    }
                }
            } else if (type == RecommendedBean.TYPE_RECOMMEND_COURSE) {//普通课程推荐
                addRecommendBeans(listOf(it), true)
            } else if (type == RecommendedBean.TYPE_RECOMMEND_PROGRAM) {//项目推荐
                addRecommendBeans(listOf(it), false)
            }
        }
    }

    private fun addRecommendBeans(recommendedBeans: List<RecommendedBean>, isCourse: Boolean) {
        recommendedBeans.forEach {
            // A value with hidden set to true produces no section; a null value is not treated as
            // hidden.
            if (it.value?.hidden == true) {
                //不显示推荐内容
                return@forEach
            }
            val recommendView = View.inflate(this, R.layout.layout_recommend, null)
            // The section is added before its data arrives, so it keeps its place in the container
            // while the request runs.
            ll_container.addView(recommendView)
            val name = StringUtils.getTitleByLan(it.value.catalog_name_zh ,it.value.catalog_name_en)
            recommendView.findViewById<TextView>(R.id.tv_componet_name).text = name
            recommendView.findViewById<RecyclerView>(R.id.rl_recommend_course)
                .layoutManager = GridLayoutManager(this, 2)
            recommendView.findViewById<RecyclerView>(R.id.rl_recommend_course)
                .addItemDecoration(SubportalProgramDecoration(getDp(12)))
            val adapter = SubportalItemAdapter()
            recommendView.findViewById<RecyclerView>(R.id.rl_recommend_course).adapter = adapter
            recommendView.findViewById<TextView>(R.id.tv_more_Recommed).setOnClickListener { _ ->
                val searchInfoBeans = adapter.allCourseResult
                if (isCourse) {
                    mPresenter.goToMoreCourse(searchInfoBeans, name , this@SubportalHomeActivity)
                } else {
                    mPresenter.goToProgramList(searchInfoBeans, this@SubportalHomeActivity)
                }
            }

            // Results arrive through the callback; an empty result hides the whole section,
            // otherwise the adapter is filled. The callback's isCourse parameter shadows the outer
            // one.
            mPresenter.getCourseInfoByIds(it, isCourse, object : RecommendDataSource {
                override fun updateSearchInfoBeans(searchInfoBeans: List<CourseInfoBean>, isCourse: Boolean) {
                    if (searchInfoBeans.isEmpty()) {
                        recommendView.visibility = View.GONE
                    } else {
                        adapter.updateSearchInfoBeans(searchInfoBeans, isCourse)
                    }
                }

            })
        }
    }

    /**
     *  点击tab跳转到课程或者讨论
     */
    private fun onTabItemClick(tabPageBean: SubportalTabPageBean) {
        // The page id taken from the tab URL becomes the discussion tab id; for a discussion tab
        // the empty post id selects the list page, not a single post.
        val pageId = StringUtil.getPageId(tabPageBean.url)
        if ("tab.DiscussionTabPage" == tabPageBean.tabpage_type) {
            showSubportalDiscussion(mPresenter.subportalId, pageId,"")
        } else if ("tab.CoursesTabPage" == tabPageBean.tabpage_type) {
            // An empty group index list is passed when opening the course tab from the strip.
            showSubportalCourses(tabPageBean, mPresenter.subportalId, ArrayList<String>())
        } else {
            //其他类型的tab提示去pc版查看
           Toast.makeText(baseContext,R.string.edx_course_pc,Toast.LENGTH_SHORT).show()
        }

    }

    override fun showSubportalCourses(tabPageBean: SubportalTabPageBean?, subportalId: String?, mIds: ArrayList<String>?) {
        // The course page receives the tab bean, the presenter's sub-portal id and the group index
        // list as extras.
        val intent = Intent(this@SubportalHomeActivity, SubportalCoursePageActivity::class.java)
        intent.putExtra("tab_info", tabPageBean as Serializable?)
        intent.putExtra("subportal_id", mPresenter.subportalId)
        intent.putStringArrayListExtra("subportal_tab_group_index", mIds)
        startActivity(intent)
        EdxAnalytics.trackVisitSubPortalTabEvent()

    }

    //显示讨论详情
    override fun showSubportalDiscussion(subportalId: String?, discussionid: String?, postid: String?) {
        val loginPrefs = LoginPrefs.getInstance()

        // Visitors are sent to login and no analytics event is sent for them.
        if (loginPrefs.isVisitor) {
            BaseRouter.showLoginActivityWithVisitor(this@SubportalHomeActivity)
        } else {
            // A null or empty post id opens the discussion tab page; any other value opens that
            // post's detail view.
            if (postid.isNullOrEmpty()) {
                val intent = Intent(this@SubportalHomeActivity, SubportalDiscussionPageActivity::class.java)
                intent.putExtra("subportal_id", mPresenter.subportalId)
                intent.putExtra("subportal_tab_id", discussionid)
                startActivity(intent)
            } else {
                CommonRouter.showSubportalDiscussionDetail(this, postid, discussionid)
            }
            EdxAnalytics.trackVisitSubPortalTabEvent()
        }

    }

    fun onShowIntroDialogFragment(title: String?, intro: String?, magLogoUrl: String?) {
        // The fragment is created once per loaded page. Later calls reuse that instance, so the
        // title, intro and logo from its first call stay in place.
        if (mSubportalIntroDialogFragment == null) {
            mSubportalIntroDialogFragment = SubportalIntroDialogFragment.newInstance(title, intro, magLogoUrl)
        }
        mSubportalIntroDialogFragment?.show(supportFragmentManager, SubportalIntroDialogFragment.TAG)
    }


    /**
     * Binds each banner's image; the relative bannerImageUrl is turned into a full sub-portal
     * image URL first.
     */
    private class SubportalBannerAdapter(list: List<SubportalBanner>) :
        BannerImageAdapter<SubportalBanner>(list) {


        override fun onBindView(holder: BannerImageHolder?, data: SubportalBanner?, position: Int, size: Int) {
            val logoUrl = UrlUtil.appendSubportalImageUrl(data?.bannerImageUrl)

            // A null holder or image view skips loading for that position.
            holder?.imageView?.let {
                GlideUtils.loadDefaultBanner(it.context, logoUrl, it)
            }

        }


    }
}
