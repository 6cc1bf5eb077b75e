/*
 * Supplies one PaperSubjectFragment per subject to a ViewPager and builds each fragment on demand
 * in getItem. Subjects are copied into an internal list when the adapter is created.
 * setPrimaryItem records the visible fragment so getCurrent can return it. The option click
 * listener is handed to each fragment only when that fragment is built, so it needs to be set
 * before pages are created.
 */
package com.ralmeren.mexam.paper.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ralmeren.base.BaseFragment
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.paper.contractor.OnSubjectOptionClickListener
import com.ralmeren.mexam.paper.fragment.PaperSubjectFragment

class PaperViewPagerAdapter: FragmentStatePagerAdapter {
    private val mSubjects = ArrayList<PaperSubject>()
    private var mPaperStatus: PaperStatus? = null
    private var mFragment: BaseFragment? = null
    var subjectOptionClickListener: OnSubjectOptionClickListener? = null

    /**
     * With this behavior only the primary page is moved to the resumed state.
     */
    constructor(fm: FragmentManager): super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

    /**
     * A null subject list gives an empty pager.
     */
    constructor(fm: FragmentManager, subjects: List<PaperSubject>?, status: PaperStatus): this(fm) {
        this.mSubjects.clear()
        subjects?.let { this.mSubjects.addAll(it) }
        this.mPaperStatus = status
    }

    override fun getItem(position: Int): Fragment {
        // The !! needs the status from the three-argument constructor; with the one-argument
        // constructor, mPaperStatus stays null and this call throws.
        return PaperSubjectFragment.newInstance(position, mPaperStatus!!, mSubjects[position]).also {
            it.onSubjectOptionClickListener = subjectOptionClickListener
        }
    }

    override fun getCount(): Int {
        return mSubjects.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is BaseFragment) {
            mFragment = `object`
        }
        super.setPrimaryItem(container, position, `object`)
    }

    fun getItemSubject(position: Int): PaperSubject? {
        // A position at or past the end returns null instead of throwing.
        return if (mSubjects.size > position) mSubjects[position] else null
    }

    /**
     * This returns null until the pager has set a primary item that is a BaseFragment.
     */
    fun getCurrent() : Fragment? { return mFragment }
}
