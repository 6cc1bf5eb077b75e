/*
 * Hosts one PaperBaseFragment, built from the intent extras, inside frameLayout, with swipe-back
 * turned off. A new intent swaps in a fragment built from the new extras, and back presses go to
 * the fragment first.
 */
package com.ralmeren.mexam.paper

import android.content.Intent
import android.os.Bundle

import com.ralmeren.base.BaseAppActivity
import com.ralmeren.mexam.R
import com.ralmeren.mexam.paper.fragment.PaperBaseFragment

class StartExamActivity : BaseAppActivity() {
    private var paperBaseFragment: PaperBaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_start)
        initPaperFragment()
        setSwipeBackEnabled(false)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // setIntent runs first so that initPaperFragment reads the new extras. The swap happens
        // only when a fragment already exists.
        if(paperBaseFragment != null ) {
            supportFragmentManager.beginTransaction().remove(paperBaseFragment!!).commitAllowingStateLoss()
            initPaperFragment()
        }
    }

    private fun initPaperFragment() {
        val extra = intent.extras
        paperBaseFragment = PaperBaseFragment.newInstance(extra)
        if(paperBaseFragment != null) {
            supportFragmentManager.beginTransaction().add(R.id.frameLayout, paperBaseFragment!!).commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        if (paperBaseFragment == null) {
            super.onBackPressed()
        }
        // The activity closes only when the fragment's onActivityBackPress returns true.
        if( paperBaseFragment?.onActivityBackPress() == true) {
            super.onBackPressed()
        }
    }
}
