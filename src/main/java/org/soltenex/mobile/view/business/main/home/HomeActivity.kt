/*
 * Hosts the app's main screen: a four-page ViewPager switched by a bottom TabLayout whose tabs are
 * custom icon-and-title views, plus a binding to the download service. initViews checks for a
 * rooted device first. Otherwise it asks HomePresenter to set up analytics, permissions, the user
 * and the privacy check, and it registers a network receiver. The presenter calls back through the
 * IHomeView methods here, and the service connection hands over the binder before the presenter
 * queues unfinished downloads again. A back press first returns to tab 0, and a second press
 * within two seconds finishes the activity.
 */
package org.soltenex.mobile.view.business.main.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.huawei.common.library.download.manager.BaseDownloader
import com.huawei.common.library.download.manager.DownloadService
import com.huawei.common.library.listener.NetworkChangeReceiver
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.ralmeren.base.BaseApplication
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.module.anlytics.EventTrack

import kotlinx.android.synthetic.main.activity_home.*

import org.soltenex.mobile.R
import org.soltenex.mobile.util.other.RootUtil
import org.soltenex.mobile.view.business.personalcenter.setting.PrivacyDialogFragment
import org.soltenex.mobile.view.listener.SimpleOnTabSelectedListenerAdapter

class HomeActivity : BaseMvpActivity<HomePresenter>(), IHomeView {

    /**
     * Elapsed-realtime of the back press that last showed the exit toast, compared against the
     * next press in onExitApp.
     */
    private var exitTime: Long = 0
    /**
     * Guards finish() so the privacy dialog's decline button and the double back press together
     * call it at most once.
     */
    private var isInExit = false

    /**
     * Created and registered only on non-rooted devices, so it can stay null; onDestroy
     * unregisters it with a safe call.
     */
    private var networkChangeReceiver: NetworkChangeReceiver? = null

