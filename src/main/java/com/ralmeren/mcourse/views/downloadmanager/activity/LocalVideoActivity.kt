/*
 * Plays a downloaded video in an EdxVideoFragment that is built from the activity's whole extras
 * bundle and added to the fly_video container. The activity hides its title bar in landscape and
 * passes back presses and activity results to the fragment. It releases every ExoVideoManager
 * video when it finishes. Through IVideoCompleteContract, the fragment calls
 * postCompletionInstantly, which posts a local completion for the courseId field that initViews
 * reads from the videoCourseId extra.
 */
package com.ralmeren.mcourse.views.downloadmanager.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.huawei.common.base.service.CAnalyticsApi
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.contract.IVideoCompleteContract
import com.huawei.common.library.videoplayer.fragment.EdxVideoFragment
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.mcourse.R
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class LocalVideoActivity : BaseAppActivity(), IOrientContract,IVideoCompleteContract{
    private var courseId: String? = null
    /**
     * Created once, on first access; with no extras it stays null and every later use is skipped.
     */
    private val videoFragment: EdxVideoFragment? by lazy {
        val bundle = intent.extras
        bundle?.let {
            return@lazy EdxVideoFragment.newInstance(it)
        }
        null
    }
    /**
     * Returning false declares the orientation as not fixed, so the screen may rotate and
     * onConfigurationChanged toggles the title bar.
     */
    override fun isFixedOrientation(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_video)
        initViews()
        StatusBarCompat.setStatusBarColor(window,Color.WHITE)

        //Post screen capture
        val courseId = intent.getStringExtra("videoCourseId")
        getScreenCapture(courseId)
    }
    private fun initViews() {
        val title = intent.getStringExtra("videoTitle")
        findViewById<CommonTitleBar>(R.id.title_view).centerTextView.text = title
        findViewById<CommonTitleBar>(R.id.title_view)
            .leftImageButton?.setOnClickListener { finish() }
        // Kept in a field for postCompletionInstantly.
        courseId = intent.getStringExtra("videoCourseId")
        fillVideoFragment()
    }

    private fun fillVideoFragment() {
        videoFragment?.let{
            // commitAllowingStateLoss lets the add go through even after state was saved, instead
            // of throwing.
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fly_video, it)
                .commitAllowingStateLoss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides the title bar so the video gets the full height; every other orientation
        // shows it again.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            findViewById<CommonTitleBar>(R.id.title_view).visibility  = View.GONE
        }else{
            findViewById<CommonTitleBar>(R.id.title_view).visibility  = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // The activity closes only when the fragment returns true; otherwise the press is left to
        // the fragment, and with no fragment nothing happens.
        if (videoFragment != null && videoFragment!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // Players are released on every finish path, both the title bar button and the back press.
        ExoVideoManager.getInstance().releaseAllVideos()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so that the fragment receives results of activities it started.
        videoFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun postCompletionInstantly(blockId: String?) {
        // courseId is null if the videoCourseId extra was missing.
        CAnalyticsApi.postLocalCompletion(courseId,blockId)
    }
}
