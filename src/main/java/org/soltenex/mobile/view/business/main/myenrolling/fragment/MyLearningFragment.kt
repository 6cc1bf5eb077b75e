/*
 * Shows the user's learning summary: a seven-day learning-duration chart, two HTML-styled counters
 * for learning time and enrolment count, and a tabbed pager of learning lists. onViewCreated sets
 * up the chart, title bar and click listeners, then subscribes to RxBus and requests data, while
 * the pager is only built when the lazy base class calls onLoadLazy. Network and bus subscriptions
 * share one CompositeDisposable that onDestroy ends. Visitors see an error state with a login
 * prompt, "--" placeholders and a login redirect from search. Scrolling the app bar fades the
 * title bar in while the state view is normal.
 */
package org.soltenex.mobile.view.business.main.myenrolling.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.huawei.common.base.BaseLazyFragment
import com.huawei.common.base.adapter.SimpleFragmentAdapter
import com.huawei.common.utils.rxjava.SimpleObserver
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.Config
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.other.MyHtmlTagHandler
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_my_learning.*
import org.soltenex.mobile.R
import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.model.api.user.UserAPI
import org.soltenex.mobile.model.data.user.UserInformation
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.main.myenrolling.activity.MyLearningSearchActivity
import kotlin.math.abs

class MyLearningFragment : BaseLazyFragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Collects every subscription this fragment starts (user information, learn duration, RxBus)
     * so onDestroy can end them together.
     */
    private val mCompositeDisposable = CompositeDisposable()

    private fun isVisitor(): Boolean {
        return LoginPrefs.getInstance().isVisitor
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_my_learning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initTitleView()
        initListeners()
        // Runs last so the chart, title and text views are already set up before any data or bus
        // callback writes to them.
        initData()
    }

    override fun onLoadLazy() {
        // The pager and its four child fragments are created only on lazy load, not in
        // onViewCreated.
        initViewPager()
    }

    private fun initView() {
        // The cast requires chart_root to sit in a FrameLayout. The top margin of status-bar
        // height keeps the chart below the translucent status bar.
        val lp = chart_root.layoutParams as FrameLayout.LayoutParams
        lp.setMargins(0, StatusBarCompat.getStatusBarHeight(context), 0, 0)

        // 6 * 3600 / 15 evaluates to 1440. This is the ceiling for the initial all-zero chart
        // until getLearnDuration sets the real maximum.
        chart_view.setMaxY(6 * 3600 / 15)
        val data = IntArray(7) { 0 }
        val labelX = DateUtil.getBeforeSevenMMDD()
        chart_view.setXValues(labelX.toList() as ArrayList<String>)
        chart_view.setChartPoints(data)

        // Visitors keep the error state, and its retry action opens login instead of reloading.
        if (isVisitor()) {
            state_view.showError(promptResId = R.string.visitor_to_login_or_register)
            state_view.setOnRetryListener {
                BaseRouter.showLoginActivityWithVisitor(activity)
            }
        }
    }

    private fun initTitleView() {
        updateInformation("--", "--")
        // Posted so titleView has been laid out and reports a real height. The collapsing layout
        // then stops shrinking at the title bar's height.
        collapsing_layout.post {
            collapsing_layout.minimumHeight = titleView.height
        }
        appbar_layout.addOnOffsetChangedListener(this)
    }

    private fun initViewPager() {
        val fragmentList = arrayListOf<Fragment>()
        val courseFragment = LearningStatusFragment.newInstance("type_course")
        val spocFragment = LearningStatusFragment.newInstance("type_spoc")
        val examFragment = LearningStatusFragment.newInstance("type_exam")
        val programFragment = LearningListFragment.newInstance("type_program", "type_all", false)

        fragmentList.add(courseFragment)
        fragmentList.add(spocFragment)
        fragmentList.add(examFragment)
        fragmentList.add(programFragment)

        // The string array must list four titles in the same order as fragmentList, or tabs and
        // pages will not match.
        val titleList = resources.getStringArray(R.array.tab_learning_type).toList()
        list_container.adapter = SimpleFragmentAdapter(childFragmentManager, fragmentList, titleList)
        // A limit equal to the tab count keeps all four child fragments alive instead of
        // recreating them on swipe.
        list_container.offscreenPageLimit = titleList.size
        tabLayout.setupWithViewPager(list_container)
    }

    private fun initListeners() {
        iv_search.setOnClickListener {
            if (isVisitor()) {
                BaseRouter.showLoginActivityWithVisitor(activity)
            } else {
                val intent = Intent(context, MyLearningSearchActivity::class.java)
                startActivity(intent)
            }
        }

        chart_view.setOnClickListener {
            val url = Config.getInstance().apiHostURL + "/m/learn/chart"
            Router.showSimpleH5Url(activity, url, getString(R.string.my_learning_data))
        }
    }

    private fun initData() {
        observeRxBusEvent()
        requestUserInformation()
    }

    private fun requestUserInformation() {
        // Only signed-in users fetch the chart data and profile. Visitors just get the "--"
        // placeholders.
        if (!isVisitor()) {
            state_view.showNormal()
            getLearnDuration()
            UserAPI.getInstance().userInformation.subscribe(object : SimpleObserver<UserInformation>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // The subscription is added here so that onDestroy also ends it.
                    mCompositeDisposable.add(d)
                }

                override fun onNext(t: UserInformation) {
                    super.onNext(t)
                    updateUserInformation(t)
                }
            })
        } else {
            updateInformation("--", "--")
        }
    }

    private fun getLearnDuration() {
        mCompositeDisposable.add(
                HomeApi.getInstance().getLearnDuration().subscribe({
                    // Builds one point per key returned for the last seven days, looked up in the
                    // response map. For example, if only two days have values, 3 and 12, points
                    // become five zeros plus 3 and 12.
                    val now = DateUtil.getBeforeSevenDay()
                    // one point per day of the last seven days, missing days count as 0
                    val points = arrayListOf<Int>()
                    now.forEach { dateTime ->
                        if (it.containsKey(dateTime)) {
                            points.add(it[dateTime] ?: 0)
                        } else {
                            points.add(0)
                        }
                    }
                    // An empty list gives null and falls back to 0. With the example above,
                    // maxValue is 12, which is at least 6, so the Y ceiling becomes 12. A maximum
                    // of 4 would keep the previous ceiling.
                    val maxValue = points.max() ?: 0
                    if (maxValue >= 6) {
                        chart_view.setMaxY(maxValue)
                    }
                    chart_view.setChartPoints(points.toIntArray())
                }, { }))
    }

    private fun updateUserInformation(userInformation: UserInformation?) {
        userInformation?.let {
            val time = it.learnTime
            val learning = it.userEnrollNumber.toString()
            // A learn time of exactly "0.00" is shown as "0". Any other string is shown unchanged.
            updateInformation(if (time == "0.00") "0" else time, learning)
        }
    }

    private fun updateInformation(time: String, learning: String) {
        val unit = getString(R.string.learn_time_unit)
        val learningUnit = getString(R.string.learning_unit)
        val timeString = getString(R.string.learn_time)
        // Fills the three placeholders of the LABEL template: the label text, the value and the
        // unit.
        val timeInfo = LABEL.replace("{start}", timeString)
                .replace("{content}", time)
                .replace("{unit}", unit)
        val learningString = getString(R.string.my_learning)
        val learningInfo = LABEL.replace("{start}", learningString)
                .replace("{content}", learning)
                .replace("{unit}", learningUnit)
        // LABEL uses a custom myfont tag, so the handler is given that tag name to style each
        // span.
        tv_time_content.text = HtmlCompat.fromHtml(timeInfo, HtmlCompat.FROM_HTML_MODE_LEGACY, null,
                MyHtmlTagHandler("myfont"))
        tv_learning_content.text = HtmlCompat.fromHtml(learningInfo, HtmlCompat.FROM_HTML_MODE_LEGACY, null,
                MyHtmlTagHandler("myfont"))
    }

    private fun observeRxBusEvent() {
        mCompositeDisposable.add(RxBus.getInstance().toObserverable().subscribe { event ->
            // event codes that refresh the user information, or reset it to placeholders
            when (event.code) {
                // These events reload the counters and chart, but only for a signed-in user.
                ActionType.RXBUS_EVENT_CANCEL_ENROLL_COURSE, ActionType.RXBUS_EVENT_GET_COURSE_COUNT, ActionType.RXBUS_EVENT_LOGGED -> {
                    requestUserInformation()
                }
                ActionType.RXBUS_EVENT_LOGOUT -> {
                    // Logout resets the counters to placeholders without touching the chart.
                    updateInformation("--", "--")
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends all subscriptions gathered in mCompositeDisposable, so no callback reaches the
        // destroyed views.
        mCompositeDisposable.dispose()
        mCompositeDisposable.clear()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // total is the collapsible scroll range. For example, with chart_root at 600 and titleView
        // at 150, total is 450, and an offset of -225 gives 0.5.
        val total = chart_root.height - titleView.height
        val percentage = abs(verticalOffset.toFloat()) / total
        // The fade only applies in the normal state, so the visitor error screen leaves the
        // title's alpha untouched.
        if (state_view.state === SimpleStateView.State.NORMAL) {
            updateTopBarState(percentage)
        }
    }

    private fun updateTopBarState(percentage: Float) {
        // Goes from 0 (transparent) when fully expanded to 1 (opaque) when collapsed.
        titleView.alpha = percentage
    }

    companion object {

        /**
         * A template with {start}, {content} and {unit} placeholders that updateInformation
         * replaces. It has a small grey label, a large dark value and a small grey unit.
         */
        const val LABEL = "<p><myfont color=\"#8A8A8A\" size=\"36px\">" +
                "{start}" +
                "</myfont>" +
                "<myfont size=\"60px\" color=\"#333333\"> " +
                "{content} " +
                "</myfont>" +
                "<myfont color=\"#8A8A8A\" size=\"36px\">" +
                "{unit}" +
                "</myfont></>"
    }
}