    /**
     * Set only in onServiceConnected; until then addToDownload and restartTasks quietly do
     * nothing.
     */
    private var downloadBinder: DownloadService.DownloadBinder? = null
    /**
     * Set as soon as bindService is issued and cleared in onDestroy just before unbinding.
     */
    private var isServiceBound = false
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {

        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast relies on the service returning its own DownloadBinder. Once the binder is
            // stored, the presenter enqueues the unfinished items it loaded earlier.
            downloadBinder = service as DownloadService.DownloadBinder
            mPresenter.restartDownload()
        }

    }

    companion object {
        /**
         * The three arrays are parallel and indexed by tab position, so they must keep the same
         * length: initTabLayout sizes by the titles and reads the icon arrays by the same index.
         */
        private val BOTTOM_TAB_TITLE = intArrayOf(R.string.home_activty_dashboard, R.string.home_activity_classfication, R.string.home_activity_my_course, R.string.home_activity_me)
        private val BOTTOM_TAB_ICON_NORMAL = intArrayOf(R.drawable.icon_v2_home_nor, R.drawable.icon_classfication_nor, R.drawable.icon_v2_learn_nor, R.drawable.icon_v2_mine_nor)
        private val BOTTOM_TAB_ICON_SELECTED = intArrayOf(R.drawable.icon_v2_home_sel, R.drawable.icon_classfication_sel, R.drawable.icon_v2_learn_sel, R.drawable.icon_v2_mine_sel)
    }

    override fun initPresenter(): HomePresenter = HomePresenter()

    override fun getLayoutResID(): Int = R.layout.activity_home

    private fun initHomeView() {
        // On a rooted device only the root dialog is shown, and the presenter setup, user init and
        // network receiver are all skipped; the pager and tabs are still built by initViews.
        if (RootUtil.isDeviceRooted) {
            showRootDialog()
        } else {
            mPresenter.initBuglyDevelopDevice(this)
            mPresenter.initEdxAnalytic()
            mPresenter.checkPermission(this)
            initUser()

            networkChangeReceiver = NetworkChangeReceiver()
            networkChangeReceiver!!.registerReceiver(this)
        }
    }

    private fun initTabLayout() {
        val size = BOTTOM_TAB_TITLE.size
        for (i in 0 until size) {
            // Each tab starts with its normal icon; the selected look is applied by
            // setTabSelected.
            val tabView = View.inflate(this, R.layout.row_home_bottom_tab, null)
            tabView.findViewById<ImageView>(R.id.iv_tab_icon).setImageResource(BOTTOM_TAB_ICON_NORMAL[i])
            tabView.findViewById<TextView>(R.id.tv_tab_title).setText(BOTTOM_TAB_TITLE[i])
            bottom_tab_layout.addTab(
                    bottom_tab_layout.newTab().setCustomView(tabView))
        }
    }

    /**
     * The position is passed in separately and indexes BOTTOM_TAB_ICON_SELECTED, so it must be
     * 0..3; a null tab or missing custom view is ignored.
     */
    private fun setTabSelected(tab: TabLayout.Tab?, position: Int) {
        tab?.customView?.apply {
            findViewById<ImageView>(R.id.iv_tab_icon)?.setImageResource(BOTTOM_TAB_ICON_SELECTED[position])
            findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.edx_blue))
        }
    }

    private fun setTabUnselected(tab: TabLayout.Tab) {
        tab.customView?.apply {
            // Restores the normal icon and gray title, using the tab's own position as the index.
            findViewById<ImageView>(R.id.iv_tab_icon)?.setImageResource(BOTTOM_TAB_ICON_NORMAL[tab.position])
            findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.edx_text_gray))
        }
    }

    override fun initViews() {
        setSwipeBackEnabled(false)

        initHomeView()

        val adapter = ContentViewPagerAdapter(supportFragmentManager)
        content_viewpager.adapter = adapter
        // With four pages, a limit of 4 keeps every page alive once it is created, so switching
        // tabs does not rebuild fragments.
        content_viewpager.offscreenPageLimit = 4

        initTabLayout()
        // TabLayout marks the first added tab selected but does not restyle its custom view, so
        // tab 0's selected icon and colour are applied by hand.
        setTabSelected(getTabByIndex(0), 0)

        // Process-wide flag set here and cleared in onDestroy.
        BaseApplication.isHomeActivityCreate = true
    }

    /**
     * The presenter calls this when the server reports no privacy consent. Declining closes the
     * activity; accepting posts consent, which is stored locally only when the request succeeds.
     */
    override fun showPrivacy() {
        val privacyDialogFragment = PrivacyDialogFragment()
        privacyDialogFragment.setMNegationListener(object : PrivacyDialogFragment.OnNegationListener {
            override fun onClick(view: View) {
                if(!isInExit){
                    isInExit = true
                    finish()
                }
            }
        })

        privacyDialogFragment.setMPositiveListener(object : PrivacyDialogFragment.OnPositiveListener {
            override fun onClick(view: View) {
                mPresenter.postPrivacy()
            }
        })
        privacyDialogFragment.show(supportFragmentManager, "privacyDialog")
    }

    override fun onLogged() {
        // Reached from the presenter's login-event subscription, and reruns the user checks for
        // the newly logged-in user.
        initUser()
    }

    override fun initDownloadService() {
        val intent = Intent(this, DownloadService::class.java)
        // startService keeps the service running on its own, while bindService with
        // BIND_AUTO_CREATE delivers the binder to connection asynchronously.
        startService(intent)
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
        isServiceBound = true
    }

    override fun addToDownload(downloader: BaseDownloader) {
        // Dropped without error if the binder has not arrived yet.
        downloadBinder?.startDownload(downloader)
    }

    override fun restartTasks() {
        downloadBinder?.restartWaitTask()
    }

    override fun showLoginPageOnTop() {
        BaseRouter.showLoginWithCookieInvalid(this)
    }

    override fun initListeners() {
        bottom_tab_layout.addOnTabSelectedListener(object : SimpleOnTabSelectedListenerAdapter() {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setTabSelected(tab, tab.position)
                // Smooth scrolling is off, so the pager jumps straight to the tab's page.
                content_viewpager.setCurrentItem(tab.position, false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                setTabUnselected(tab)
            }
        })

        content_viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                EventTrack.appTabClick(position)
                // Page 0 has no branch, so returning to it keeps whatever status-bar setting the
                // previous page applied.
                when(position){
                    1, 2 -> StatusBarCompat.setLightStatusBar(window, true)
                    3 -> StatusBarCompat.setLightStatusBar(window, false)
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a share link stored while the app was in the background opens
        // its target; the presenter clears it first, so the link fires only once.
        mPresenter.gotoActivityFromShare(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Router.showHomePage reuses this activity (CLEAR_TOP | SINGLE_TOP), so its "logout" extra
        // arrives here rather than in onCreate.
        setIntent(intent)
        // The default of false keeps ordinary relaunches from opening the login page.
        if (intent.getBooleanExtra("logout", false)) {
            showLoginPageOnTop()
        }
    }

    override fun enterTransition() {

    }

    private fun getTabByIndex(i: Int): TabLayout.Tab? {
        // Returns null for an index outside the tabs that were built.
        return bottom_tab_layout.getTabAt(i)
    }

    override fun exitTransition() {}

    fun goToMyLearning() {
        // Selecting the tab lets the tab listener move the pager to the my-course page.
        getTabByIndex(2)?.select()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first down event of a back press counts, so holding the key cannot trigger the
        // double press. onExitApp always returns true, so super never receives the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            if (onExitApp()) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Example: a back press on tab 3 jumps to tab 0. On tab 0, a press at 10000 ms shows the toast
     * and records 10000. A press at 11500 ms (1500 ≤ 2000) finishes the activity, while one at
     * 12500 ms shows the toast again.
     */
    private fun onExitApp(): Boolean {

        if (bottom_tab_layout.selectedTabPosition != 0) {
            getTabByIndex(0)?.select()
        } else {
            if (SystemClock.elapsedRealtime() - exitTime > 2000) {
                ToastUtils.toastShort(this, getString(R.string.exit_app))
                exitTime = SystemClock.elapsedRealtime();
            } else {
                if (!isInExit) {
                    isInExit = true;
                    finish()
                }
            }
        }

        return true
    }


    private fun showRootDialog() {

        val centerDialogFragment = CenterDialogFragment.newInstance(
                getString(R.string.root_alert_msg), null, null, null, false, true)
        // Its positive action finishes the activity rather than dismissing the dialog.
        centerDialogFragment.setPositiveClick { _-> this@HomeActivity.finish() }
        centerDialogFragment.show(supportFragmentManager,
                "root")
    }


    private fun initUser() {
        // Visitors skip the server user check, the privacy check and the download restore
        // entirely.
        val correct = mPresenter.isVisitor()
        if (!correct) {
            mPresenter.checkAndInitUser()
            mPresenter.checkPrivacy()
            mPresenter.getDownloadingItems()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds whenever bindService was called, even before a binder was delivered.
        if(isServiceBound){
            isServiceBound = false
            unbindService(connection)
        }

        // The receiver is unregistered only if it was created, which happens on the non-rooted
        // path.
        BaseApplication.isHomeActivityCreate = false
        networkChangeReceiver?.unRegisterReceiver(this)
    }
}
